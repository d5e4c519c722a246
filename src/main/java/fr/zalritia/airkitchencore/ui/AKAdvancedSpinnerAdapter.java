/*
 * Supplies this module's own layout and text view resource ids to the generic advanced spinner
 * adapter. Its only extra state is a flag that is fixed at construction and picks between two base
 * layouts. The three-argument constructor sets the flag to true, and the two shorter constructors
 * leave it false.
 */
package fr.zalritia.airkitchencore.ui;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;

import java.util.List;

public class AKAdvancedSpinnerAdapter<T> extends LMBAdvancedSpinnerAdapter<T> {

    private boolean isFonce;

    public AKAdvancedSpinnerAdapter(List<T> elements) {
        super(elements);
    }

    public AKAdvancedSpinnerAdapter(String prompt, List<T> elements) {
        super(prompt, elements);
    }

    public AKAdvancedSpinnerAdapter(String prompt, String customNoChoice, List<T> elements) {
        this(prompt, customNoChoice, elements, true);
    }

    public AKAdvancedSpinnerAdapter(String prompt, String customNoChoice, List<T> elements, boolean isFonce) {
        super(prompt, customNoChoice, elements);
        this.isFonce = isFonce;
    }

    @Override
    protected int getBaseLayoutId() {
        // Only the closed spinner view depends on the flag; the dropdown rows use one layout in
        // every case.
        if(isFonce){
            return R.layout.ak_spinner_base_fonce;
        } else {
            return R.layout.ak_spinner_base_clair;
        }
    }

    @Override
    protected int getBaseLayoutTextViewId() {
        return R.id.ak_spinner_base_text;
    }

    @Override
    protected int getDropDownLayoutId() {
        return R.layout.ak_spinner_dropdown;
    }

    @Override
    protected int getDropDownLayoutTextViewId() {
        return R.id.ak_spinner_dropdown_text;
    }

}
