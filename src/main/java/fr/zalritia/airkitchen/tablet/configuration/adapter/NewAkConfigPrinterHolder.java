/*
 * Binds one printer line of the configuration, then appends to its details the labels of the
 * active preparation zones that point to this printer, giving "<details> - Zone A, Zone B". The
 * zones are read again on every bind.
 */
package fr.zalritia.airkitchen.tablet.configuration.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.printer.PrinterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer row of the restaurant configuration: besides the printer, it names the preparation
 * zones whose tickets it prints.
 */
public class NewAkConfigPrinterHolder extends ConfigPrinterHolder {

    public NewAkConfigPrinterHolder(Activity activity, ViewGroup parent) {
        super(activity, parent, R.layout.configuration_printer_line);
    }

    @Override
    public void bind(PrinterModel model, PrinterAdapter.dataSetChangedListener listener) {
        // The parent bind fills txtDetails first; the zone labels are added after its text.
        super.bind(model, listener);
        List<String> zones = new ArrayList<>();
        for (AKPreparationZone zone : UIFront.getListOf(AKPreparationZone.class)) {
            String uuids = zone.getUuidImprimantes();
            // A zone keeps its printers as one text of UUIDs, so a contains test finds this
            // printer's UUID anywhere in that text. Inactive zones, and zones whose text is null,
            // are skipped.
            if (zone.isActive() && uuids != null && uuids.contains(model.getUUID())) {
                zones.add(zone.getLib());
            }
        }
        // When no zone matches, the details stay exactly as the parent set them, without a
        // trailing separator.
        if (!zones.isEmpty()) {
            txtDetails.setText(txtDetails.getText() + " - " + String.join(", ", zones));
        }
    }
}
