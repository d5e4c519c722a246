/*
 * Specialises SpinnerFillFieldLine to LMBPays items, passing on the country list and the
 * preselected country unchanged, and stays abstract for subclasses.
 */
package fr.zalritia.commons.graphics.view.fillField;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;

import java.util.List;

/**
 * A line choosing a country.
 */
public abstract class CountrySelectorFillFieldLine extends SpinnerFillFieldLine<LMBPays> {

    public CountrySelectorFillFieldLine(String title, LINE_STYLE style, List<LMBPays> pays, LMBPays selected, Log_User.Element element) {
        super(title, style, pays, selected, element);
    }
}
