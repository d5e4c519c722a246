/*
 * Provides the base for printable documents: each subclass fills a JsonWrapper once in
 * initJsonWrapper, and getJsonWrapper creates it lazily under a lock. The shared helpers add
 * common sections (logo, company identity, register and drawer, a "not valid for payment" notice)
 * to that wrapper. The wrapper can be queued as an LMBImpression through insert, or replayed
 * through JsonWrapperReader.decodeWrapper into one of two private readers to get plain text or a
 * stacked bitmap. Conversion waits on a LockableObject until the decoder's end callback releases
 * the reader's result.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.ticket_modele.IdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.RCIdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public abstract class LMBWrapper {

	protected JsonWrapper jsonWrapper;

	public enum WrapperType {
		DUMMY, GIE_TICKET, CLIENT_AVOIR, CONTROLE, COUPON, TICKET_SUP, DEVICE, tic, cdc, blc, dev, fac, BON_PREPARATION, ANNULATION_COMMANDE, ETIQUETTE_ARTICLE, TICKET_CADEAU, bitmap, string,
		CaisseControl, recu_paiement, synthese, OPERATION, ADDITION
	}

	public abstract WrapperType getTypeObjet();

	/**
	 * Builds the LMBImpression from this wrapper and logs the type and id only when the insert
	 * reports more than zero rows.
	 */
	public void insert() {
		LMBImpression print = new LMBImpression(this);
		if (QueryExecutor.insert(print) > 0) {
			Log_Dev.printers.i(LMBWrapper.class, "insert", "Impression insérée:" + print.getTypeObjet() + ",id:" + print.getIdObjet());
		}
	}

	/**
	 * When addLogo returns false, the application's launcher icon is printed in its place, so the
	 * header always has an image.
	 */
	protected void addCompanyHeader(Context context) {
		if (!jsonWrapper.addLogo()) {
			jsonWrapper.addBitmap(CommonsCore.getResourceBitmap(context, R.drawable.ic_launcher));
		}
		jsonWrapper.jumpLine();
	}

	protected void addInfosEntreprise(Context context) {
		addInfosEntreprise(context, null);
	}

	/**
	 * A null source leaves the bloc's own default source in place; the identity is built against
	 * the current document from DocHolder.
	 */
	protected void addInfosEntreprise(Context context, IdentiteEntrepriseTicketWrapperBloc.Source source) {
		IdentiteEntrepriseTicketWrapperBloc ieBloc = new RCIdentiteEntrepriseTicketWrapperBloc();
		if (source != null) {
			ieBloc.setSource(source);
		}
		ieBloc.manageJSONWrapper(context, jsonWrapper, DocHolder.getInstance().getCurrentDoc(), null);
	}

	/**
	 * Prints nothing unless the register's internal reference is non-blank; the drawer reference
	 * is appended after " - " only when getIdTiroirCaisse resolves to a non-blank reference, all
	 * in one 100% wide column.
	 */
	protected void addTerminalCaisse(Context context) {
		String caisseRefInterne = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
		String tiroirCaisseRef = TerminalCaisseHolder.getInstance().getTiroirCaisseRefById(getIdTiroirCaisse());
		if (StringUtils.isNotBlank(caisseRefInterne)) {
			List<ColLine> cols = new ArrayList<>();
			String caisseRefResume = CommonsCore.getResourceString(context, R.string.document_wrapper_caisse, caisseRefInterne);
			if(StringUtils.isNotBlank(tiroirCaisseRef)) {
				caisseRefResume+=" - ";
				caisseRefResume += CommonsCore.getResourceString(context, R.string.document_wrapper_tiroir_caisse, tiroirCaisseRef);
			}
			cols.add(new ColLine(caisseRefResume, JsonWrapperReader.TextAlign.LEFT, 100f));
			jsonWrapper.addLines(cols);
		}
	}

	/**
	 * The base returns -1 for "no drawer"; subclasses override it so addTerminalCaisse can show
	 * their drawer.
	 */
	protected Long getIdTiroirCaisse() {
		return -1L;
	}

	private final Object lock = new Object();
	/**
	 * Renders decoded print orders as text lines for logs or display; cuts and alignment changes
	 * are ignored, and bitmaps become a three-line placeholder.
	 */
	private static class StringReader implements PrinterReader {

		private List<String> lines = new ArrayList<>();

		@Override
		public void addBarcode(String barcodeValue) {
			lines.add("==== "+barcodeValue+" =====");
		}

		@Override
		public void addCut() {

		}

		@Override
		public void printBitmap(Bitmap barcodeData) {
			lines.add("================");
			lines.add("==== bitmap ====");
			lines.add("================");
		}

		@Override
		public void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
			// Centered lines are padded to the reader's 37-column width; other alignments are
			// stored as given.
			if (align == JsonWrapperReader.TextAlign.CENTER) {
				content = StringsUtils.centerText(content, getLineLenght());
			}
			lines.add(content);
		}

		@Override
		public void setAlignement(JsonWrapperReader.TextAlign align) {

		}

		@Override
		public void jump(int lineNumber) {
			for (int i = 0; i < lineNumber; i++) {
				printLine("", null, null);
			}
		}

		@Override
		public void instanciateForPrint() {

		}

		@Override
		public int getLineLenght() {
			return 37;
		}

		@Override
		public int getReaderTitleTextSize() {
			return 32;
		}

		@Override
		public int getReaderTitleWidth() {
			return 400;
		}

		@Override
		public int getBottomSpace() {
			return 0;
		}

		/**
		 * Frames the lines with a dot and blank lines, e.g. lines "A" and "B" give
		 * ".\n\n\nA\nB\n\n\n\n.".
		 */
		public String getString() {
			String result = ".\n\n\n";
			for (String line : lines) {
				result += line + "\n";
			}
			result += "\n\n\n.";
			return result;
		}

		private int getMaxLogoWidth() {
			return 300;
		}
	}

	/**
	 * Renders decoded print orders as one tall bitmap, 300 pixels wide, by appending each element
	 * below the current image.
	 */
	private static class BitmapReader implements PrinterReader {

		private Bitmap bitmap;
		private List<String> lines = new ArrayList<>();

		/**
		 * Must run before any other call, because addBitmap reads the width and height of this
		 * starting bitmap; toBitmap calls it first.
		 */
		public void instanciateForPrint() {
			bitmap = BitmapUtils.createBitmapFromText("", Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), 16, getMaxLogoWidth());
		}

		@Override
		public void addBarcode(String barcodeValue) {
			// A CODE_128 barcode is generated and appended; when generation returns null the
			// barcode is skipped.
			Bitmap bc = BarcodeUtils.createBarCode(barcodeValue, BarcodeFormat.CODE_128, 75, getMaxLogoWidth());
			if (bc != null) {
				addBitmap(bc);
			}
		}

		@Override
		public void addCut() {
		}

		@Override
		public int getReaderTitleWidth() {
			return 400;
		}

		@Override
		public void printBitmap(Bitmap barcodeData) {
			// The given bitmap is not drawn; a 300x20 empty ARGB bitmap is appended to reserve its
			// space.
			addBitmap(Bitmap.createBitmap(getMaxLogoWidth(), 20, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void printLine(String content, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
			if (align == JsonWrapperReader.TextAlign.CENTER) {
				content = StringsUtils.centerText(content, getLineLenght());
			}
			lines.add(content);
			// Each line is also rasterized in a 13-point monospace font and appended to the image.
			addBitmap(BitmapUtils.createBitmapFromText(content, Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL),
					13, getMaxLogoWidth()));
		}

		@Override
		public void setAlignement(JsonWrapperReader.TextAlign align) {
		}

		@Override
		public int getLineLenght() {
			return 37;
		}

		@Override
		public int getReaderTitleTextSize() {
			return 32;
		}

		@Override
		public int getBottomSpace() {
			return 0;
		}

		@Override
		public void jump(int lineNumber) {
			for (int i = 0; i < lineNumber; i++)
				printLine("", null, null);
		}

		/**
		 * Allocates a new image as wide as the current one with both heights summed, then merges
		 * the old image at the top and the new piece below it; e.g. 300x40 plus a piece 18 high
		 * gives 300x58.
		 */
		private void addBitmap(Bitmap toAdd) {
			Bitmap bmp = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight() + toAdd.getHeight(), Bitmap.Config.ARGB_8888);
			bmp = BitmapUtils.mergeBitmaps(
					new Pair<>(bmp, null),
					new Pair<>(this.bitmap, new Integer[]{0, 0}),
					new Pair<>(toAdd, new Integer[]{0, this.bitmap.getHeight()})
			);
			this.bitmap = bmp;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		private int getMaxLogoWidth() {
			return 300;
		}
	}

	protected void addNonValablePourEncaissement(Context context) {
		// Adds the two upper-cased centered notice lines except when ApplicationTemplate.isGL() is
		// true.
		if(!ApplicationTemplate.isGL()) {
			jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.justificatif_non_valable_encaissement1).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
			jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.justificatif_non_valable_encaissement2).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
		}
	}

	public void onSuccess() {
		Log_Dev.printers.i(LMBWrapper.class, "onSuccess", "Succes " + getClass().getSimpleName());
	}

	public void onFail() {
		Log_Dev.printers.i(LMBWrapper.class, "onFail", "Echec " + getClass().getSimpleName());
	}

	/**
	 * Decodes the lazily built wrapper into a StringReader; the end callback releases the reader's
	 * text, and the result of start is cast back to String.
	 */
	public String toString(Context context){
		final StringReader reader = new StringReader();

		return (String) LockableObject.start(new LockableObject.ILocked() {
			@Override
			public void run(final LockableObject lockTask) {
				JsonWrapperReader.decodeWrapper(getJsonWrapper(context), reader, false, new JsonWrapperReader.OnReadEnded() {
					@Override
					public void onTheEnd() {
						lockTask.release(reader.getString());
					}
				});
			}
		});
	}

	/**
	 * Same flow as toString, but the reader's starting bitmap is created before decoding and the
	 * merged bitmap is released at the end.
	 */
	public Bitmap toBitmap(final Context context) {
		final BitmapReader reader = new BitmapReader();
		reader.instanciateForPrint();

		return (Bitmap) LockableObject.start(new LockableObject.ILocked() {
			@Override
			public void run(final LockableObject lockTask) {
				JsonWrapperReader.decodeWrapper(getJsonWrapper(context), reader, false, new JsonWrapperReader.OnReadEnded() {
					@Override
					public void onTheEnd() {
						lockTask.release(reader.getBitmap());
					}
				});
			}
		});
	}

	/**
	 * Runs the blocking conversion on a new thread, then posts the result to the main looper, so
	 * the listener runs on the Android main thread.
	 */
	public void toBitmap(final Context context, final Utils.BitmapListener listener) {
		fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(getClass(), "toBitmap", new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = toBitmap(context);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.run(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Wraps an already built JSON array of orders as type DUMMY with id 0.
	 */
	public static class DummyWrapper extends LMBWrapper {

		private JSONArray array;

		public DummyWrapper(JSONArray array) {
			this.array = array;
		}

		@Override
		public void initJsonWrapper(Context context) {
			this.jsonWrapper = new JsonWrapper(array);
		}

		@Override
		public WrapperType getTypeObjet() {
			return WrapperType.DUMMY;
		}

		@Override
		public long getIdObjet() {
			return 0;
		}
	}

	/**
	 * Implementations must assign jsonWrapper; getJsonWrapper returns whatever is left there
	 * afterwards.
	 */
	public abstract void initJsonWrapper(Context context);

	@Deprecated
	public JsonWrapper getJsonWrapper(){
		return getJsonWrapper(CommonsCore.getContext());
	}

	/**
	 * Lazy initialization is done under the lock, so concurrent callers trigger initJsonWrapper
	 * once while the field is null; setJsonWrapper writes without the lock.
	 */
	public JsonWrapper getJsonWrapper(Context context){
		synchronized (lock){
			if(jsonWrapper == null) {
				initJsonWrapper(context);
			}
			return jsonWrapper;
		}
	}

	public void setJsonWrapper(JsonWrapper jsonWrapper){
		this.jsonWrapper = jsonWrapper;
	}

	public int getNbOrdres(){
		// Returns 0 until the wrapper has been built or set.
		return jsonWrapper == null ? 0 : jsonWrapper.getLine();
	}

	public long getIdObjet(){
		return 0;
	}
}
