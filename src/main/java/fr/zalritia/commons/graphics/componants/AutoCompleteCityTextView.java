/*
 * A city field linked to a postal-code EditText. initForTextView adds a watcher that, on each
 * change of the code, reads from the villes table the city names with exactly that code, sorted by
 * name, and sets them as suggestions. A single match fills the field at once. Several matches open
 * the drop-down, but only while this field has focus.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.LMBVille;

import java.util.ArrayList;
import java.util.List;

/**
 * City field that offers the cities of the postal code typed in the postal code field (table
 * villes); with a single city it is filled at once.
 */
public class AutoCompleteCityTextView extends AutoCompleteTextView {

    public AutoCompleteCityTextView(Context context) {
        this(context, null);
    }

    public AutoCompleteCityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }

    public void initForTextView(EditText edtCp) {
        edtCp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is trimmed. A blank code gives an empty list, so the suggestions are
                // cleared.
                List<String> villes = getVilles(s.toString().trim());
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, villes));
                // With one city, the field is overwritten even if the user typed something else.
                // With no city, the text is left as it is.
                if (villes.size() == 1) {
                    setText(villes.get(0));
                } else if (villes.size() > 1 && hasFocus()) {
                    showDropDown();
                }
            }
        });
    }

    private static List<String> getVilles(String codePostal) {
        List<String> villes = new ArrayList<>();
        // No query is run for an empty code or when there is no active database; both give an
        // empty list.
        if (codePostal.isEmpty() || DatabaseMaster.getInstance().isActiveDatabaseNull()) {
            return villes;
        }
        // The code is passed as a bound parameter, and try-with-resources closes the cursor even
        // when reading fails.
        try (Cursor cursor = DatabaseMaster.getInstance().getDatabase().rawQuery(
                "SELECT " + LMBVille.LIB + " FROM " + LMBVille.SQL_TABLE + " WHERE " + LMBVille.CODE_POSTAL + " = ? ORDER BY " + LMBVille.LIB,
                new String[]{codePostal})) {
            while (cursor.moveToNext()) {
                // Column 0 is LMBVille.LIB, the only selected column.
                villes.add(cursor.getString(0));
            }
        }
        return villes;
    }
}
