/*
 * Builds the category form in code instead of an XML layout: a vertical LinearLayout with a title,
 * the name field, the parent spinner, hidden order and zone rows, and a button bar. initContent
 * assigns the protected fields that the base class and subclasses use. initDisplayedDatas fills
 * them, checkDatas requires a non-blank name, and saveDatas stores the trimmed name after the base
 * has stored the parent. The parent spinner keeps the category objects as items and shows an
 * indented label for each.
 */
package fr.zalritia.commons.popup;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.DisplayUtils;

/**
 * Category popup of the tablet (also used on the phone): name, parent category, and, hidden
 * until a subclass shows them, the preparation order (spinner_ordre_service_gestion_famille /
 * txt_ordre_service_gestion_famille) and preparation zone (spinner_zone_preparation_gestion_famille
 * / txt_zone_preparation_gestion_famille) fields.
 */
public class PopupTabletManageCategArticle extends PopupManageCategArticle {

    protected EditText editLib;
    protected TextView txtTitre;
    protected Button btnValider, btnSupprimer, btnAnnuler;

    public PopupTabletManageCategArticle() {
        super();
    }

    public PopupTabletManageCategArticle(LMBCategArticle categArticle) {
        super(categArticle);
    }

    @Override
    protected void initContent() {
        // 10 dp in pixels is the base spacing unit: the root padding is twice that and the minimum
        // width is 420 dp.
        int pad = DisplayUtils.convertDpToPixelInt(10, context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
        root.setMinimumWidth(DisplayUtils.convertDpToPixelInt(420, context));

        txtTitre = new TextView(context);
        txtTitre.setTextSize(20);
        // In creation the title is the category label alone; in edition " : " and the current name
        // are appended.
        txtTitre.setText(CommonsCore.getResourceString(context, R.string.category) + (creation ? "" : " : " + categArticle.getLibelle()));
        root.addView(txtTitre);

        editLib = new EditText(context);
        editLib.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editLib.setSingleLine(true);
        // fullWidth(pad) gives every row the full width and a 10 dp top gap.
        root.addView(editLib, fullWidth(pad));

        TextView labelParent = new TextView(context);
        labelParent.setText(CommonsCore.getResourceString(context, R.string.categorie_parente));
        root.addView(labelParent, fullWidth(pad));
        spinnerCategParent = new Spinner(context);
        // Assigned here so that the base initDisplayedDatas can fill it; a zero top margin keeps
        // it right under its label.
        root.addView(spinnerCategParent, fullWidth(0));

        // The hidden rows get fixed ids, so a subclass can find them in mainLayout and make them
        // visible.
        root.addView(hiddenLabel(R.id.txt_ordre_service_gestion_famille, R.string.ordre_de_service), fullWidth(pad));
        root.addView(hiddenSpinner(R.id.spinner_ordre_service_gestion_famille), fullWidth(pad));
        root.addView(hiddenLabel(R.id.txt_zone_preparation_gestion_famille, R.string.zone_de_preparation), fullWidth(pad));
        root.addView(hiddenSpinner(R.id.spinner_zone_preparation_gestion_famille), fullWidth(pad));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnAnnuler = new Button(context);
        btnAnnuler.setText(CommonsCore.getResourceString(context, R.string.annuler));
        btnAnnuler.setOnClickListener(v -> dismiss());
        btnSupprimer = new Button(context);
        btnSupprimer.setText(CommonsCore.getResourceString(context, R.string.delete));
        btnSupprimer.setOnClickListener(v -> delete());
        btnValider = new Button(context);
        btnValider.setText(CommonsCore.getResourceString(context, R.string.enregistrer));
        btnValider.setOnClickListener(v -> save());
        // Cancel and Save share the remaining width equally (weight 1 each), while Delete wraps
        // its text between them.
        buttons.addView(btnAnnuler, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(btnSupprimer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons.addView(btnValider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, fullWidth(pad));
        // Assigned last; show() passes it to createDialog.
        mainLayout = root;
    }

    private LinearLayout.LayoutParams fullWidth(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    private TextView hiddenLabel(int id, int text) {
        TextView label = new TextView(context);
        label.setId(id);
        label.setText(CommonsCore.getResourceString(context, text));
        label.setVisibility(View.GONE);
        return label;
    }

    private Spinner hiddenSpinner(int id) {
        Spinner spinner = new Spinner(context);
        spinner.setId(id);
        spinner.setVisibility(View.GONE);
        return spinner;
    }

    @Override
    protected Dialog createDialog(View content) {
        return DialogUtils.createAndShow(activity, content, true, true);
    }

    @Override
    protected void initDisplayedDatas() {
        // The base fills the parent spinner first; the name field is then filled, and left empty
        // in creation.
        super.initDisplayedDatas();
        editLib.setText(creation ? "" : categArticle.getLibelle());
        // Delete is hidden unless canDelete() holds.
        btnSupprimer.setVisibility(canDelete() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected SpinnerAdapter createParentAdapter(List<Object> parents) {
        // Labels are built once in the same order as parents, so a spinner position indexes both
        // lists.
        List<String> libs = new ArrayList<>();
        for (Object p : parents) {
            libs.add(p instanceof LMBCategArticle ? indent((LMBCategArticle) p) : String.valueOf(p));
        }
        // The adapter holds the original objects, so getSelectedItem returns the LMBCategArticle
        // that saveDatas needs. getView and getDropDownView only replace the displayed text with
        // the matching label.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, new ArrayList<>(parents)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) ((TextView) v).setText(libs.get(position));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (v instanceof TextView) ((TextView) v).setText(libs.get(position));
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private String indent(LMBCategArticle categ) {
        StringBuilder sb = new StringBuilder();
        // Three spaces per depth level: depth 2 gives six spaces before the name, and a negative
        // depth gives none.
        for (int i = 0; i < Math.max(0, categ.getProfondeur()); i++) sb.append("   ");
        return sb.append(categ.getLibelle()).toString();
    }

    @Override
    protected boolean checkDatas() {
        // An empty or whitespace-only name puts an error on the field and keeps the popup open.
        if (editLib.getText().toString().trim().isEmpty()) {
            editLib.setError(CommonsCore.getResourceString(context, R.string.champ_obligatoire));
            return false;
        }
        return true;
    }

    @Override
    protected void saveDatas() {
        super.saveDatas();
        // Stored trimmed, so "  Drinks " is saved as "Drinks".
        categArticle.setLibelle(editLib.getText().toString().trim());
    }
}
