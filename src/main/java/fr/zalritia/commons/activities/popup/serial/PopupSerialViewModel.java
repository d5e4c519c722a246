/*
 * Backs the serial-number picker popup for one sale document line. It searches the in-stock serial
 * numbers of the line's article, keeps the chosen serials in a NumSerialAdapter and the search
 * hits in a SearchSerialAdapter, and on validation writes the chosen serials back onto the line
 * and saves the document. The popup must call setQteObserver, then initNumAdapter and
 * initSearchAdapter, before any search, add or remove, because those methods use the observer and
 * both adapters directly. Every change to the chosen list pushes the new count to the observer.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class PopupSerialViewModel {
	private SearchSerialAdapter searchSerialAdapter;
	private NumSerialAdapter numSerialAdapter;
	private LMBDocLineVente docline;
	private Observer qteSaisieObserver;
	/**
	 * Only passed as the source argument when the observer is notified; its own list of observers
	 * is never used here.
	 */
	public Observable qteSaisieObservable = new Observable();
	private LMBArticle article;

	PopupSerialViewModel(LMBDocLineVente docLineVente, LMBArticle article) {
		this.docline = docLineVente;
		this.article = article;
	}

	/**
	 * A stock row is kept only when its serial also appears among the editable serial holders
	 * computed for this sale and line; serials that are already chosen are then removed. An empty
	 * term returns an empty list without querying the database.
	 */
	List<String> searchFilteredSerialTerms(String term) {
		List<String> list = new ArrayList<>();
		List<SerialNumberUtils.EditSerialHolder> stockEditHolder = SerialNumberUtils.getQtySerialsBeforeChangeByStockSNForVente((LMBVente) this.docline.getDocument(), this.docline);
		if (term.isEmpty()) {
			return list;
		}
		// Double quotes are doubled so the term stays inside the quoted LIKE pattern
		String escapedTerm = term.replace("\"", "\"\"");
		// When the article's serial format is a positive length, only serials of exactly that
		// length match; with zero or less, any non-empty serial matches.
		String lenght = "AND LENGTH(numero_serie) = " + this.article.getGestionSNFormat() + " ";
		List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT * FROM stocks_articles_sn WHERE id_article = " + this.article.getKeyValue() + " " + ((this.article.getGestionSNFormat().intValue() <= 0 ? "AND LENGTH(numero_serie) > 0 " : lenght) + "AND numero_serie LIKE \"%" + escapedTerm + "%\" AND ") + "id_stock = " + this.article.getIdStock() + " ;");
		for (HashMap<String, Object> datasSerial : datas) {
			String serial = GetterUtil.getString(datasSerial, "numero_serie");
			for (SerialNumberUtils.EditSerialHolder stockSerial : stockEditHolder) {
				if (stockSerial.getSN().equals(serial)) {
					list.add(serial);
					break;
				}
			}
		}
		// Relies on initNumAdapter having already created the chosen-serial adapter.
		filterResultFromSelected(list);
		return list;
	}

	void scanBarCode(Activity activity, View view, BarCodeListener listener) {
		KeyboardUtils.hideKeyboard(activity, view);
		ScannerUtils.startCamera(activity, listener);
	}

	/**
	 * Removes in place every entry that is already in the chosen list, and keeps the order of the
	 * remaining entries.
	 */
	void filterResultFromSelected(List<String> result) {
		Iterator<String> iterator = result.iterator();
		while (iterator.hasNext()) {
			String sn = iterator.next();
			for (String oldSn : this.numSerialAdapter.getDatas()) {
				if (sn.equals(oldSn)) {
					iterator.remove();
					break;
				}
			}
		}
	}

	void addSelectedSerial(String barcode) {
		this.numSerialAdapter.onDataAdded(Arrays.asList(barcode));
		// The count is read after the add, so the observer receives the new total.
		this.qteSaisieObserver.update(this.qteSaisieObservable, this.numSerialAdapter.getItemCount());
	}

	/**
	 * Does not touch the adapter; it only reports the adapter's current count to the observer.
	 */
	void removeSerial() {
		this.qteSaisieObserver.update(this.qteSaisieObservable, this.numSerialAdapter.getItemCount());
	}

	void updateSearchSerials(List<String> result) {
		this.searchSerialAdapter.onNewDatas(result);
	}

	int getSizeSelectedSerials() {
		return this.numSerialAdapter.getItemCount();
	}

	void removeFromSearch(String serial) {
		this.searchSerialAdapter.removeDatas(Arrays.asList(serial));
	}

	/**
	 * Refuses when more serials are chosen than the line's quantity truncated to an int. For
	 * example, 3 serials for a quantity of 2.5 returns false and changes nothing. Otherwise every
	 * serial on the line is removed first, so deselected ones disappear. Then each chosen serial
	 * is added back with quantity one in the current stock, and the document is saved.
	 */
	boolean validate() {
		List<String> serialNums = this.numSerialAdapter.getDatas();
		long copy = (long) this.docline.getQuantity().intValue();
		if (((long) serialNums.size()) > copy) {
			return false;
		}
		List<String> oldSerials = new ArrayList<>();
		for (LMBDocLineVente.VentesContenuSN serial : this.docline.getSerials()) {
			oldSerials.add(serial.serial);
		}
		this.docline.removeSerials(oldSerials);
		for (String sn : serialNums) {
			SerialNumberUtils.EditSerialHolder serialHolder = new SerialNumberUtils.EditSerialHolder(0L, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ONE, sn, "", StocksHolder.getIdStock());
			this.docline.changeSerialQuantity(serialHolder);
		}
		DocHolder.getInstance().doSaveOrUpdate();
		return true;
	}

	void initNumAdapter(PopupEditSerials.ItemRemovedListener onItemRemoved) {
		List<String> serialNumbers = new ArrayList<>();
		for (LMBDocLineVente.VentesContenuSN vcsn : this.docline.getSerials()) {
			serialNumbers.add(vcsn.serial);
		}
		// The adapter starts with the serials already on the line, so reopening the popup shows
		// the previous choice.
		this.numSerialAdapter = new NumSerialAdapter(serialNumbers, onItemRemoved);
		this.qteSaisieObserver.update(this.qteSaisieObservable, this.numSerialAdapter.getItemCount());
	}

	public NumSerialAdapter getNumAdapter() {
		return this.numSerialAdapter;
	}

	void initSearchAdapter(SearchSerialAdapter.OnClickItem onClickItem) {
		searchSerialAdapter = new SearchSerialAdapter(onClickItem);
	}

	SearchSerialAdapter getSearchAdapter() {
		return searchSerialAdapter;
	}

	void setQteObserver(Observer observer) {
		this.qteSaisieObserver = observer;
	}
}
