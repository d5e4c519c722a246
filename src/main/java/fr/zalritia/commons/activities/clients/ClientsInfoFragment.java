/*
 * Shows a read-only client sheet as a `ListView`. The first row holds the client's name, and every
 * other row is an icon-headed bloc of label/value lines. The client is fixed at construction, and
 * the adapter builds its blocs once, so a refresh redraws the rows without recomputing which blocs
 * exist. `initView` wires the select button and, depending on the GL template and access rights,
 * either an options menu icon or a "full sheet" link. The credit-note balance and wallet balance
 * load through callbacks and are written to their lines on the UI thread.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.fillField.DisplayFieldLine;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ClientsInfoFragment extends LMBRefreshFragments {

    /**
     * Code sent to `onDataRefresh`, together with the client, when the GL options icon is tapped.
     */
    public static final int OPEN_MENU_OPTIONS = 666;

    private ListView clientInfoListView;
    private TextView txtFicheComplete;
    private Button btnSelectClient;

    private final Client client;
    private final boolean isExterne;

    public ClientsInfoFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        super(activity, container, onDataRefresh);
        this.client = client;
        this.isExterne = isExterne;
    }

    @Override
    public void refresh(LMBRefreshData lmbRefreshData) {
        switch (lmbRefreshData.code) {
            // Code 777 only re-applies the admin-based visibility of the full-sheet link. Every
            // other code asks the adapter to rebuild its rows from the bloc list it already holds.
            case 777:
                refreshPermission();
                break;
            default:
                ((BaseAdapter)clientInfoListView.getAdapter()).notifyDataSetChanged();
                break;
        }
    }

    @Override
    public View initView() {

        View mainView = getLayoutInflater().inflate(R.layout.fragment_clients_affichage, container, false);

        txtFicheComplete = (TextView) mainView.findViewById(R.id.layout_fiche_complete);
        clientInfoListView = (ListView) mainView.findViewById(R.id.info_client_list_view);
        btnSelectClient = (Button) mainView.findViewById(R.id.btn_select_client);

        // The click goes through `PerformedClickListener`, which receives the log element and the
        // client's full name before `performClick` hands the client to the subclass.
        btnSelectClient.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_SELECTIONNER, client.getNom_complet()) {
            @Override
            public void performClick(View v) {
                onSelectForCurrentVente(client);
            }
        });

        setAppiumIds();

        // Sets the link's visibility from the admin permission first; the GL and no-access
        // branches below then force it to `GONE`, so the permission result only stands in the
        // `displayFullFicheClient` branch.
        refreshPermission();

        if (ApplicationTemplate.isGL()){
            final View imgMore = mainView.findViewById(R.id.img_menu_client);
            imgMore.setVisibility(View.VISIBLE);
            // In the GL template the full-sheet link is replaced by a menu icon that passes the
            // client to the caller.
            imgMore.setOnClickListener(v -> onDataRefresh.onDataRefresh(OPEN_MENU_OPTIONS, client));
            txtFicheComplete.setVisibility(View.GONE);
        } else if (ActionAccess.getInstance().displayFullFicheClient()) {
            txtFicheComplete.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_FICHE_COMPLETE, client.getNom_complet()) {
                @Override
                public void performClick(View v) {
                    // Calls `onDataRefresh` with no code and no client.
                    onDataRefresh.onDataRefresh();
                }
            });
        } else {
            txtFicheComplete.setVisibility(View.GONE);
        }


        // The adapter is created last, and its constructor builds all the blocs at that moment
        // from the current client and access rights.
        clientInfoListView.setAdapter(new InfoClientAdapter());
        return mainView;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_INFO_FRAGMENT_ID;
    }

    private void refreshPermission() {
        // Shows the full-sheet link only when the current seller can administer clients.
        txtFicheComplete.setVisibility(VendeurHolder.getInstance().getCurrent().canAdminClients() ? View.VISIBLE : View.GONE);
    }

    private void setAppiumIds() {
        Appium.setId(txtFicheComplete, Appium.AppiumId.CLIENTS_AFFICHER_FICHE_CLIENT);
        Appium.setId(btnSelectClient, Appium.AppiumId.CLIENTS_SELECT_CLIENT);
    }

    abstract public void onSelectForCurrentVente(Client client);

    /**
     * Backs the list with one header row followed by the prebuilt blocs, inflating a new view on
     * every `getView` call with no `convertView` reuse.
     */
    private class InfoClientAdapter extends BaseAdapter {

        /**
         * Filled once in the constructor; its order is the display order.
         */
        private List<InfoClientBloc> blocs = new ArrayList<>();

        InfoClientAdapter(){
            // Bloc order: category (GL only), loyalty, contact and address (skipped for a
            // confidential `GLClient`), then characteristics.
            if (ApplicationTemplate.isGL()) {
                blocs.add(getCategorieBloc());
            }
            blocs.add(getFideliteBloc());
            if(! (client instanceof GLClient) || !((GLClient) client).isConfidentiel()) {
                blocs.add(getContactBloc());
                blocs.add(getAdressBloc());
            }

            List<ClientCarac> listOfCaracs = client.getListOfCaracs();
            // Characteristics need the access right and at least one entry; `getListOfCaracs()`
            // must not return null, because `size()` is called on it.
            if(ActionAccess.getInstance().caracClients() && listOfCaracs.size() > 0) {
                blocs.add(getCaracsBloc(listOfCaracs));
            }
        }

        @Override
        public int getCount() {
            // One extra row for the name header; for example, 3 blocs give a count of 4.
            return blocs.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are chosen purely by position, so items and ids are placeholders that this list
            // does not use.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is the header and each later position is shifted by one; for example,
            // position 2 shows `blocs.get(1)`.
            if(position == 0){
                return getLibClientLine();
            } else {
                return blocs.get(position - 1).initBloc(activity);
            }
        }

        private View getLibClientLine(){
            View originLayout = activity.getLayoutInflater().inflate(R.layout.fragment_client_lib_line, null, false);

            // Loyalty images are drawn only when the template is GL and the client really is a
            // `GLClient`.
            if(ApplicationTemplate.isGL() && client instanceof GLClient){
                ((FideliteImagesCompoundView)originLayout.findViewById(R.id.client_loyalty)).display((GLClient) client);
            }

            ((TextView) originLayout.findViewById(R.id.client_txt_nom)).setText(client.getNameToDisplayRC(activity, true));

            return originLayout;
        }
    }

    private InfoClientBloc getAdressBloc() {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.envelope_full));
        String adresse = client.getAdresse();
        // A null address becomes an empty string and a non-null one is trimmed.
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.address), adresse != null ? client.getAdresse().trim() : ""));
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.postal_code), client.getCp()));
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.city), client.getVille()));

        // The country is looked up by id; when no country is found the line is left empty.
        LMBPays pays = UIFront.getById(new LMBSimpleSelectById<LMBPays>(LMBPays.class, client.getId_pays()));

        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.country), pays!=null ? pays.getLib(activity) : ""));
        return infoClientBloc;
    }

    private InfoClientBloc getContactBloc() {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.phone));
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.display_tel), client.getTel1()));
        // The secondary phone line appears only when it has content, while the main phone and mail
        // lines are always added; when blank they show the "not provided" hint.
        if(StringUtils.isNotBlank(client.getTel2())) {
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.display_tel_fix), client.getTel2()));
        }
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.mail), client.getMail()));
        return infoClientBloc;
    }

    private InfoClientBloc getFideliteBloc() {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.heart_green));
        // GL clients get their loyalty number, points and vouchers; other clients get their
        // category, billing type, points and credit-note balance.
        if(client instanceof GLClient){

            String numFide = client.getNum_fidelite();
            if(StringUtils.isNotBlank(numFide)){
                // Masks every character except the last four. For example, "123456789" (length 9)
                // gives 5 stars plus "6789", which is "*****6789". For a length of 4 or less the
                // loop does not run and `Math.max` keeps the whole number.
                int size = numFide.length();
                String hidden = "";
                for(int i = 0; i < size - 4 ; i++){
                    hidden += "*";
                }
                hidden = hidden + numFide.substring(Math.max(0, size - 4),size);

                infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.fiche_client_numero_fidelite), hidden));
            }

            // `toPlainString` prints the points without exponent notation.
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.solde), activity.getString(R.string.x_points, client.getNbFidelityPoints().toPlainString())));
            // These casts hold because this branch is only entered for a `GLClient`.
            infoClientBloc.addFieldFillLine(new InfoClientLine(activity.getString(R.string.bon_achats), activity.getString(R.string.nb_bons, ((GLClient) client).getNbCoupons(), LMBPriceDisplay.getDisplayablePrice(((GLClient) client).getCouponsValue(), true))));
        } else {
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.category), client.getLibCateg()));
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.facturation), client.getTypeFacturationLibelle(activity)));
            // The points line appears only for an active loyalty account; the credit-note line is
            // always added.
            if (client.hasActiveFidelityAccount()) {
                infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.fidelite), activity.getString(R.string.x_pts, client.getNbFidelityPoints().toPlainString())));
            }
            infoClientBloc.addFieldFillLine(new SoldeAvoirLine());
        }
        // The wallet line is added for both kinds of client whenever the wallet variable is on.
        if(RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get().booleanValue()){
            infoClientBloc.addFieldFillLine(new PorteMonnaieLine());
        }
        return infoClientBloc;
    }

    private InfoClientBloc getCategorieBloc() {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.copy));
        // Keeps "N.A" when `getLibCateg` throws a `NullPointerException`, which is caught and
        // ignored.
        String lib_categ = "N.A";
        try{
            lib_categ = client.getLibCateg();
        } catch (NullPointerException e){

        }
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.client_categorie), lib_categ));
        return infoClientBloc;
    }

    private InfoClientBloc getCaracsBloc(List<ClientCarac> clientCaracs) {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.bookmark_128));
        for (ClientCarac clientCarac : clientCaracs) {
            // A characteristic with no definition or no type is shown with its raw value.
            if (clientCarac.getCarac() != null && clientCarac.getCarac().getTypeCarac() != null) {
                switch (clientCarac.getCarac().getTypeCarac()) {
                    case DATE:
                        try {
                            String displayableDate = clientCarac.getValue();
                            // A date value is parsed with the request formatter and redisplayed in
                            // display format; if parsing fails, the raw string is shown instead.
                            displayableDate = LMBDateDisplay.getDisplayableDate(LMBDateFormatters.getFormatterForRequest(true).parse(displayableDate), true);
                            infoClientBloc.addFieldFillLine(new InfoClientLine(clientCarac.getLib(), displayableDate));
                        } catch (ParseException e) {
                            infoClientBloc.addFieldFillLine(new InfoClientLine(clientCarac.getLib(), clientCarac.getValue()));
                        }
                        break;
                    default:
                        infoClientBloc.addFieldFillLine(new InfoClientLine(clientCarac.getLib(), clientCarac.getValue()));
                }
            } else {
                infoClientBloc.addFieldFillLine(new InfoClientLine(clientCarac.getLib(), clientCarac.getValue()));
            }
        }
        return infoClientBloc;
    }

    /**
     * Class
     */

    private static class InfoClientLine extends DisplayFieldLine {

        public InfoClientLine(String labelToDisplay, String field){
            super(labelToDisplay, null, field);
        }

        @Override
        public int getResLayoutId() {
            return R.layout.fragment_client_info_line;
        }

        @Override
        public int getTitleResId() {
            return R.id.client_data_line_title;
        }

        @Override
        public int getValueResId() {
            return R.id.client_data_line_field_container;
        }

        @Override
        public void initOtherContent(Context context) {
            // A blank value shows the "not provided" hint instead of an empty field.
            if (StringUtils.isBlank(getDefaultValue())) {
                valueTv.setHint(CommonsCore.getResourceString(context, R.string.non_renseigne_masc));
            }
        }

    }

    /**
     * A bloc with no title, identified only by the icon it is given.
     */
    private static class InfoClientBloc extends FillFieldBloc {
        private Drawable icone;

        public InfoClientBloc(Drawable icone){
            super(null);
            this.icone = icone;
        }

        @Override
        protected int getBlocViewResId() {
            return R.layout.fragment_client_info_bloc;
        }

        @Override
        public int getTitleResId() {
            // Returns 0 because these blocs have no title view.
            return 0;
        }

        @Override
        public int getContainerResId() {
            return R.id.fragment_client_bloc_container;
        }

        @Override
        public void initOtherBlocContents() {
            ((ImageView) mLayout.findViewById(R.id.client_data_bloc_icone)).setImageDrawable(icone);
        }
    }

    private class SoldeAvoirLine extends InfoClientLine {
        public SoldeAvoirLine() {
            // Starts with "-" until the balance arrives; because "-" is not blank, the hint is
            // never shown.
            super(CommonsCore.getResourceString(activity, R.string.avoirs), "-");
        }

        @Override
        public void initOtherContent(Context context) {
            super.initOtherContent(context);
            client.getSoldeAvoirs(null, new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(final BigDecimal solde) {
                    // Posting to the UI thread means the `TextView` is updated on the main thread
                    // whichever thread delivers the result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SoldeAvoirLine.this.valueTv.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like `SoldeAvoirLine`, but shows the wallet balance loaded through
     * `getSoldePorteMonnaie`.
     */
    private class PorteMonnaieLine extends InfoClientLine {
        public PorteMonnaieLine() {
            super(CommonsCore.getResourceString(activity, R.string.porte_monnaie), "-");
        }

        @Override
        public void initOtherContent(Context context) {
            super.initOtherContent(context);
            client.getSoldePorteMonnaie(new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(final BigDecimal solde) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the "-" placeholder with the formatted wallet balance once
                            // the callback delivers it.
                            PorteMonnaieLine.this.valueTv.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                        }
                    });
                }
            });
        }
    }
}
