/*
 * Popup listing the test ticket kinds supplied by the subclass in a ListView, with the adapter
 * recording which kinds are checked and which model each one uses. On print, the favourite printer
 * is looked up and the subclass queues the checked tickets for the current document; the printer
 * manager then prints them. A toast reports a missing printer or an empty queue. Empty order, sale
 * and avoir objects are created at start for subclasses to print from.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Print test: the user checks the kinds of tickets, the model and the number of copies; they are
 * printed on the favourite printer from the current document, or from empty test documents.
 */
public abstract class TestImpressionPopupActivity extends RCPopupActivity {

    /**
     * A kind of ticket that can be tested, and the ticket models offered for it.
     */
    public static class WrapperTest {
        private final String libelle;
        /**
         * Kept untyped; this class only stores and returns it.
         */
        private final Class wrapperClass;
        private final List<LMBImpressionTicketModele> modeles;

        public WrapperTest(String libelle, Class wrapperClass) {
            this(libelle, wrapperClass, new ArrayList<>());
        }

        public WrapperTest(String libelle, Class wrapperClass, List<LMBImpressionTicketModele> modeles) {
            this.libelle = libelle;
            this.wrapperClass = wrapperClass;
            // A null list becomes an empty one, so getModeles never returns null and the adapter
            // can call isEmpty on it.
            this.modeles = modeles != null ? modeles : new ArrayList<>();
        }

        public String getLibelle() {
            return libelle;
        }

        public Class getWrapperClass() {
            return wrapperClass;
        }

        public List<LMBImpressionTicketModele> getModeles() {
            return modeles;
        }
    }

    /**
     * Offers 1 to 5 copies, with 1 shown first; reading the chosen value is left to subclasses.
     */
    protected Spinner spinnerQuantite;
    protected TestImpressionAdapter testImpresstionAdapter;
    protected LMBCommande commandeTest;
    protected LMBVente venteTest;
    protected LMBClientAvoir avoirTest;

    protected abstract List<WrapperTest> getListTestsImpression();

    protected abstract boolean generateAndQueueWrappersSelected(LMBAbstractPrinter printer, fr.zalritia.core.model.document.LMDocument doc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_test_impression);
        // Blank test documents made for each popup and available to subclasses.
        commandeTest = ModelBridge.getInstance().newCommande();
        venteTest = ModelBridge.getInstance().newVente();
        avoirTest = new LMBClientAvoir();
        spinnerQuantite = findViewById(R.id.test_impression_quantite);
        spinnerQuantite.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Arrays.asList(1, 2, 3, 4, 5)));
        testImpresstionAdapter = new TestImpressionAdapter(getListTestsImpression());
        ((ListView) findViewById(R.id.test_impression_list)).setAdapter(testImpresstionAdapter);
        findViewById(R.id.test_impression_close).setOnClickListener(v -> finish());
        findViewById(R.id.test_impression_imprimer).setOnClickListener(v -> imprimer());
    }

    private void imprimer() {
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer == null) {
            RCToast.makeText(this, getString(R.string.no_printer_added));
            return;
        }
        // The subclass returns whether it queued anything, and printing runs only then, so an
        // empty selection gives the toast instead.
        if (generateAndQueueWrappersSelected(printer, DocHolder.getInstance().getCurrentDoc())) {
            RCSinglePrinterManager.Print(printer, null);
        } else {
            RCToast.makeText(this, getString(R.string.test_impression_aucun_ticket));
        }
    }

    /**
     * One row per kind of ticket: a check box and, when it has models, the model to use.
     */
    public class TestImpressionAdapter extends BaseAdapter {
        private final List<WrapperTest> tests;
        /**
         * Checked kinds in the order they were ticked, each kind at most once.
         */
        private final List<WrapperTest> checked = new ArrayList<>();
        /**
         * Parallel to tests by index: the model chosen for each kind, which starts as its first
         * model, or null when it has none.
         */
        private final List<LMBImpressionTicketModele> modelesChoisis = new ArrayList<>();

        TestImpressionAdapter(List<WrapperTest> tests) {
            this.tests = tests;
            for (WrapperTest test : tests) {
                modelesChoisis.add(test.getModeles().isEmpty() ? null : test.getModeles().get(0));
            }
        }

        public List<WrapperTest> getCheckedTickets() {
            return checked;
        }

        public LMBImpressionTicketModele getModeleSelected(WrapperTest test) {
            // Found by indexOf, which uses identity because WrapperTest does not override equals;
            // a test not in the list gives index -1, and get then throws
            // IndexOutOfBoundsException.
            return modelesChoisis.get(tests.indexOf(test));
        }

        @Override
        public int getCount() {
            return tests.size();
        }

        @Override
        public Object getItem(int position) {
            return tests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated each time instead of reusing convertView, so the check box
            // and spinner listeners never belong to another position.
            View view = getLayoutInflater().inflate(R.layout.item_test_impression, parent, false);
            final WrapperTest test = tests.get(position);
            CheckBox check = view.findViewById(R.id.test_impression_check);
            ((TextView) view.findViewById(R.id.test_impression_lib)).setText(test.getLibelle());
            // Set before the listener is attached, so restoring the state does not fire it.
            check.setChecked(checked.contains(test));
            check.setOnCheckedChangeListener((b, isChecked) -> {
                if (isChecked) {
                    // Guards against adding a kind twice.
                    if (!checked.contains(test)) checked.add(test);
                } else {
                    checked.remove(test);
                }
            });
            Spinner spinnerModele = view.findViewById(R.id.test_impression_modele);
            // The model spinner appears only with two or more models; with one model it is used
            // without asking, and with none the chosen model stays null.
            if (test.getModeles().size() > 1) {
                spinnerModele.setAdapter(new ArrayAdapter<>(TestImpressionPopupActivity.this, android.R.layout.simple_spinner_dropdown_item, test.getModeles()));
                // Restores the model kept for this row; for example, index 1 after the user picked
                // the second model earlier.
                spinnerModele.setSelection(test.getModeles().indexOf(modelesChoisis.get(position)));
                spinnerModele.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> a, View v, int i, long l) {
                        // Stored by row position, matching the index layout of modelesChoisis.
                        modelesChoisis.set(position, test.getModeles().get(i));
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> a) {
                    }
                });
            } else {
                spinnerModele.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
