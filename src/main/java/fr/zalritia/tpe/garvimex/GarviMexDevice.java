/*
 * Runs a cashless card debit, credit or balance read through a headless activity. A transaction or
 * balance request stores the device's handler in a static field of GarviMexActivity and then
 * starts that activity. onResume binds the SDK service on a worker thread, enables NFC and
 * registers a callback that acts on the presented card. The handler reports success or error and
 * finishes the activity. The activity's finish clears the static handler, so every request must
 * set it again before starting the activity.
 */
package fr.zalritia.tpe.garvimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes.PaymentOperation;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.TpeHandler.UITpeListener;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.utils.Utils;

import io.garvimex.android.sdk.exceptions.SDKException;
import io.garvimex.android.sdk.nfc.NfcCallback;
import io.garvimex.android.sdk.tag.ICashlessTag;

import java.math.BigDecimal;

public class GarviMexDevice extends PaymentDevice {

	public static final String SOLDE = "solde";
	
	public GarviMexDevice() {
		super(PaymentDeviceType.GARVIMEX);
	}

	@Override
	protected TpeHandler createHandler() {
		return new GarviMexHandler();
	}

	@Override
	protected void createConnection() {
		this.connection = new Connection.ConnectionDirect();
	}

	@Override
	protected void startExecuteTransaction(Activity context, PaymentOperation operation, long montant, Currency currency, String ticketId, String prestashopId, Extra... extras) {
		// The operation name, amount and ticket travel as extras. Whether the operation extra is
		// present is what tells execute to debit or credit rather than read the balance.
		Intent i = new Intent(context, GarviMexActivity.class);
		i.putExtra("paymentOperation", operation.name());
		i.putExtra("montantC3", montant);
		i.putExtra("ticketID", ticketId);
		
		// This must be set before startActivity, because onResume finishes at once when the static
		// handler is null.
		GarviMexActivity.handler = this.getHandler();
		context.startActivity(i);
	}

	/**
	 * Starts the activity with no extras, so execute takes the balance path. The callback is
	 * registered with a zero amount, and the balance comes back as the SOLDE extra of the
	 * handler's result.
	 */
	public void getSolde(Activity act, UITpeListener listener, OperationListener callback) {
		this.getHandler().set(callback, BigDecimal.ZERO);
		this.getHandler().setListener(listener);
		GarviMexActivity.handler = this.getHandler();
		act.startActivity(new Intent(act, GarviMexActivity.class));
	}

	@Override
	public void tryStopTransaction(Runnable callback) {
		// Unbinds the service and disables NFC on the current activity. After one second it
		// reports a user-cancel error, which also finishes the activity through the handler's
		// stop.
		LMGarviMexSDK.disconnectSDKService(getHandler().activity);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getHandler().error(getString(R.string.config_tpe_user_cancel));
			}
		}, 1000);
	}

	public void stop() {
		getHandler().stop();
	}

	@Override
	public GarviMexHandler getHandler() {
		return (GarviMexHandler) super.getHandler();
	}

	@Override
	public boolean canStopTransaction() {
		return true;
	}

	@Override
	public boolean hasCashless() {
		return true;
	}

	/**
	 * Maps the SDK error code to a localized message. Codes not listed here, and UNKNOWN, give the
	 * generic error text.
	 */
	public static String getPITMessageException(Context context, SDKException sdke){
		sdke.printStackTrace();

		switch (sdke.getError()){
			case ErrorCodes.UNKNOWN:
				return Utils.getString(context, R.string.error_occur);
			case ErrorCodes.NFC_NOT_SUPPORTED:
				return Utils.getString(context, R.string.garvimex_error_100);
			case ErrorCodes.NFC_DISABLED:
				return Utils.getString(context, R.string.garvimex_error_101);
			case ErrorCodes.UNABLE_TO_READ:
				return Utils.getString(context, R.string.garvimex_error_102);
			case ErrorCodes.RETRY_NEEDED:
				return Utils.getString(context, R.string.garvimex_error_103);
			case ErrorCodes.AUTH_FAILED:
				return Utils.getString(context, R.string.garvimex_error_200);
			case ErrorCodes.INVALID_TOKEN:
				return Utils.getString(context, R.string.garvimex_error_202);
			case ErrorCodes.UNAUTHORIZED:
				return Utils.getString(context, R.string.garvimex_error_203);
		}
		return Utils.getString(context, R.string.error_occur);
	}

	public static class GarviMexActivity extends Activity {

		/**
		 * Shared between the device and the activity instance; null means no request is pending.
		 */
		private static GarviMexHandler handler;

		private LMGarviMexSDK garviMexSDK;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// No content view is set and the window takes neither focus nor touches, so input
			// keeps going to the screen below while NFC intents still reach this activity.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void onResume() {
			super.onResume();
			if (handler == null) {
				finish();
				return;
			} else {
				handler.activity = this;
				// The SDK is initialised off the main thread because connectSDKService waits for
				// the service proxy only when it is not on the main looper. The binding callback
				// that sets the proxy itself arrives on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						garviMexSDK = LMGarviMexSDK.init(GarviMexActivity.this);
						execute();
					}
				}).start();
			}
		}

		private void execute() {
			// These defaults stay in place for a balance read: amount -1, null ticket and null
			// operation.
			long montantC3 = -1;
			String ticketID = null;
			PaymentOperation operation = null;

			Intent intent = getIntent();
			boolean getSolde = !intent.hasExtra("paymentOperation");
			if (!getSolde) {
				operation = PaymentOperation.valueOf(intent.getStringExtra("paymentOperation"));
				montantC3 = intent.getLongExtra("montantC3", 0);
				ticketID = intent.getStringExtra("ticketID");
			}
			try {
				if (this.garviMexSDK.isConnected()) {
					handler.displayMessage(R.string.garvimex_popup_show_card);
					this.garviMexSDK.enableNfc(this);
					final PaymentOperation paymentOperation = operation;
					final long finalMontantC3 = montantC3;
					final String finalTicketID = ticketID;
					this.garviMexSDK.setCashlessCallback(new NfcCallback.CashlessTag() {
						@Override
						public void onCashlessTag(ICashlessTag iCashlessTag) {
							if (paymentOperation != null) {
								// DEBIT debits the amount and any other operation credits it. Only
								// a successful change is committed with the ticket ID.
								if ((paymentOperation == PaymentOperation.DEBIT ? iCashlessTag.debit(finalMontantC3) : iCashlessTag.credit(finalMontantC3))) {
									handler.displayMessage(R.string.garvimex_popup_save_operation);
									if (iCashlessTag.commit(finalTicketID)) {
										handler.success(Operation.TypeSuccess.TRANSACTION);
									} else {
										handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
									}
								} else {
									// A failed debit larger than the card balance gets the
									// no-balance message, for example amount 500 against balance
									// 300. All other failures get the generic message.
									if (paymentOperation == PaymentOperation.DEBIT && finalMontantC3 > iCashlessTag.getInfo().getBalance()) {
										handler.error(Utils.getString(handler.getContext(), R.string.garvimex_popup_no_solde));
									} else {
										handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
									}
								}
							} else {
								// On the balance path the value is stored as a string extra under
								// SOLDE before success is reported.
								double solde = iCashlessTag.getInfo().getBalance();
								handler.getResult().addExtra(SOLDE, String.valueOf(solde));
								handler.success(Operation.TypeSuccess.TRANSACTION);
							}
						}
					});
				} else {
					// isConnected needs both the bind flag and the proxy, so a binding that has
					// not completed ends here.
					handler.error(getString(R.string.config_tpe_cant_connect));
				}
			} catch (SDKException sdke) {
				handler.error(GarviMexDevice.getPITMessageException(handler.getContext(), sdke));
			} catch (Exception e) {
				handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
			}
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			if (intent != null) {
				try {
					// Tags delivered by foreground dispatch arrive here. parseIntent hands them to
					// the SDK, which ends in the cashless callback set in execute.
					boolean foundTag = this.garviMexSDK.parseIntent(intent);

					if (!foundTag) {
						handler.error(getString(R.string.config_tpe_cant_connect));
					}
				} catch (SDKException sdke) {
					handler.error(GarviMexDevice.getPITMessageException(handler.getContext(), sdke));
				}
			}
		}


		@Override
		public void finish() {
			// Clearing the handler makes a later resume without a new request close at once.
			handler = null;
			super.finish();
		}
	}

	/**
	 * Numeric codes compared against SDKException.getError() in getPITMessageException.
	 */
	private static class ErrorCodes{
		static final int UNKNOWN = 0;
		static final int NFC_NOT_SUPPORTED = 100;
		static final int NFC_DISABLED = 101;
		static final int UNABLE_TO_READ = 102;
		static final int RETRY_NEEDED = 103;
		static final int AUTH_FAILED = 200;
		static final int INVALID_TOKEN = 202;
		static final int UNAUTHORIZED = 203;

	}

	private static class GarviMexHandler extends TpeHandler {

		private Activity activity;

		@Override
		public void success(Operation.TypeSuccess success) {
			// Success finishes the activity before notifying, while error notifies first and then
			// finishes. stop nulls the reference, so a second call does nothing.
			stop();
			super.success(success);
		}

		@Override
		public void error(String msg) {
			super.error(msg);
			stop();
		}

		private void stop() {
			if (activity != null) {
				activity.finish();
				activity = null;
			}
		}
	}
}
