/*
 * Shows a dialog listing an article's customisation characteristics, each row offering its values
 * in a horizontal list, and collects the picked values into the caller's DocLineCarac list. When
 * the article has no options, the list is filled with each characteristic returned by
 * AKCarac.selectOptionsPreparation, each with an empty value and "0". The inner adapter builds one
 * row per option, and each row's SelectionOptionsAdapter reports additions and removals through
 * addOption and removeOption. Those two methods edit selectedOptions in place and then refresh the
 * rows. Validating hands selectedOptions to the listener and closes the dialog; the close button
 * and outside taps only dismiss, so edits already made to the list stay in it.
 */
package fr.zalritia.airkitchen.tablet.vente.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.vente.adapter.SelectionOptionsAdapter;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DocLineCarac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PopupSelectOptions {
    private Context context;
    private List<OptionPersonnalisationVente> possibleOptions;
    private AlertDialog alertDialog;
    /**
     * Set by show and then reused by the adapter's getView, so rows can only be built after show
     * has run.
     */
    private LayoutInflater inflater;
    /**
     * The caller's own list, edited in place as values are toggled, and the same list passed to
     * the listener on validation.
     */
    private List<DocLineCarac> selectedOptions;
    private View.OnClickListener onValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onOptionsSelected(selectedOptions);
            alertDialog.dismiss();
        }
    };

    /**
     * Must be set before the validate button is pressed, because onValidate calls it without
     * checking for null.
     */
    private OnOptionSelectedListener listener;

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public PopupSelectOptions(Context context, LMBArticle article, List<DocLineCarac> selectedOptions) {
        this.context = context;
        this.possibleOptions = article.getLstOptions();
        this.selectedOptions = selectedOptions;

        // Fallback when the article defines no options: the list returned by getLstOptions is
        // filled in place rather than replaced.
        if (possibleOptions.isEmpty()) {
            initPossibleOptForEmptyList();
        }
    }

    private void initPossibleOptForEmptyList() {
        // Each characteristic becomes an option with an empty value and "0"; if none are returned,
        // the list stays empty and the dialog shows no rows.
        List<? extends LMBCaracteristique> possibleCaraces = AKCarac.selectOptionsPreparation();
        for (LMBCaracteristique carac : possibleCaraces) {
            possibleOptions.add(new OptionPersonnalisationVente(carac, "", "0"));
        }
    }


    public void show() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.select_pref_items_activity, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        // The four zero spacings remove the dialog's default padding around the inflated layout.
        alertDialog.setView(parentLayout, 0, 0, 0, 0);

        View btnRetour = parentLayout.findViewById(R.id.cross);
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        View btnValider = parentLayout.findViewById(R.id.preference_btn_valider);
        btnValider.setOnClickListener(onValidate);

        ListView listView = parentLayout.findViewById(R.id.preference_list);

        VenteOptionsAdapter adapter = new VenteOptionsAdapter(possibleOptions);
        listView.setAdapter(adapter);

        // Cancelling or tapping outside dismisses without calling the listener.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    /**
     * Characteristics are matched by their exact label.
     */
    private void addOption(AKCarac carac, String option) {
        // Adds the value to the first entry with the same label, otherwise creates a new entry.
        // Example: with one entry A holding [x], adding y to A gives A [x, y], while adding z to B
        // appends a second entry, B [z].
        for (DocLineCarac docLineCarac : selectedOptions) {
            if (docLineCarac.getLib().equals(carac.getLib())) {
                docLineCarac.addValue(option);
                return;
            }
        }
        // Wrapping in a LinkedList gives a resizable list, since Arrays.asList alone returns a
        // fixed-size one.
        selectedOptions.add(new DocLineCarac(carac, new LinkedList<>(Arrays.asList(option))));
    }

    private void removeOption(AKCarac carac, String option) {
        // Removes the value from the first entry with the same label and drops that entry once its
        // last value is gone, so no empty characteristic is kept. The loop stops right after this
        // because the list was changed while being iterated.
        for (DocLineCarac docLineCarac : selectedOptions) {
            if (docLineCarac.getLib().equals(carac.getLib())) {
                docLineCarac.removeValue(option);
                if (docLineCarac.getValues().isEmpty()) {
                    selectedOptions.remove(docLineCarac);
                }
                break;
            }
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionsSelected(List<DocLineCarac> docLineCaracs);
    }

    /**
     * Builds one row per OptionPersonnalisationVente; getItem and getItemId return fixed values,
     * so rows are known by position only.
     */
    private class VenteOptionsAdapter extends BaseAdapter {

        private List<OptionPersonnalisationVente> ventesCaracs;

        private VenteOptionsAdapter(List<OptionPersonnalisationVente> ventesCaracs) {
            this.ventesCaracs = ventesCaracs;
        }

        @Override
        public int getCount() {
            return ventesCaracs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vente_options_adapter_item, null, false);
            }

            // The characteristic is fetched again through UIFront on every getView call, using the
            // key of the option's characteristic, and that fetched AKCarac supplies the label and
            // the values.
            final AKCarac carac = (AKCarac) UIFront.getById(new LMBSimpleSelectById(AKCarac.class, ventesCaracs.get(position).getCarac().getKeyValue()));

            TextView tvTitle = convertView.findViewById(R.id.carac_item_lib);
            tvTitle.setText(carac.getLib());

            RecyclerView rv = convertView.findViewById(R.id.carac_item_recycler_view);
            rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Starts empty, so a characteristic with no selection shows nothing selected; if
            // several entries share the label, the last one wins because the loop does not stop
            // early.
            List<String> selectedOptionForThisCarac = new ArrayList<>();
            for (DocLineCarac selected : selectedOptions) {
                if (selected.getLib().equals(carac.getLib())) {
                    selectedOptionForThisCarac = selected.getValues();
                }
            }
            SelectionOptionsAdapter optionsAdapter = new SelectionOptionsAdapter(context, carac, selectedOptionForThisCarac);
            optionsAdapter.setOnListOptionUpdatedListener(new SelectionOptionsAdapter.OnOptionsUpdated() {
                @Override
                public void addValue(String caracValue) {
                    addOption(carac, caracValue);
                    // notifyDataSetChanged makes the ListView call getView again, so every row's
                    // selection is rebuilt from the updated selectedOptions.
                    notifyDataSetChanged();
                }

                @Override
                public void removeValue(String caracValue) {
                    removeOption(carac, caracValue);
                    notifyDataSetChanged();
                }
            });

            rv.setAdapter(optionsAdapter);
            return convertView;
        }
    }
}
