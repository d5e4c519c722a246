/*
 * Keeps a period with `from` at a midnight and `to` as the midnight after the last shown day, so
 * the end is exclusive and the display shows `to` minus one day. Choosing a type, confirming the
 * reference, picking a date or a refresh all run search. search launches a HistoQueryManager for
 * that type, document, period and reference, then stores the rows and writes the totals. The
 * adapter draws from `lines` and shows actions only under the selected row. A pending defaultVente
 * selects its row once, on the first load that returns it.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * History of the documents of one type (sales or orders): by tickets, articles, payments or VAT,
 * between two dates (today by default), filtered by reference; the totals of the period under the
 * list; a tap on a line shows its actions.
 */
public abstract class HistoriqueFragment extends LMBRefreshFragments {

    protected final LMDocument currentDocument;
    protected final boolean flagPlusEvent;
    protected final OnDataRefresh onHistoDocActionListener;
    private Spinner spinnerType;
    private TextView txtDu, txtAu, txtTotaux;
    private EditText edtRef;
    private ListView listView;
    private Date from, to;
    private List<HistoLine> lines = new ArrayList<>();
    /**
     * The selected row's position, or -1 when none is selected.
     */
    private int selected = -1;
    /**
     * -1 means no sale is waiting to be selected; it is cleared after the first load.
     */
    private long defaultVente = -1;

    public HistoriqueFragment(Activity activity, ViewGroup container, LMDocument currentDocument, OnDataRefresh onDataRefresh) {
        this(activity, container, currentDocument, false, onDataRefresh);
    }

    public HistoriqueFragment(Activity activity, ViewGroup container, LMDocument currentDocument, boolean flagPlusEvent, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        this.currentDocument = currentDocument;
        this.flagPlusEvent = flagPlusEvent;
        this.onHistoDocActionListener = onDataRefresh;
        // For example, opened at 14:32 on the 10th, `from` is the 10th at 00:00:00 and `to` is the
        // 11th at 00:00:00, which covers the whole of today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        from = cal.getTime();
        cal.add(Calendar.DATE, 1);
        to = cal.getTime();
    }

    /**
     * Actions of the line shown (return, duplicate...).
     */
    protected abstract void initLineClickListeners(View v, HistoLine histoLine);

    /**
     * The sale to show first (e.g. found by its barcode).
     */
    public void setDefaultVente(long idVente) {
        this.defaultVente = idVente;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_historique, container, false);
        spinnerType = view.findViewById(R.id.histo_spinner_type);
        txtDu = view.findViewById(R.id.histo_txt_du);
        txtAu = view.findViewById(R.id.histo_txt_au);
        edtRef = view.findViewById(R.id.histo_edt_ref);
        txtTotaux = view.findViewById(R.id.histo_txt_totaux);
        listView = view.findViewById(R.id.histo_liste);
        List<HistoQueryManager.SearchType> types = new ArrayList<>();
        // The first type depends on whether the current document is an order.
        types.add(currentDocument.isCommande() ? HistoQueryManager.SearchType.COMMANDES : HistoQueryManager.SearchType.TICKETS);
        types.add(HistoQueryManager.SearchType.ARTICLES);
        types.add(HistoQueryManager.SearchType.REGLEMENTS);
        types.add(HistoQueryManager.SearchType.TVA);
        List<String> libs = new ArrayList<>();
        // The labels follow the order of `types`, so a spinner position indexes `types` directly.
        for (HistoQueryManager.SearchType type : types) libs.add(type.getName(getActivity()));
        spinnerType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, libs));
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                search(types.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        txtDu.setOnClickListener(v -> pickDate(true));
        txtAu.setOnClickListener(v -> pickDate(false));
        edtRef.setOnEditorActionListener((v, actionId, event) -> {
            // Confirming the reference from the keyboard reruns the current search. Returning true
            // consumes the action.
            search(types.get(spinnerType.getSelectedItemPosition()));
            return true;
        });
        listView.setAdapter(new HistoAdapter());
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Tapping the selected row again deselects it; the redraw makes sure only one row
            // shows its actions.
            selected = selected == position ? -1 : position;
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        });
        refreshDates();
        return view;
    }

    private void refreshDates() {
        txtDu.setText(LMBDateFormatters.getDateFormatter().format(from));
        Calendar cal = Calendar.getInstance();
        cal.setTime(to);
        // Shows the last included day: an exclusive `to` of the 11th is displayed as the 10th.
        cal.add(Calendar.DATE, -1);
        txtAu.setText(LMBDateFormatters.getDateFormatter().format(cal.getTime()));
    }

    private void pickDate(final boolean debut) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(debut ? from : to);
        // The picker opens on the displayed end day, not on the stored exclusive bound.
        if (!debut) cal.add(Calendar.DATE, -1);
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            Calendar choisie = Calendar.getInstance();
            choisie.set(year, month, day, 0, 0, 0);
            if (debut) {
                from = choisie.getTime();
            } else {
                // The chosen end day is stored as the next midnight, so picking the 10th sets `to`
                // to the 11th at 00:00 and the 10th is included.
                choisie.add(Calendar.DATE, 1);
                to = choisie.getTime();
            }
            refreshDates();
            refresh();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        // Before initView the spinner does not exist and there is nothing to search.
        if (spinnerType != null && spinnerType.getSelectedItemPosition() >= 0) {
            spinnerType.setSelection(spinnerType.getSelectedItemPosition());
            search(currentSearchType());
        }
    }

    private HistoQueryManager.SearchType currentSearchType() {
        // The type is found by comparing labels with every known type. TICKETS is the fallback
        // when nothing matches.
        String lib = (String) spinnerType.getSelectedItem();
        for (HistoQueryManager.SearchType type : HistoQueryManager.SearchType.values()) {
            if (type.getName(getActivity()).equals(lib)) return type;
        }
        return HistoQueryManager.SearchType.TICKETS;
    }

    private void search(HistoQueryManager.SearchType type) {
        // The selection is cleared because positions refer to the previous list.
        selected = -1;
        String ref = edtRef.getText().toString().trim();
        new HistoQueryManager(getActivity(), type, currentDocument, from, to, ref, -1, new HistoQueryManager.OnQueryManagerListener() {
            @Override
            public void onListLoaded(List<HistoLine> result) {
                // A null result is treated as an empty list.
                lines = result != null ? result : new ArrayList<>();
                if (defaultVente > 0) {
                    for (int i = 0; i < lines.size(); i++) {
                        // If several rows match, the last one wins. The pending sale is then
                        // cleared so later searches keep their own selection.
                        if (lines.get(i).idDoc == defaultVente) selected = i;
                    }
                    defaultVente = -1;
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResumeLoaded(List<Pair<String, BigDecimal>> totaux) {
                StringBuilder texte = new StringBuilder();
                for (Pair<String, BigDecimal> total : totaux) {
                    // Totals sit on one line, three spaces apart.
                    if (texte.length() > 0) texte.append("   ");
                    // Some labels already end with their colon ("Montant TTC :"), payment modes' don't.
                    texte.append(total.first).append(total.first.endsWith(":") ? " " : " : ").append(LMBPriceDisplay.getDisplayablePriceWithDevise(total.second));
                }
                txtTotaux.setText(texte.toString());
            }
        }).execute();
    }

    private class HistoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call: columns are appended below, so reusing
            // convertView would stack them onto the old ones.
            View view = getLayoutInflater().inflate(R.layout.histo_line, parent, false);
            HistoLine line = lines.get(position);
            LinearLayout colonnes = view.findViewById(R.id.histo_line_colonnes);
            for (String colonne : line.colonnes) {
                TextView txt = new TextView(getActivity());
                // A zero width with weight 1 gives all four or five columns the same share of the
                // row.
                txt.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                txt.setText(colonne);
                colonnes.addView(txt);
            }
            ((TextView) view.findViewById(R.id.histo_line_date)).setText(line.getDate());
            View actions = view.findViewById(R.id.histo_line_actions);
            // Actions appear only under the selected row, only when it has a document, and never
            // for VAT rows.
            if (position == selected && line.doc != null && line.searchType != HistoQueryManager.SearchType.TVA) {
                actions.setVisibility(View.VISIBLE);
                initLineClickListeners(actions, line);
            } else {
                actions.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
