/*
 * Opens an edit dialog for one document line where the user can change the line's comment and,
 * only when the current document is on a table, its preparation order level. initContent wires
 * both fields into the validate listener. On validate, the new level goes through the current
 * AKCommande, then the comment is set and the row persisted. After that the caller's Runnable runs
 * and the dialog is dismissed. Off-table, initSpinner hides its row and returns null, and the
 * validate listener checks for that null before touching the preparation order.
 */
package fr.zalritia.airkitchencore.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.ui.NiveauOrdreService;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.util.List;

public class ModifMenuComponentPopup extends IPopup {

    private LMBDocLineStandard docLine;

    private Runnable onValidate;

    public ModifMenuComponentPopup(LMBDocLineStandard docLine, Runnable onValidate) {
        this.docLine = docLine;
        this.onValidate = onValidate;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.popup_modif_menu_component, null, false);

        initContent(view);

        return DialogUtils.createAlertAndShow(context, view, false, false);
    }

    private void initContent(View view) {
        setTitle(view, CommonsCore.getResourceString(view.getContext(), R.string.edit));

        Spinner spr = initSpinner(view);
        EditText edtComment = initComment(view);

        setOnValidateListener(() -> {
            if (spr != null) {
                AKCommande currentDoc = (AKCommande) AKDocHolder.getInstance().getCurrentDoc();
                // Spinner position 0 always maps to level 0 whatever its item says; any other
                // position uses the selected NiveauOrdreService's own level.
                int nouvOrdrePreparation = spr.getSelectedItemPosition() == 0 ? 0 : ((NiveauOrdreService) spr.getSelectedItem()).getNiveau();
                // Both casts assume the current document is an AKCommande and the line is an
                // LMBDocLineCdc whenever the spinner is shown.
                currentDoc.updateOrdrePreparation((LMBDocLineCdc) docLine, nouvOrdrePreparation);
            }

            // The comment must be set before updateRowInDatabase so the saved row includes it, and
            // onValidate runs only after that save.
            docLine.setComment(edtComment.getText().toString());
            docLine.updateRowInDatabase();
            onValidate.run();
            dismiss();
        });
        setOnCloseListener(() -> {
            dismiss();
        });

        View btn = view.findViewById(R.id.button);
        // The click lambdas read onValidateListener and onCloseListener when clicked, so they use
        // the listeners assigned just above.
        btn.setOnClickListener(view1 -> onValidateListener.run());
        View cross = view.findViewById(R.id.cross);
        cross.setOnClickListener(view1 -> onCloseListener.run());

    }

    private void setTitle(View view, String title){
        TextView popupTitle = view.findViewById(R.id.popup_title);
        popupTitle.setText(title.toUpperCase());
    }

    private Spinner initSpinner(View view) {
        Spinner spr = view.findViewById(R.id.spinner_ordre);

        // Off-table, the spinner's parent container is hidden as a whole and null is returned as
        // the "no order editing" signal.
        if (!AKDocHolder.getInstance().isOnTable()) {
            View prnt = (View) spr.getParent();
            prnt.setVisibility(View.GONE);
            return null;
        }

        List<NiveauOrdreService> lstNiveau = NiveauOrdreService.getCurrentLstNiveau();
        LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(lstNiveau);
        spr.setAdapter(adapter);
        int dep = lstNiveau.get(0).getNiveau();
        // The selected position is the line's order minus the first level's value, which assumes
        // levels are consecutive from the first; e.g. levels starting at 1 and order 3 select
        // position 2.
        spr.setSelection(((LMBDocLineCdc) docLine).getOrdrePreparation() - dep);
        return spr;
    }

    private EditText initComment(View view) {
        EditText edtComment = view.findViewById(R.id.edt_comment);
        edtComment.setText(docLine.getComment());
        return edtComment;
    }
}
