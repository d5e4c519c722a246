/*
 * Extends the shared test menu with app-specific maintenance entries: opening older tests or the
 * company-info layout, switching the licence tier, a mock window for the v2 connector, and a bulk
 * print of preparation tickets. Each entry is a TestMenuComponant pairing a label, a category and
 * a click handler, appended after the base class's own entries. The translation test is also
 * widened to four extra tables.
 */
package fr.zalritia.airkitchen.tablet.maintenance;

import android.content.Intent;
import android.view.View;

import fr.zalritia.airkitchen.tablet.test.TestActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.akFactory.ak_mock_message.AKMockConnecteurV2Window;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.wrappers.AKBonPreparationWrapper;
import fr.zalritia.commons.activities.informations.InformationsEntrepriseActivity;
import fr.zalritia.commons.maintenance.TestMenuActivity;
import fr.zalritia.commons.maintenance.TestTraduction;
import fr.zalritia.commons.process.MultiPrintingProcess;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AkTestMenu extends TestMenuActivity {

    private View.OnClickListener goToOlder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), TestActivity.class));
        }
    };

    /**
     * Sets the licence on the shared RoverCashLicense instance, then closes the menu; passerEnPlus
     * below does the same for the plus tier.
     */
    private View.OnClickListener passerEnStandard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoverCashLicense.getInstance().setCurrentLicense(RoverCashLicense.Licences.rc_standard);
            finish();
        }
    };

    private View.OnClickListener passerEnPlus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoverCashLicense.getInstance().setCurrentLicense(RoverCashLicense.Licences.rc_plus);
            finish();
        }
    };

    private View.OnClickListener infosEntreprise = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), InformationsEntrepriseActivity.class));
        }
    };

    private View.OnClickListener printBons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the current document is an AKCommande; any other type makes this cast throw
            // ClassCastException, and a null document makes the next line throw.
            AKCommande commande = (AKCommande) AKDocHolder.getInstance().getCurrentDoc();
            LMBBonPreparation bon = commande.generateFullBDP();

            List<MultiPrintingLine> linesToPrint = new ArrayList<>();
            AKBonPreparationWrapper bonWrapper = new AKBonPreparationWrapper(bon, false);

            // Queues four copies per paired printer, all sharing one wrapper: with 2 printers, 8
            // lines go to MultiPrintingProcess. With no paired printers the list stays empty.
            for(int i=0; i<4; i++) {
                for (LMBAbstractPrinter printer : LMBPrinterUtils.getPairedPrinterDevices()) {
                    linesToPrint.add(new MultiPrintingLine(printer, bonWrapper, ""));
                }
            }

            // Each line's outcome is only logged, with the printer's display name.
            MultiPrintingProcess.start(linesToPrint, new MultiPrintingProcess.MultiPrintingListener() {
                @Override
                public void onFail(MultiPrintingLine line, String errorMessage) {
                    Log_Dev.general.i(AkTestMenu.class, "onFail", line.printer.getDisplayableName());
                }

                @Override
                public void onSuccess(MultiPrintingLine line) {
                    Log_Dev.general.i(AkTestMenu.class, "onSuccess", line.printer.getDisplayableName());
                }
            });
        }
    };

    @Override
    protected List<TestMenuComponant> getMenuComponantsList() {
        // Starts from the base list and appends to it, so the base entries come first, followed by
        // these six in this order.
        List<TestMenuComponant> menuComponantsList = super.getMenuComponantsList();

        menuComponantsList.add(new TestMenuComponant("OLDER Tests", Type.AUTRE, goToOlder));
        menuComponantsList.add(new TestMenuComponant("Passer en Standard", Type.GESTION, passerEnStandard));
        menuComponantsList.add(new TestMenuComponant("Passer en Plus", Type.GESTION, passerEnPlus));
        menuComponantsList.add(new TestMenuComponant("Layout infos entreprises", Type.DEV, infosEntreprise));
        // The mock window, built with this activity, is registered as the handler of its own entry
        // instead of one of the listener fields.
        menuComponantsList.add(new TestMenuComponant("Syst\u00e8me de mock pour le connecteur v2", Type.GESTION, new AKMockConnecteurV2Window(this)));
        menuComponantsList.add(new TestMenuComponant("Bon fabrication", Type.DEV, printBons));

        return menuComponantsList;
    }

    @Override
    protected TestTraduction getTestTraduction(String pCode_langue) {
        // The anonymous subclass keeps the base tables and appends four more, so the translation
        // test for the given language code also covers them.
        return new TestTraduction(this, pCode_langue) {
            @Override
            protected String[] getTables() {
                return ArrayUtils.addAll(super.getTables(),
                        "caracs",
                        "catalogue_categories",
                        "tables_salles",
                        "preparations_zones");
            }
        };
    }
}
