/*
 * A popup activity lists devices (printers, payment terminals or cash drawers, depending on the
 * subclass) and lets the user filter them by typed text, a camera barcode or an NFC tag, pick one
 * and confirm. The caller uses a Builder, which packs the options into a JSON string extra and
 * starts the popup for a result, and setListener, which registers a one-shot result callback. On
 * confirm, the popup may first make the chosen device the favorite through the subclass's
 * asynchronous setFavori. It then returns the device's UUID in the result intent, and the callback
 * resolves that UUID back into a device object through a GetterDevice.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class SwitchDevicePopup extends RCPopupActivity {

	/**
	 * Extra key under which onFinish stores the chosen device's UUID; setListener reads the same
	 * literal.
	 */
	public static final String UUID_DEVICE_CHANGED = "uuid_device_changed";
	/**
	 * Used both as the request code in Builder.open and as the success result code in onFinish, so
	 * setListener compares both against it.
	 */
	public static final int RESULT_DEVICE_CHANGED = 6453;

	/**
	 * When true, confirming a non-favorite device first makes it the favorite; the
	 * disabled_printer_mode option turns this off.
	 */
	protected boolean modeFavori = true;
	protected DeviceAdapter deviceAdapter;
	/**
	 * Devices the search filters by name; allDevices is also scanned for exact
	 * identification-value matches.
	 */
	protected List<DeviceWithStatut> devices = new ArrayList<>();
	protected JSONObject options;
	protected List<DeviceWithStatut> allDevices;
	/**
	 * Current selection; it starts as the favorite and changes when a row is tapped or when
	 * setFavori fails.
	 */
	protected DeviceWithStatut deviceSelected;
	private NFC nfc;

	/**
	 * Package-private entry point; each subclass's public build() passes its own class and the
	 * lookup used to turn a returned UUID back into a device.
	 */
	static Builder build(Class c, GetterDevice getterDevice) {
		return new Builder(c, getterDevice);
	}

	public static class Builder {
		private Class classe;
		private JSONObject options = new JSONObject();
		private GetterDevice getterDevice = null;

		private Builder(Class c) {
			this.classe = c;
		}

		private Builder(Class c, GetterDevice getterDevice) {
			this.classe = c;
			this.getterDevice = getterDevice;
		}

		@SuppressWarnings("UnusedReturnValue")
		public Builder setDisabledPrinterMode(boolean newValue) {
			addOption("disabled_printer_mode", newValue);
			return this;
		}

		@SuppressWarnings("UnusedReturnValue")
		public Builder setLibelleBoutonValider(String newValue) {
			addOption("lib_button_validate", newValue);
			return this;
		}

		@SuppressWarnings("UnusedReturnValue")
		public Builder setTitle(String newValue) {
			addOption("title", newValue);
			return this;
		}

		@SuppressWarnings("UnusedReturnValue")
		public Builder addOption(String key, Object value) {
			Utils.JSONUtils.put(options, key, value);
			return this;
		}

		/**
		 * The listener is registered before launching, so the result callback is already in place
		 * when the popup finishes.
		 */
		public void open(Context context, ChangeDeviceListener listener) {
			if (listener != null) {
				setListener(context, listener, getterDevice);
			}
			Intent intent = new Intent(context, classe);
			intent.putExtra("options", options.toString());
			// Only an Activity can receive a result, so a non-Activity context gets a plain launch
			// and no result comes back through this path.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, RESULT_DEVICE_CHANGED);
				((Activity) context).overridePendingTransition(R.anim.slide_enter_from_top, 0);
			} else {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Registers only when the context is an RCFragmentActivity; otherwise the listener is silently
	 * never called.
	 */
	protected static void setListener(Context context, final ChangeDeviceListener listener, final GetterDevice getter) {
		if (listener != null && context instanceof RCFragmentActivity) {
			final RCFragmentActivity activity = (RCFragmentActivity) context;
			final ActivityListener activityListener = new ActivityListener();
			activityListener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode == RESULT_DEVICE_CHANGED) {
						// The listener removes itself on the first matching result, so each open()
						// gets at most one callback.
						activity.removeActivityListener(activityListener);

						// Anything other than a confirmed device, including the default canceled
						// result when the popup closes without a choice, yields onSelected(null).
						// A UUID the getter cannot resolve also yields null.
						if (resultCode == RESULT_DEVICE_CHANGED) {
							String uuidDeviceChanged = data.getStringExtra("uuid_device_changed");
							Object newDevice = getter.getDeviceByUUID(uuidDeviceChanged);
							if (newDevice != null) {
								listener.onSelected(newDevice);
							} else {
								listener.onSelected(null);
							}
						} else {
							listener.onSelected(null);
						}
					}
					return false;
				}
			});
			activity.addActivityListener(activityListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The selection starts at the current favorite, so its row shows the tick mark when the
		// list is first drawn.
		deviceSelected = getFavori();

		super.onCreate(savedInstanceState);
		setContentView(CommonsCore.isTabMode() ? R.layout.popup_switch_printer : R.layout.p_popup_switch_printer);
		// The options must be parsed before initAllDevices, which reads disabled_printer_mode and
		// the button label from them.
		getOptions();

		initAllDevices();

		View mBtnClose = this.findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log_User.logClick(Log_User.Element.POPUP_SWITCH_DEVICE_CROSS);
				KeyboardUtils.hideKeyboard(getActivity());
				onFinish(null);
			}
		});
		DisplayUtils.clickEffect(mBtnClose);

		deviceAdapter = new DeviceAdapter((LinearLayout) this.findViewById(R.id.containerPrinters));
		deviceAdapter.setItems(devices);
		deviceAdapter.notifyDataSetChanged();

		final TextView search = (TextView) this.findViewById(R.id.searchPrinter);
		// Every edit reruns the whole filter on the full current text; an empty field matches
		// every name and restores the full list.
		search.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String ref = search.getText().toString();
				onBarcodeScanned(ref);
			}
		});
		if (CommonsCore.isTabMode()) {
			search.setHint(R.string.config_search_printer);
		} else {
			search.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_printer) + "</small>"));
		}

		View btnScan = this.findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View v) {
				ScannerUtils.startCamera(SwitchDevicePopup.this, new BarCodeListener() {
					@Override
					public void onBarCodeScanned(String ref) {
						SwitchDevicePopup.this.onBarcodeScanned(ref);
					}
				});
			}
		});
		DisplayUtils.addRippleEffect(btnScan);

		// NFC tag IDs go through the same filter as typed text and scanned barcodes; onFinish
		// stops this reader.
		nfc = NFC.start(this, new ActivityListener(), new NFC.OnReceivedID() {
			@Override
			protected void run(String value) {
				SwitchDevicePopup.this.onBarcodeScanned(value);
			}
		});

		final TextView btnValider = (TextView) this.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View v) {
				onValidate();
			}
		});
		DisplayUtils.addRippleEffect(btnValider);
	}

	private void getOptions() {
		options = Utils.JSONUtils.getJSONObject(getIntent().getStringExtra("options"));
	}

	private void initAllDevices() {
		allDevices = getAllDevices();
		// The option only switches off favorite mode; in either branch every device is copied into
		// the displayed list.
		boolean disabledPrinterMode = GetterUtil.getBoolean(options, "disabled_printer_mode", false);
		if (disabledPrinterMode) {
			modeFavori = false;
			for (DeviceWithStatut device : allDevices) {
				devices.add(device);
			}
		} else {
			for (DeviceWithStatut device : allDevices) {
				devices.add(device);
			}
		}

		// A blank or missing label keeps the layout's default button text.
		String libelleBtnValider = GetterUtil.getString(options, "lib_button_validate", "");
		if (StringUtils.isNotBlank(libelleBtnValider)) {
			((TextView) findViewById(R.id.btnValider)).setText(libelleBtnValider);
		}
	}

	/**
	 * Confirming with no selection, or with the selection already the favorite, closes the popup
	 * without a result. The caller's listener therefore receives null.
	 */
	private final void onValidate() {
		if (null != deviceSelected && !deviceSelected.isFavori()) {
			if (modeFavori) {
				// setFavori may complete later; the popup stays open until one of the callbacks
				// below runs.
				setFavori(deviceSelected, new SetFavoriListener() {
					@Override
					public void onSuccess() {
						deviceSelected.setUtilisable();
						deviceSelected.saveDevice();
						onFinish(deviceSelected);
					}

					@Override
					public void onError() {
						// On failure the device is saved only if setUtilisable reports a change.
						// The selection then reverts to the current favorite and the list is
						// redrawn, leaving the popup open for another try.
						if (deviceSelected.setUtilisable()) {
							deviceSelected.saveDevice();
						}
						deviceSelected = getFavori();
						deviceAdapter.notifyDataSetChanged();
					}

					@Override
					public Context getContext() {
						return getActivity();
					}
				});
			} else {
				// Without favorite mode the chosen device is returned as is and the favorite is
				// left unchanged.
				this.onFinish(deviceSelected);
			}
		} else {
			this.onFinish(null);
		}
	}

	/**
	 * Builds the visible list in two passes. First it keeps displayed devices whose name contains
	 * ref, ignoring case (for example "ep" matches "Epson"). Then it adds any device from
	 * allDevices whose identification value equals ref exactly and is not already listed.
	 */
	protected void onBarcodeScanned(String ref) {
		List<DeviceWithStatut> newList = new ArrayList<>();
		for (DeviceWithStatut device : devices) {
			if (device.getName().toLowerCase().contains(ref.toLowerCase())) {
				newList.add(device);
			}
		}
		for (DeviceWithStatut device : allDevices) {
			if (!newList.contains(device)) {
				// A device whose identification value cannot be read is simply skipped, so one
				// such device does not stop the filter.
				try {
					if (device.getIdentificationValue().equals(ref)) {
						newList.add(device);
					}
				} catch (Exception ignored) {
				}
			}
		}
		deviceAdapter.setItems(newList);
		deviceAdapter.notifyDataSetChanged();
	}

	protected void onFinish(DeviceWithStatut optDevice) {
		// The NFC reader is stopped on every exit path, since both closing and confirming go
		// through here.
		nfc.stop();
		if (optDevice != null) {
			String uuid = optDevice.getUUID();
			// The popup's own launch intent is reused as result data, so the result also still
			// carries the original options extra.
			getIntent().putExtra(UUID_DEVICE_CHANGED, uuid);
			setResult(RESULT_DEVICE_CHANGED, getIntent());
		}
		finish();
	}

	/**
	 * Renders each device as a row and draws a tick on the row whose UUID matches deviceSelected.
	 */
	private class DeviceAdapter extends LinearLayoutAdapter {

		public DeviceAdapter(LinearLayout container) {
			super(container);
			// Clears any views already in the container so only adapter rows remain.
			container.removeAllViews();
		}

		@Override
		public View createView(Object item, final int position) {
			return getLayoutInflater().inflate(R.layout.p_switch_printer_item_line, null);
		}

		@Override
		public void populateView(Object item, View view, int position) {

			final DeviceWithStatut device = (DeviceWithStatut) item;
			((TextView) view.findViewById(R.id.txt_label_item)).setText(device.getName());
			view.findViewById(R.id.img_selected_item).setVisibility(deviceSelected != null && device.getUUID().equals(deviceSelected.getUUID()) ? View.VISIBLE : View.INVISIBLE);
			view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					// Tapping the already-selected row does nothing; otherwise every row is
					// redrawn so the tick moves.
					if (deviceSelected != device) {
						deviceSelected = device;
						notifyDataSetChanged();
					}
				}
			});
			DisplayUtils.addRippleEffect(R.color.gris_clair, view);
		}
	}

	/**
	 * Supplies the full device list; it is called once per onCreate.
	 */
	protected abstract List<DeviceWithStatut> getAllDevices();

	/**
	 * Supplies the current favorite, or null, which leaves nothing preselected.
	 */
	protected abstract DeviceWithStatut getFavori();

	/**
	 * Must eventually call either onSuccess or onError, because onValidate waits on them to close
	 * or to revert the selection.
	 */
	protected abstract void setFavori(DeviceWithStatut pDevice, SetFavoriListener pSetFavoriListener);

	private interface SetFavoriListener {
		void onSuccess();

		void onError();

		Context getContext();
	}

	public static class Printers extends SwitchDevicePopup {
		public static Builder build() {
			return SwitchDevicePopup.build(Printers.class, new GetterDevice() {
				@Override
				public Object getDeviceByUUID(String uuid) {
					return LMBPrinterUtils.get(uuid);
				}
			});
		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			// Copies the paired printers into a DeviceWithStatut list, because the base class
			// works only with that type.
			List<LMBAbstractPrinter> printers = LMBPrinterUtils.getPairedPrinterDevices();
			List<DeviceWithStatut> list = new ArrayList<>();
			for (DeviceWithStatut printer : printers) {
				list.add(printer);
			}
			return list;
		}

		@Override
		protected LMBAbstractPrinter getFavori() {
			return LMBPrinterUtils.getFavoriPrinter();
		}

		@Override
		protected void setFavori(DeviceWithStatut pDevice, final SetFavoriListener pSetFavoriListener) {
			// The printer-side failure callback is mapped onto onError so the base class can
			// revert the selection.
			UiUtils.Printers.setFavori(this, (LMBAbstractPrinter) pDevice, new LMBAbstractPrinter.SetFavoriListener() {
				@Override
				public void onSuccess() {
					pSetFavoriListener.onSuccess();
				}

				@Override
				public void onFailure() {
					pSetFavoriListener.onError();
				}
			});
		}
	}

	public static class PaymentDevices extends SwitchDevicePopup {
		public static Builder build() {
			return SwitchDevicePopup.build(PaymentDevices.class, new GetterDevice() {
				@Override
				public Object getDeviceByUUID(String uuid) {
					return RCPaymentDevice.Utils.getByUUID(uuid);
				}
			});
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The title and hint are set after super.onCreate so they replace the printer wording
			// that the base layout and onCreate apply.
			super.onCreate(savedInstanceState);

			((TextView) findViewById(R.id.txtTitle)).setText(R.string.changement_tpe);
			final TextView search = (TextView) this.findViewById(R.id.searchPrinter);
			if (CommonsCore.isTabMode()) {
				search.setHint(R.string.config_search_tpe);
			} else {
				search.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_tpe) + "</small>"));
			}
		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			List<RCPaymentDevice> pairedPrinterDevices = RCPaymentDevice.Utils.getPaymentDevices();
			List<DeviceWithStatut> list = new ArrayList<>();
			for (DeviceWithStatut printer : pairedPrinterDevices) {
				list.add(printer);
			}
			return list;
		}

		@Override
		protected RCPaymentDevice getFavori() {
			return RCPaymentDevice.Utils.getFavori();
		}

		@Override
		protected void setFavori(DeviceWithStatut pDevice, final SetFavoriListener pSetFavoriListener) {

			UiUtils.PaymentDevices.setFavori(this, (RCPaymentDevice) pDevice, new PaymentDevice.SetFavoriListener() {
				@Override
				public void onSuccess() {
					pSetFavoriListener.onSuccess();
				}

				@Override
				public void onFailure() {
					pSetFavoriListener.onError();
				}

				@Override
				public Context getContext() {
					// Passes through the popup activity, which the base class supplies as the
					// context.
					return pSetFavoriListener.getContext();
				}
			});
		}
	}

	public static class TiroirsCaisse extends SwitchDevicePopup {
		public static Builder build(Context ctx) {
			Builder res = SwitchDevicePopup.build(TiroirsCaisse.class, new GetterDevice() {
				@Override
				public Object getDeviceByUUID(String uuid) {
					// The instance is used only to get the UUID column name for the query.
					LMBTiroirCaisse temp = new LMBTiroirCaisse();
					// Quotes are doubled so the value stays inside the SQL string literal
					String safeUuid = String.valueOf(uuid).replace("'", "''");
					return UIFront.get(LMBTiroirCaisse.class, temp.getUuidCol() + " = '" + safeUuid + "'");
				}
			});

			// The caller's title is overridden only when the terminal has no drawer yet.
			if (!TerminalCaisseHolder.getInstance().hasTiroir()) {
				res.setTitle(ctx.getString(R.string.select_tiroir_caisse));
			}
			return res;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			((TextView) findViewById(R.id.txtTitle)).setText(GetterUtil.getString(options, "title", "Changement de tiroir caisse"));
			final EditText search = (EditText) this.findViewById(R.id.searchPrinter);
			if (CommonsCore.isTabMode()) {
				search.setHint(R.string.config_search_drawer);
			} else {
				search.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_drawer) + "</small>"));
			}
		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			List<LMBTiroirCaisse> caissesAvailable = TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable();
			List<DeviceWithStatut> list = new ArrayList<>();
			for (DeviceWithStatut printer : caissesAvailable) {
				list.add(printer);
			}
			return list;
		}

		@Override
		protected LMBTiroirCaisse getFavori() {
			return TerminalCaisseHolder.getInstance().getTiroirCaisse();
		}

		@Override
		protected void setFavori(DeviceWithStatut pDevice, SetFavoriListener pSetFavoriListener) {
			// Drawer assignment happens synchronously, so onSuccess is always called right away
			// and this subclass never reports an error.
			TerminalCaisseHolder.getInstance().setTiroirCaisse((LMBTiroirCaisse) pDevice, getString(R.string.select_popup), true);
			pSetFavoriListener.onSuccess();
		}
	}

	/**
	 * The raw types used throughout mean the UUID lookup result reaches ChangeDeviceListener as a
	 * plain Object.
	 */
	public interface GetterDevice<T> {
		T getDeviceByUUID(String uuid);
	}

	public interface ChangeDeviceListener<T> {
		void onSelected(T device);
	}
}
