/*
 * Provides a base dialog for identifying a client by card. Subclasses supply the card list in
 * initCards and extra views in initOtherContent. show inflates a layout chosen by tab mode, fills
 * in the title, the HTML message and one tile per card, then displays the dialog. The constructor
 * wraps the caller's listener so that final results close the dialog. initDummyForScan hooks a
 * hidden field that gathers scanner input ending with Enter. Card.get builds tiles from
 * configuration flags, and each tile starts a lookup through
 * PopupIdentifyClient.SearchClientFidelite with the callback it was given.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PopupCardAction {

	/**
	 * Holds the wrapping listener built in the constructor, not the caller's own instance.
	 */
	protected OnClientFound listener;
    private String title, msg;
	protected Activity activity;
	protected AlertDialog alertDialog;

	protected EditText edtBarcode;
	protected View viewScanner;
	protected View btnValidate;
    protected View view;
    /**
     * Stays null unless initCards sets it; show then adds no tiles.
     */
    protected List<Card> cards;

	/**
	 * @param listener : notifié du résultat de la recherche du client
	 */
	PopupCardAction(Activity activity, String title, String msg, OnClientFound listener) {
		this.activity = activity;
		this.title = title;
		this.msg = msg;
		// Wraps the caller's listener so the dialog closes once a client is found, a dummy is
		// found or nothing is found; onGaxTypeLoaded forwards without closing because it reports
		// an intermediate result. A found client reaches the caller on the screen's thread.
		this.listener = new OnClientFound() {
			@Override
			public void onClientInfoLoaded(Client client) {
				activity.runOnUiThread(() -> listener.onClientInfoLoaded(client));
				if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

			@Override
			public void onDummyFound(Client client, LMBHttpRequestNew.Origine origine) {
				listener.onDummyFound(client, origine);
				if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

			@Override
			public void onNotFound(String num_fid_client) {
				listener.onNotFound(num_fid_client);
				if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

			@Override
			public void onGaxTypeLoaded(String type) {
				listener.onGaxTypeLoaded(type);
			}
		};
        // initCards runs inside the base constructor, before subclass field initializers, so
        // subclass fields still hold default values during that call.
        if(ApplicationTemplate.isGL()){
            initCards();
        }
    }

    public void show(){
        // A new view is inflated on each show, and edtBarcode, viewScanner and btnValidate are
        // looked up again from it.
        view = activity.getLayoutInflater().inflate(CommonsCore.isTabMode()? R.layout.popup_card_action : R.layout.p_popup_card_action, null, false);

        alertDialog = new android.app.AlertDialog.Builder(activity).create();
        alertDialog.setView(view, 0,0,0,0);
        ((TextView) view.findViewById(R.id.popup_card_action_title)).setText(title);
        ((TextView) view.findViewById(R.id.popup_card_action_msg)).setText(Html.fromHtml(msg));
        view.findViewById(R.id.popup_card_action_cross).setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_CROSS) {
            @Override
            public void performClick(View v) {
                alertDialog.dismiss();
            }
        });
		edtBarcode = (EditText)view.findViewById(R.id.popup_card_input_barcode);
        viewScanner = view.findViewById(R.id.popup_card_layout_scanner);
		btnValidate = view.findViewById(R.id.popup_card_yes_button);

		LinearLayout cards_container = (LinearLayout) view.findViewById(R.id.popup_card_action_cards_container);
		// The container is emptied before one generated view per card is added, in list order.
		cards_container.removeAllViews();
        if(cards != null){
            for(Card card : cards){
                cards_container.addView(card.generateView(activity));
            }
        }

        // Runs after the shared views are found and before the dialog appears, so overrides can
        // use edtBarcode, viewScanner and btnValidate.
        initOtherContent();
        // Keeps the soft keyboard hidden when the dialog opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
    }

    public void initOtherContent(){
    }

    protected abstract void initCards();

    /**
     * Reads view, which stays null until show has run, so this must be called after show.
     */
    void initDummyForScan(Scanned scanned) {
        EditText edt_hidden = (EditText) view.findViewById(R.id.dummy_for_scan);
        edt_hidden.setOnEditorActionListener((v, actionId, event) -> {
            // Only an Enter key-down completes a read. An editor action with a null event returns
            // false and does nothing. Example: a scanner that types "123" then Enter delivers
            // "123", and the field is cleared for the next scan.
            if ((event != null && (event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                scanned.result(v.getText().toString());
                v.setText("");
                return true;
            }
            return false;
        });
        edt_hidden.requestFocus();
    }

    /**
     * onGaxTypeLoaded has an empty default, so implementers only need the three lookup outcomes.
     */
    public interface OnClientFound {
	void onClientInfoLoaded(Client client);

	void onDummyFound(Client clientTocreate, LMBHttpRequestNew.Origine origine);

	void onNotFound(String num_fid_client);

	default void onGaxTypeLoaded(String GAXType){}
    }

    /**
     * Holds a tile's HTML label, its icon and an optional click listener. A null listener leaves
     * the tile unclickable.
     */
    public static class Card {
        private String lib;
        private Drawable drawable;
        private View.OnClickListener listener;

        Card(String lib, Drawable drawable, View.OnClickListener listener) {
            this.lib = lib;
            this.drawable = drawable;
            this.listener = listener;
        }

        public View generateView(Activity activity){
            View v_card = activity.getLayoutInflater().inflate(R.layout.popup_card_action_card, null);
            ((ImageViewColored) v_card.findViewById(R.id.card_img)).setImageDrawable(drawable, R.color.blanc);
            ((TextView)v_card.findViewById(R.id.card_lib)).setText(Html.fromHtml(lib));
            if(listener != null) {
                v_card.setOnClickListener(listener);
            }
            DisplayUtils.addRippleEffect(v_card);
            return v_card;
        }

        /**
         * Example: format("A", "B") returns "A<br><b>B</b>", which renders as two lines with the
         * second one in bold.
         */
        private static String format(String s1, String s2){
            return s1+"<br>"+"<b>"+s2+"</b>";
        }
        /**
         * Adds at most two tiles, COF first, and returns an empty list when neither condition
         * holds. PisteGL requires "actif" equal to 1 in the login JSON (a missing key counts as
         * 0), or DebugHolder.AF.isMyTablette() returning true.
         */
        public static List<Card> get(Activity activity, OnClientFound callback){
            List<Card> cards = new ArrayList<>();
            if(RoverCashVariableInstance.READ_CLIENT_CARD_COFINOGA.get()){
                cards.add(new COF(activity, callback));
            }
            JSONObject loginInfo = RoverCashVariableInstance.LOGIN_PISTE_GL.get();
            if((loginInfo != null && Utils.JSONUtils.getInt(loginInfo, "actif", 0) == 1) || DebugHolder.AF.isMyTablette()){
                cards.add(new PisteGL(activity, callback));
            }

            return cards;
        }

        /**
         * Clicking starts PopupIdentifyClient.SearchClientFidelite.runGax with the callback passed
         * to get.
         */
        public static class PisteGL extends Card{
            public PisteGL(Activity activity, OnClientFound callback) {
                super(
                    Card.format(activity.getString(R.string.lecture), activity.getString(R.string.piste)),
                    ContextCompat.getDrawable(activity, R.drawable.fid_card_search),
                    new PerformedClickListener(Log_User.Element.POPUP_CARTE_LIRE_PISTE) {
                        @Override
                        public void performClick(View v) {
                            PopupIdentifyClient.SearchClientFidelite.runGax(activity, callback);
                        }
                    }
                );
            }
        }

        /**
         * Clicking starts PopupIdentifyClient.SearchClientFidelite.runCofinoga with the callback
         * passed to get.
         */
        public static class COF extends Card{
            public COF(Activity activity, OnClientFound callback) {
                super(
                    Card.format(activity.getResources().getString(R.string.identify_client_read), activity.getResources().getString(R.string.identify_client_cofinoga)),
                    ContextCompat.getDrawable(activity, R.drawable.payment_terminal_128),
                    new PerformedClickListener(Log_User.Element.POPUP_CARTE_LIRE_CARTE_COF) {
                        @Override
                        public void performClick(View v) {
                            PopupIdentifyClient.SearchClientFidelite.runCofinoga(activity, callback);
                        }
                    }
                );
            }
        }

    }
    /**
     * Receives the text the hidden scan field collected up to Enter.
     */
    public interface Scanned{
        void result(String result);
    }
}
