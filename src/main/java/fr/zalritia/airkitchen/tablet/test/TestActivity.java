/*
 * Developer test menu for the tablet: four handlers wipe every stored order, wipe every stored
 * client, edit the debug flags through a checklist popup, or open the seller history screen. The
 * layout is inflated when the base activity asks for its content. The views are looked up in
 * initContent before initListeners attaches the handlers. The screen returns null for both its
 * title and its previous activity.
 */
package fr.zalritia.airkitchen.tablet.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.historique.vendeur.HistoriqueVendeurActivity;
import fr.zalritia.airkitchencore.modele.AKClient;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;

import java.util.Iterator;
import java.util.List;

public class TestActivity extends AKTabletActivity {

    Button btnSupprimerTableVente;
    Button btnSupprimerTableClients;
    Button btnDeployerDemo;

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // Lookup must come first, since initListeners reads the button fields that initContent
        // sets.
        View content = inflater.inflate(R.layout.test_menu_layout, container, false);
        initContent(content);
        initListeners(content);
        return content;
    }

    private void initContent(View content) {
        btnSupprimerTableVente = content.findViewById(R.id.delete_table_vente);
        btnSupprimerTableClients = content.findViewById(R.id.delete_table_clients);
        btnDeployerDemo = content.findViewById(R.id.deployer_demo);
    }

    private void initListeners(View content) {
        btnSupprimerTableVente.setOnClickListener(onClickDeleteTableVente);
        btnSupprimerTableClients.setOnClickListener(onClickDeleteTableClients);
        content.findViewById(R.id.debug_holder).setOnClickListener(onClickDebugHolder);
        content.findViewById(R.id.histo_vendeur).setOnClickListener(onClickHistoVendeur);
    }

    private View.OnClickListener onClickDeleteTableVente = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loads every AKCommande row and deletes each one in turn; each result is cast to
            // LMBVente, so the select has to return sales. The toast is shown once after the loop,
            // even when nothing was found.
            for (Iterator iterator = UIFront.getListOf(new LMBSimpleSelect(AKCommande.class)).iterator(); iterator.hasNext(); ) {
                LMBVente vente = (LMBVente) iterator.next();
                QueryExecutor.delete(vente);
            }
            Toast.makeText(TestActivity.this, "Suppression Vente Ok", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onClickDeleteTableClients = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follows the same pattern for clients: every AKClient row is read, cast to LMBClient
            // and deleted one by one.
            for (Iterator iterator = UIFront.getListOf(new LMBSimpleSelect(AKClient.class)).iterator(); iterator.hasNext(); ) {
                LMBClient clients = (LMBClient) iterator.next();
                QueryExecutor.delete(clients);
            }
            Toast.makeText(TestActivity.this, "Suppression Clients Ok", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener onClickDebugHolder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each registered DebugHolder becomes one checkable row, labelled by its libelle and
            // pre-ticked from its current value.
            CheckPopupNice nice = new CheckPopupNice("Debug Holder");
            for (final DebugHolder holder : DebugHolder.holders) {
                nice.addCheckableItem(new CheckPopupNice.Checkable() {
                    @Override
                    public String getLibelle() {
                        return holder.libelle;
                    }

                    @Override
                    public boolean isChecked() {
                        return holder.get();
                    }

                    @Override
                    public Object get() {
                        // The holder itself is the payload, so the validate callback can cast it
                        // back and write the flag.
                        return holder;
                    }
                });
            }
            nice.setOnValidateListener(new CheckPopupNice.OnPopupValidatedListener() {
                @Override
                public void onChoiceDone(List<CheckPopupNice.Checkable> itemsChecked, List<CheckPopupNice.Checkable> itemsUnchecked) {
                    // On validation every listed flag is written again: ticked rows are set to
                    // true and unticked rows to false, whether or not they changed.
                    for (CheckPopupNice.Checkable checked : itemsChecked) {
                        ((DebugHolder) checked.get()).set(true);
                    }
                    for (CheckPopupNice.Checkable unchecked : itemsUnchecked) {
                        ((DebugHolder) unchecked.get()).set(false);
                    }
                }
            });
            nice.show(TestActivity.this);
        }
    };

    private View.OnClickListener onClickHistoVendeur = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HistoriqueVendeurActivity.open(TestActivity.this);
        }
    };
}
