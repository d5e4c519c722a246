/*
 * Edits a characteristic in a popup, and the constructor chosen decides the mode: a usage means
 * create, an existing characteristic means edit. addAdditionalContent builds the form and, when
 * editing, fills it and locks the type spinner. onClickValidate reads the form back, creates or
 * updates the characteristic, saves and sends it, then lets the parent close as usual.
 * addAdditionalContent must have run before validation, because validation reads the views it
 * sets.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a characteristic of a usage, or edits one: label, type (the type of an existing one is
 * kept) and whether it is mandatory. A blank label is refused and the popup stays open.
 */
public class PopupCreateOrEditCarac extends MessagePopupNice {

    private LMBCaracteristique carac;
    private LMBCaracteristique.Usages usage;
    private EditText edtLib;
    private Spinner spinnerType;
    private CheckBox chkObligatoire;
    /**
     * Spinner positions follow this list's order, so a position and indexOf convert between a row
     * and its type.
     */
    private final List<LMBCaracteristique.Type> types = Arrays.asList(LMBCaracteristique.Type.values());

    public PopupCreateOrEditCarac(String title, LMBCaracteristique.Usages usage) {
        super("", title);
        this.usage = usage;
    }

    public PopupCreateOrEditCarac(String title, LMBCaracteristique carac) {
        super("", title);
        this.carac = carac;
    }

    @Override
    protected void addAdditionalContent(Context context) {
        View view = inflater.inflate(R.layout.popup_create_carac, additionalContent, false);
        edtLib = view.findViewById(R.id.popup_carac_lib);
        spinnerType = view.findViewById(R.id.popup_carac_type);
        chkObligatoire = view.findViewById(R.id.popup_carac_obligatoire);
        spinnerType.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, types));
        if (carac != null) {
            edtLib.setText(carac.getLib());
            // The stored type is shown but frozen; editing changes only the label and the
            // mandatory flag (see onClickValidate).
            spinnerType.setSelection(types.indexOf(carac.getTypeCarac()));
            spinnerType.setEnabled(false);
            chkObligatoire.setChecked(carac.isObligatoire());
        }
        additionalContent.addView(view);
    }

    @Override
    protected void onClickValidate() {
        String lib = edtLib.getText().toString().trim();
        // The label is trimmed first, so spaces alone count as blank. Returning before
        // super.onClickValidate keeps the popup open with its text as entered.
        if (StringUtils.isBlank(lib)) {
            RCToast.makeText(edtLib.getContext(), edtLib.getContext().getString(R.string.champ_obligatoire));
            return;
        }
        if (carac == null) {
            // The type is read only here, on creation, together with the usage given to the
            // constructor; in edit mode the usage field is null and is never used.
            carac = LMBCaracteristique.createCarac(usage, lib, chkObligatoire.isChecked(), types.get(spinnerType.getSelectedItemPosition()));
        } else {
            carac.setLib(lib);
            carac.setObligatoire(chkObligatoire.isChecked());
        }
        // Runs in both branches. The parent validation, which closes the popup, is reached only
        // after the save call returns.
        carac.saveAndSend();
        super.onClickValidate();
    }
}
