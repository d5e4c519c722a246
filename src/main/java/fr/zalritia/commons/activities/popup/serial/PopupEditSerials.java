/*
 * A dialog that lets the user choose the serial numbers of a sale line, built entirely in code.
 * Two lists share one PopupSerialViewModel: the search adapter shows matching stock serials, and a
 * tap moves one into the selected adapter. The view model pushes the selected count through an
 * observer that refreshes the "chosen / quantity" text. Typed text and scanned barcodes both go
 * through searchFilteredSerialTerms. Validate asks the view model to accept the selection: on
 * success the dialog closes and the OnSerialsValidated callback runs; otherwise the count is shown
 * again as a toast.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineVente;

/**
 * Serial numbers of a sale line: search in the stock's serials (typed or scanned), the chosen
 * ones listed with their count against the line quantity; validation writes them on the line.
 */
public class PopupEditSerials {

    public interface ItemRemovedListener {
        void onItemRemoved(String serial);
    }

    public interface OnSerialsValidated {
        void onValidated();
    }

    /**
     * The dialog is only assigned at the end of show(), but the button lambdas read it only when
     * tapped, after it is set.
     */
    private final Activity activity;
    private final LMBDocLineVente docLine;
    private final PopupSerialViewModel viewModel;
    private OnSerialsValidated onValidated;
    private Dialog dialog;
    /**
     * Null until show() builds the view; refreshQte checks for that.
     */
    private TextView txtQte;

    /**
     * The view model is built once per popup from the line and its article, so its state lasts
     * across show() calls.
     */
    public PopupEditSerials(Activity activity, LMBDocLineVente docLine, LMBArticle article) {
        this.activity = activity;
        this.docLine = docLine;
        this.viewModel = new PopupSerialViewModel(docLine, article);
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public PopupEditSerials setOnValidated(OnSerialsValidated onValidated) {
        this.onValidated = onValidated;
        return this;
    }

    public void show() {
        // Sizes are in dp converted to pixels, e.g. 12 dp is 24 px at density 2.0.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (420 * activity.getResources().getDisplayMetrics().density));

        txtQte = new TextView(activity);
        root.addView(txtQte);
        // The observer's argument is cast to Integer, so the view model must push the selected
        // count as an Integer.
        viewModel.setQteObserver((o, arg) -> refreshQte((Integer) arg));

        LinearLayout searchLine = new LinearLayout(activity);
        searchLine.setOrientation(LinearLayout.HORIZONTAL);
        final EditText search = new EditText(activity);
        search.setSingleLine(true);
        Button scan = new Button(activity);
        scan.setText("⌷");
        searchLine.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        searchLine.addView(scan);
        root.addView(searchLine);

        RecyclerView results = new RecyclerView(activity);
        results.setLayoutManager(new LinearLayoutManager(activity));
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * activity.getResources().getDisplayMetrics().density)));

        RecyclerView selected = new RecyclerView(activity);
        selected.setLayoutManager(new LinearLayoutManager(activity));
        root.addView(selected, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * activity.getResources().getDisplayMetrics().density)));

        // Both adapters must be initialised before getSearchAdapter and getNumAdapter are read
        // below.
        viewModel.initNumAdapter(serial -> viewModel.removeSerial());
        viewModel.initSearchAdapter(serial -> {
            // A picked serial is added to the selection and then taken out of the results, so it
            // cannot be picked twice from the same search.
            viewModel.addSelectedSerial(serial);
            viewModel.removeFromSearch(serial);
        });
        results.setAdapter(viewModel.getSearchAdapter());
        selected.setAdapter(viewModel.getNumAdapter());

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText from a scan, runs a new search on the trimmed text
                // and replaces the results.
                viewModel.updateSearchSerials(viewModel.searchFilteredSerialTerms(s.toString().trim()));
            }
        });
        // The scan result comes through a callback and is moved onto the UI thread before touching
        // views.
        scan.setOnClickListener(v -> viewModel.scanBarCode(activity, v, barcode -> activity.runOnUiThread(() -> {
            List<String> found = viewModel.searchFilteredSerialTerms(barcode);
            // An exact match is selected at once; anything else is written into the search field,
            // which runs the text watcher and shows the partial matches.
            if (found.contains(barcode)) {
                viewModel.addSelectedSerial(barcode);
            } else {
                search.setText(barcode);
            }
        })));

        LinearLayout buttons = new LinearLayout(activity);
        Button annuler = new Button(activity);
        annuler.setText(CommonsCore.getResourceString(activity, R.string.annuler));
        annuler.setOnClickListener(v -> dialog.dismiss());
        Button valider = new Button(activity);
        valider.setText(CommonsCore.getResourceString(activity, R.string.valider));
        valider.setOnClickListener(v -> {
            // validate() decides whether the selection is accepted; the dialog closes before the
            // caller's callback runs.
            if (viewModel.validate()) {
                dialog.dismiss();
                if (onValidated != null) onValidated.onValidated();
            } else {
                // On refusal the toast repeats the count, e.g. "2 / 3" when only two of three
                // serials are chosen.
                RCToast.makeText(activity, viewModel.getSizeSelectedSerials() + " / " + docLine.getQuantity().intValue());
            }
        });
        buttons.addView(annuler, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(valider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        // Sets the initial count before the dialog appears, as the observer only fires on later
        // changes.
        refreshQte(viewModel.getSizeSelectedSerials());
        dialog = DialogUtils.createAndShow(activity, root, true, false);
    }

    private void refreshQte(int nb) {
        // The quantity is shown through intValue, so a quantity of 3 with one serial reads "1 /
        // 3".
        if (txtQte != null) txtQte.setText(nb + " / " + docLine.getQuantity().intValue());
    }
}
