/*
 * Client panel of the checkout screen. It shows the client's name and mail, and a tap sends
 * refresh code 37 up with the client when it is an LMBClient, or null otherwise. A refresh with
 * code 124 replaces the client. Below the client, an option layout holds this class's print block,
 * none here and supplied by subclasses, and a lazily built cash-drawer block. When the document is
 * validated, formatMailingDatas copies the mail and initDocPrinter applies the options before
 * calling back.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Checkout client panel: the client of the document (a tap opens the directory with refresh code
 * 37) and the ticket and drawer options applied when the document is validated.
 */
public class EncaissementClientFragment extends LMBRefreshFragments {

    /**
     * Sent upward when the client area is tapped.
     */
    public static final int CODE_CHOISIR_CLIENT = 37;
    /**
     * Received through refresh; its data object must be a Client, as it is cast to one.
     */
    public static final int CODE_CLIENT_CHANGE = 124;

    protected final Activity activity;
    protected Client client;
    private TextView txtClient;
    private TextView txtClientInfos;
    private EncaissementOptionLayout optionLayout;
    private TiroirCaisseBloc tiroirCaisseBloc;

    public EncaissementClientFragment(Activity activity, ViewGroup container, OnDataRefresh dataRefreshListener, Client client) {
        super(activity, container, dataRefreshListener);
        this.activity = activity;
        this.client = client;
    }

    @Override
    public Integer getIdFragment() {
        // No fragment id here.
        return null;
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_encaissement_client, container, false);
        txtClient = view.findViewById(R.id.enc_client_txt_nom);
        txtClientInfos = view.findViewById(R.id.enc_client_txt_infos);
        view.findViewById(R.id.enc_client_layout).setOnClickListener(v ->
                onDataRefresh.onDataRefresh(new LMBRefreshData(CODE_CHOISIR_CLIENT, client instanceof LMBClient ? client : null)));
        LinearLayout options = view.findViewById(R.id.enc_client_options);
        optionLayout = getPrintLayout(options);
        fillClient();
        return view;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        if (data != null && data.code == CODE_CLIENT_CHANGE) {
            client = (Client) data.obj;
        }
        // A refresh can come before initView has built the views; those views are null until then,
        // so nothing is drawn.
        if (txtClient != null) {
            fillClient();
            // The drawer option is recomputed from the current document's payments, unless the
            // user has already set it.
            optionLayout.refresh(DocHolder.getInstance().getCurrentDoc());
        }
    }

    private void fillClient() {
        if (client == null) {
            txtClient.setText(CommonsCore.getResourceString(activity, R.string.aucun_client));
            // Cleared so no earlier client's mail is left shown.
            txtClientInfos.setText("");
        } else {
            txtClient.setText(client.getDisplayableName());
            String mail = client.getMail();
            txtClientInfos.setText(mail != null ? mail : "");
        }
    }

    protected boolean isPrintWithoutPriceActive() {
        return true;
    }

    protected PrintBloc getPrintBloc(Activity activity) {
        // No print block at this level: the option layout then shows only the drawer. Subclasses
        // return their own.
        return null;
    }

    protected TiroirCaisseBloc getTiroirCaisseBloc() {
        // Built once with the document current at that time, then reused, so refreshes and
        // validation reach the same toggle.
        if (tiroirCaisseBloc == null) {
            tiroirCaisseBloc = new TiroirCaisseBloc(activity, DocHolder.getInstance().getCurrentDoc());
        }
        return tiroirCaisseBloc;
    }

    protected EncaissementOptionLayout getPrintLayout(ViewGroup container) {
        return new EncaissementOptionLayout(container, activity, getPrintBloc(activity), getTiroirCaisseBloc());
    }

    /**
     * The document keeps the client's mail so the dematerialised ticket can be sent to it.
     */
    public void formatMailingDatas(LMDocument doc) {
        // A null or empty mail leaves the document's "email" data as it was.
        if (client != null && client.getMail() != null && !client.getMail().isEmpty()) {
            doc.setData("email", client.getMail());
        }
    }

    /**
     * Applies the ticket and drawer options to the validated document, then goes on.
     */
    public void initDocPrinter(LMDocument doc, Runnable onEnd) {
        // When the view was never built there are no options to apply, and the flow simply goes
        // on.
        if (optionLayout == null) {
            onEnd.run();
            return;
        }
        optionLayout.validate(doc, onEnd);
    }
}
