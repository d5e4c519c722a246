/*
 * Drives a switch from an integer column of a database object rather than from a configuration
 * variable. The switch starts checked when the column reads 1. Each flip logs the click, writes 1
 * or 0 into the model, saves it with QueryExecutor.update and then notifies the bloc.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

/**
 * A switch bound to a 0/1 column of a database row (e.g. "actif" of a price list); the row is
 * saved and sent to the back office.
 */
public class ConfigToggleColumnLine extends ConfigLine {

    private final String libelle;
    private final LMBMetaModel model;
    private final String table;
    private final String column;
    private final Log_User.Element element;

    public ConfigToggleColumnLine(String libelle, LMBMetaModel model, String table, String column, Log_User.Element element) {
        this.libelle = libelle;
        this.model = model;
        this.table = table;
        this.column = column;
        this.element = element;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_toggle, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(libelle);
        CompoundButton toggle = view.findViewById(R.id.config_line_toggle);
        // Only a value of exactly 1 shows the switch on; 0, 2 or any other value after
        // GetterUtil.getInt shows it off.
        toggle.setChecked(GetterUtil.getInt(model.getData(column)) == 1);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log_User.logClick(element, isChecked);
            model.setData(column, isChecked ? 1 : 0);
            // The row is saved before the bloc is told, so anything the bloc triggers that reads
            // the row sees the new value.
            QueryExecutor.update(model, true);
            notifyBlocChanged();
        });
        return view;
    }
}
