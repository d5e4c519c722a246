/*
 * Home screen of the tablet app. When its content is built, it posts R.string.welcome to
 * LMBDisplayerManager, inflates the home layout and fills a container with option tiles. Tiles
 * exist for commande à emporter, commande à livrer, a new counter vente and table placement, and
 * each is added only when its AKActionAccess right or AKVariablesInstances setting is on. Each
 * tile pairs a drawable, a label and a logging click listener held in a final field. On every
 * resume the current AK document is cleared and the tiles are rebuilt. Back asks to disconnect,
 * and finish() does nothing.
 */
package fr.zalritia.airkitchen.tablet.accueil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.commandes.CommandeActivity;
import fr.zalritia.airkitchen.tablet.tables.SalleEditionActivity;
import fr.zalritia.airkitchen.tablet.tables.TabletTableActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.commons.afficheur.Afficheur;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.LMBDisplayerManager;

import java.util.ArrayList;
import java.util.List;

public class AccueilActivity extends AKTabletActivity {
    /**
     * Container the tiles are inflated into, set once in initContent and rebuilt by
     * initLayoutOptions.
     */
    private LinearLayout layoutOptions;

    /**
     * Boolean intent extra read in onNewIntent; when it is true, the end-of-sale display is shown.
     */
    public static final String KEY_VENTE_ANNULEE = "isVenteAnnulle";

    /**
     * Chargement de la vue
     */
    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        LMBDisplayerManager.getInstance().post(CommonsCore.getResourceString(this, R.string.welcome));
        // The layout is inflated with attachToRoot false, so attaching the returned root is left
        // to the caller.
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.activity_ak_accueil, parent, false);
        initContent(rootView);
        return rootView;
    }

    private void initContent(ConstraintLayout rootView) {
        layoutOptions = rootView.findViewById(R.id.layout_options_accueil);
        showPitGetSolde();
        showAppIcon();

        initLayoutOptions();
    }

    /**
     * This runs both when the content is built and on every resume. removeAllViews makes each call
     * a full rebuild, so the tiles never appear twice and always reflect the current rights and
     * settings.
     */
    private void initLayoutOptions() {
        List<ObjetOptionAccueil> listeOptions = initListOptions();
        layoutOptions.removeAllViews();
        for (ObjetOptionAccueil option : listeOptions) {
            View view = getLayoutInflater().inflate(R.layout.element_option_accueil, layoutOptions, false);
            ImageView imgOption = view.findViewById(R.id.img_option_accueil);
            TextView txtOption = view.findViewById(R.id.txt_option_accueil_libelle);
            imgOption.setImageDrawable(ContextCompat.getDrawable(this, option.getIdImage()));
            txtOption.setText(option.getTxtSousTitre());
            view.setOnClickListener(option.getClickListener());
            layoutOptions.addView(view);
        }
    }

    /**
     * Tiles are added in a fixed order and each is independent. For example, with
     * commandeAEmporter and commandeATable allowed and both comptoir settings off, the list is à
     * emporter then placer sur la table.
     */
    private List<ObjetOptionAccueil> initListOptions() {
        List<ObjetOptionAccueil> listeOptions = new ArrayList<>();
        if (AKActionAccess.getInstance().commandeAEmporter()) {
            ObjetOptionAccueil option = new ObjetOptionAccueil(
                    R.drawable.illustration_commande_emporter,
                    CommonsCore.getResourceString(this, R.string.label_commande_a_emporter),
                    onClickCommandeEmporter);
            listeOptions.add(option);
        }
        if (AKActionAccess.getInstance().commandeALivrer()) {
            ObjetOptionAccueil option = new ObjetOptionAccueil(
                    R.drawable.illustration_commande_livrer,
                    CommonsCore.getResourceString(this, R.string.label_commande_a_livrer),
                    onClickCommandeLivree);
            listeOptions.add(option);
        }
        // One tile covers both comptoir modes; it is added if either setting is true.
        if (AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.get() || AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.get()) {
            ObjetOptionAccueil option = new ObjetOptionAccueil(
                    R.drawable.illustration_nouvelle_vente,
                    CommonsCore.getResourceString(this, R.string.new_vente),
                    onClickNewVente);
            listeOptions.add(option);
        }
        if (AKActionAccess.getInstance().commandeATable()) {
            ObjetOptionAccueil option = new ObjetOptionAccueil(
                    R.drawable.illustration_placer_table,
                    CommonsCore.getResourceString(this, R.string.placer_sur_la_table),
                    onPlacerTable);
            listeOptions.add(option);
        }
        return listeOptions;
    }

    /**
     * Listener fields are initialised at construction, before any lifecycle callback, so they are
     * non-null when initListOptions reads them. Each one is built with its own Log_User.Element.
     */
    private final View.OnClickListener onClickCommandeEmporter = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_COMMANDE_A_EMPORTER) {
        @Override
        public void onClickDone(View view) {
            // true opens the à emporter flow; the delivery listener passes false.
            CommandeActivity.open(AccueilActivity.this, true);
        }
    };

    private final View.OnClickListener onClickCommandeLivree = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_COMMANDE_A_LIVRE) {
        @Override
        public void onClickDone(View view) {
            CommandeActivity.open(AccueilActivity.this, false);
        }
    };

    private final View.OnClickListener onClickNewVente = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_NOUVELLE_VENTE){
        @Override
        public void onClickDone(View view) {
            // The type is set to vente and the current document cleared before VenteActivity
            // starts, so the sale screen starts without a carried-over document.
            AKDocHolder.getInstance().setCurrentDocType(AKDocHolder.AKDocType.vente);
            AKDocHolder.getInstance().clearCurrentDoc();

            Intent intent = new Intent(AccueilActivity.this, VenteActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener onPlacerTable = new LMOnClickListener(Log_User.Element.ACCUEIL_AK_PLACER_SUR_TABLE){
        @Override
        public void onClickDone(View view) {
            // Only salles with actif = 1 count. With none, the user is warned and, on validating,
            // a new salle is created and opened for editing instead of the table screen.
            if (UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1")).isEmpty()) {
                MessagePopupNice messagePopup = new MessagePopupNice(
                        CommonsCore.getResourceString(AccueilActivity.this, R.string.empty_tables),
                        CommonsCore.getResourceString(AccueilActivity.this, R.string.warning));
                messagePopup.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                    @Override
                    public void onValidated() {

                        Intent intent = new Intent(getActivity(), SalleEditionActivity.class);
                        Bundle bundle = new Bundle();
                        AKSalle salle = AKSalle.createNewSalle(getActivity().getString(R.string.salle));
                        // The salle is saved before getKeyValue is read, so the editor receives
                        // the stored salle's key under "salle_selected".
                        salle.save();
                        bundle.putLong("salle_selected", salle.getKeyValue());
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
                messagePopup.show(AccueilActivity.this);
            } else {
                Intent intent = new Intent(AccueilActivity.this, TabletTableActivity.class);
                startActivity(intent);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume means that coming back to home from any screen drops the AK
        // document in progress.
        AKDocHolder.getInstance().clearCurrentDoc();
        refreshVenteButtons();

        // On rafraichit les options d'accueil.
        initLayoutOptions();
        showVendeurPanier();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The value defaults to false when the extra is missing, so other new intents show
        // nothing.
        boolean from_annule = intent.getBooleanExtra(KEY_VENTE_ANNULEE, false);
        if (from_annule) {
            Afficheur.AfficherFinVente(this);
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // Back is consumed by returning true and turned into a disconnection prompt, never a plain
        // return.
        Log_User.logClick(Log_User.Element.ACCUEIL_RETOUR);
        askDeconnectionFromApp();
        return true;
    }

    /**
     * Returns true unconditionally, with no check of rights or settings.
     */
    public boolean displayBoutonsVente() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    // L'écran d'accueil ne se ferme jamais.
    @Override
    public void finish() {
    }

    /**
     * Inner, non-static holder for one tile: drawable resource id, label and click listener, read
     * only by initLayoutOptions.
     */
    private class ObjetOptionAccueil {
        private final int idImage;
        private final String txtSousTitre;
        private final View.OnClickListener clickListener;

        ObjetOptionAccueil(int idImage, String txtSousTitre, View.OnClickListener clickListener) {
            this.idImage = idImage;
            this.txtSousTitre = txtSousTitre;
            this.clickListener = clickListener;
        }

        int getIdImage() {
            return idImage;
        }

        String getTxtSousTitre() {
            return txtSousTitre;
        }

        View.OnClickListener getClickListener() {
            return clickListener;
        }
    }
}
