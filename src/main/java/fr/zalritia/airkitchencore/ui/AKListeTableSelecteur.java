/*
 * Table picker built on the generic spinner selector. When shown for an order, it preselects that
 * order's table. On validation it either makes the chosen table current and notifies the listener,
 * or, with no table chosen, clears the table fields of a non-sale document and puts a saved sale
 * built from it into the holder. The current document is read once, at construction.
 */
package fr.zalritia.airkitchencore.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.util.TablesUtil;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

public class AKListeTableSelecteur extends ListeElementsSelecteur<AKTableObject> {

    private LMDocument document;

    public AKListeTableSelecteur(Activity context, OnElementChangeListener elementChangeListener, List<AKTableObject> tables, String prompt){
        super(context, elementChangeListener, tables, prompt);
        document = DocHolder.getInstance().getCurrentDoc();
    }

    @Override
    public View generateView() {
        View view = super.generateView();

        if(document instanceof AKCommande){
            AKCommande commande = (AKCommande) document;
            long idTable = commande.getIdTable();
            // Starts at 1 because position 0 counts as no table, as in the validate handler. The
            // first table whose key matches the order's table id is selected, and nothing is
            // selected when none matches.
            for (int i = 1; i < super.getCount(); i++){
                AKTableObject table = super.getItemAtPosition(i);
                if(table.getKeyValue() == idTable){
                    super.setSelection(i);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    protected View.OnClickListener getOnClickValidateListener() {
        return v -> {
            if(getSelectedItemPosition() > 0){
                AKTableObject table = getSelectedItem();
                TablesUtil.setCurrentTable(super.context, table);
                onElementChangeListener.onElementChange();
            } else {
                Toast.makeText(v.getContext(), R.string.aucune_table_selectionne, Toast.LENGTH_SHORT).show();
                // A document that is already a sale is left as it is. Any other document gets id
                // -1 and an empty label, is converted to a sale, and that sale is saved and
                // becomes current. The listener is not called in this branch.
                if(!(document instanceof AKVente)) {
                    document.setData("id_table", -1);
                    document.setData("lib_table", "");
                    LMBVente vente = LMBVente.createVenteFrom(document);
                    vente.doSaveOrUpdate();
                    DocHolder.getInstance().setCurrentDocument(vente);
                }
            }
        };
    }

}
