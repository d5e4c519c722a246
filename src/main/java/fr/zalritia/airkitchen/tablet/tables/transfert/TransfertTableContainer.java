/*
 * Drives one side of a table-transfer screen: a spinner chooses an order from the supplied list,
 * the chosen order's lines appear in a checkable list, and a "transfer all" row ticks or unticks
 * every line at once. The spinner's first position is a placeholder meaning no order, so list
 * index i maps to spinner position i + 1 throughout. User choices funnel into setCommande, which
 * refreshes the lines adapter, the select-all mark and the transfer button. The
 * TransfertTableListener can veto the transfer button and is told of each user choice. One order
 * can be excluded, which hides it from the dropdown and rejects it if picked.
 */
package fr.zalritia.airkitchen.tablet.tables.transfert;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.interfaces.SimpleOnItemSelectedListener;
import fr.zalritia.core.model.clients.Client;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Cette classe met en place un conteneur de la fenêtre de transfert table
 */
class TransfertTableContainer {

    private View select_vente;
    private View btn_acces_vente;
    private Spinner spinner;
    private SpinnerAdapter spinnerAdapter;
    private ListView mydata;
    private TransfertLinesAdapter linesAdapter;
    private List<AKCommande> commandes;
    private AKCommande selectedCommande;
    /**
     * Order that may not be chosen here; it is matched by instance, not by key, both when hiding
     * its dropdown row and when rejecting a pick.
     */
    private AKCommande excludedCommande;
    private View layout;
    private Activity activity;
    private View btnTransfert;
    private View checkAll;
    private TransfertTableActivity.TransfertTableListener transfertListener;

    TransfertTableContainer(Activity activity, List<AKCommande> commandes, View masterView, View btnTransfert, TransfertTableActivity.TransfertTableListener transfertListener) {
        this.activity = activity;
        this.commandes = commandes;
        this.layout = masterView;
        this.btnTransfert = btnTransfert;
        this.transfertListener = transfertListener;
        initView();
    }

    /**
     * Does nothing when the key matches the current order; otherwise loads the order's lines and
     * moves the spinner to it, which lets OnItemSelected reload it through setCommande and notify
     * the listener.
     */
    void setSelectedCommande(AKCommande commande) {
        if (selectedCommande == null || selectedCommande.getKeyValue() != commande.getKeyValue()) {
            selectedCommande = commande;
            updateTransfertButon();
            linesAdapter.setCommande(commande);

            if (selectedCommande != null) {
                for (int pos = 0; pos < commandes.size(); pos++) {
                    if (commandes.get(pos).getKeyValue() == selectedCommande.getKeyValue()) {
                        // Adds one to skip the placeholder, so an order at list index 2 sits at
                        // spinner position 3; if the order is not in the list the spinner stays
                        // where it is.
                        spinner.setSelection(pos + 1);
                        break;
                    }
                }
            }
        }
    }

    void setExcludedCommande(AKCommande excludedCommande) {
        this.excludedCommande = excludedCommande;
    }

    AKCommande getSelectedCommande() {
        return selectedCommande;
    }

    List<TransfertLine> getLinesToTransfert() {
        return linesAdapter.getLinesToTransfert();
    }

    /**
     * Order matters: the spinner listener and the select-all click both use linesAdapter, which
     * only exists once initList has run last.
     */
    private void initView() {
        select_vente = layout.findViewById(R.id.transfert_table_select_vente);
        btn_acces_vente = layout.findViewById(R.id.transfert_table_btn_acces_vente);
        mydata = layout.findViewById(R.id.transfert_table_container_list);
        checkAll = layout.findViewById(R.id.transfert_table_docline_item_checkbox);
        initListeners();
        initSpinnerCommande();
        initTransfertAll();
        initList();
    }

    private void initList() {
        // Runs whenever a single line's tick changes, so the button and the select-all mark follow
        // individual ticks.
        linesAdapter = new TransfertLinesAdapter(activity, () -> {
            updateTransfertButon();
            updateSelectAll();
        });
        mydata.setAdapter(linesAdapter);
        linesAdapter.setCommande(selectedCommande);
    }

    private void updateSelectAll() {
        updateSelectAll(linesAdapter.allIsSelected());
    }

    /**
     * checkAll is the tick mark of the "transfer all" row; INVISIBLE keeps its space in the row
     * when it is hidden.
     */
    private void updateSelectAll(boolean state) {
        checkAll.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    void updateTransfertButon() {
        // The button is enabled only if the listener allows a transfer and at least one line is
        // ticked; when disabled it is greyed and drawn at 30% opacity.
        boolean enable = transfertListener.isTransfertEnable() && linesAdapter.hasLinesToTransfert();
        btnTransfert.setAlpha(enable ? 1f : 0.3f);
        btnTransfert.setBackgroundResource(enable ? R.drawable.button_red_rounded : R.drawable.button_grey_rounded);
        btnTransfert.setEnabled(enable);
    }

    private void initTransfertAll() {
        ((TextView) layout.findViewById(R.id.transfert_table_docline_item_txt_lib)).setText(CommonsCore.getResourceString(activity, R.string.transfert_all));
        layout.findViewById(R.id.transfert_table_item_select_all).setOnClickListener(v -> {
            // onClickSelectAllLines flips every line and returns the resulting state, which is
            // applied directly instead of being recomputed.
            boolean nextState = linesAdapter.onClickSelectAllLines();
            checkAll.setVisibility(nextState ? View.VISIBLE : View.INVISIBLE);
            updateTransfertButon();
        });
        layout.findViewById(R.id.transfert_table_docline_item_txt_qte).setVisibility(View.INVISIBLE);
        layout.findViewById(R.id.transfert_table_docline_item_txt_qte).setVisibility(View.INVISIBLE);
    }

    private void initListeners() {
        btn_acces_vente.setOnClickListener(v -> {
            // Publishes the chosen order as the current document before leaving through back
            // navigation.
            DocHolder.getInstance().setCurrentDocument(selectedCommande);
            activity.onBackPressed();
        });
    }

    void initSpinnerCommande() {
        spinnerAdapter = new CommandeSpinnerAdapter(commandes);
        spinner = layout.findViewById(R.id.transfert_table_container_spinner);
        spinner.setOnItemSelectedListener(new OnItemSelected());
        spinner.setAdapter(spinnerAdapter);
        // During construction this runs before any order is chosen, so the preselection only takes
        // effect on a later call.
        if (selectedCommande != null) {
            for (int pos = 0; pos < commandes.size(); pos++) {
                if (commandes.get(pos).getKeyValue() == selectedCommande.getKeyValue()) {
                    spinner.setSelection(pos + 1);
                    break;
                }
            }
        }
    }

    private class OnItemSelected extends SimpleOnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Because this is cleared first, the check against selectedCommande below only
            // compares with null, so any real pick is loaded afresh.
            selectedCommande = null;
            if (position == 0) {
                setCommande(null, true);
                transfertListener.onCommandeSelected(null);
            } else {
                AKCommande commandeItem = (AKCommande) spinnerAdapter.getItem(position);
                if (commandeItem != excludedCommande) {
                    if (commandeItem != selectedCommande) {
                        setCommande(commandeItem, true);
                        transfertListener.onCommandeSelected(commandeItem);
                    }
                } else {
                    // Picking the excluded order snaps back to the placeholder; that change calls
                    // this listener again with position 0, which clears the lines and notifies the
                    // listener with null.
                    spinner.setSelection(0);
                }
            }
            updateTransfertButon();
        }
    }

    /**
     * fromUser is not read here; the prompt shows when nothing is chosen and the access button
     * shows otherwise.
     */
    void setCommande(AKCommande commande, boolean fromUser) {
        selectedCommande = commande;
        if (commande != null) {
            select_vente.setVisibility(View.GONE);
            btn_acces_vente.setVisibility(View.VISIBLE);
        } else {
            select_vente.setVisibility(View.VISIBLE);
            btn_acces_vente.setVisibility(View.INVISIBLE);
        }
        linesAdapter.setCommande(commande);
        updateSelectAll();
        updateTransfertButon();
    }

    private class CommandeSpinnerAdapter extends LMBAdvancedSpinnerAdapter {

        CommandeSpinnerAdapter(List items) {
            // The "choix" string becomes position 0, the no-order placeholder handled in
            // OnItemSelected.
            super(activity.getString(R.string.choix), items);
            setDropDownLayoutID(R.layout.spinner_dropdown3);
            setSpinnerDataDisplayer(new SpinnerDisplayer());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            // The excluded order keeps its position but is drawn as an empty view, so it is hidden
            // from the dropdown without shifting any indices.
            if (obj == excludedCommande) {
                return View.inflate(activity, R.layout.empty, null);
            }
            return super.getDropDownView(position, convertView, parent);
        }
    }

    private class SpinnerDisplayer extends LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer {
        @Override
        public String dataToString(Object data) {
            return getLibTransfert((AKCommande) data);
        }
    }

    /**
     * Builds the label from the table number when the table id is above zero, otherwise from the
     * commande_ string with the abbreviated client name, otherwise from the ref_commande field,
     * then appends " - " and the TTC amount with currency.
     */
    private String getLibTransfert(AKCommande commande) {
        String libObject = "";
        if (commande.getIdTable() > 0) {
            libObject = activity.getString(R.string.table_and_number, commande.getLibTable());
        } else {
            Client client = commande.getClient();
            if (client != null) {
                libObject = activity.getString(R.string.commande_, getNomCompletAbrevClient(client));
            } else {
                libObject = commande.getDataAsString("ref_commande");
            }
        }
        libObject += " - " + LMBPriceDisplay.getDisplayablePriceWithDevise(commande.getMontantTTC());
        return libObject;
    }

    /**
     * Gives the name plus an initial when both parts are non-blank: nom "Nom" with prenom "Prenom"
     * gives "Nom P.". Gives the name alone when only it is set, and otherwise the full-name field,
     * including when only a first name is present.
     */
    private static String getNomCompletAbrevClient(Client client) {
        String nom = client.getNom();
        String prenom = client.getPrenom();
        if (!StringUtils.isBlank(nom) && !StringUtils.isBlank(prenom)) {
            return nom + " " + prenom.substring(0, 1) + ".";
        } else if (!StringUtils.isBlank(nom)) {
            return nom;
        }
        return client.getNom_complet();
    }
}
