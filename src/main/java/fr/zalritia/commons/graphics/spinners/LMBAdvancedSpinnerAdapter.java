/*
 * Adds an optional prompt row at position 0 to the list adapter. When the prompt is non-blank,
 * every position is shifted by one and that row's element is null. Its text is the prompt in the
 * closed spinner; in the drop-down it is the custom "no choice" text when one is given.
 * getPosition() converts a list index back to a spinner position.
 */
package fr.zalritia.commons.graphics.spinners;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over a list; with a prompt, a first row with no element (null) shows the
 * prompt, or the "no choice" text in the drop-down when one is given.
 */
public class LMBAdvancedSpinnerAdapter<T> extends LMBAbstractSpinnerAdapter<T> {

    protected List<T> elements;
    /** The elements (same list as elements). */
    protected List<T> items;
    /** true when the drop-down has no prompt row (row n is items.get(n)). */
    protected boolean hidePromptInList;
    /** Text of the drop-down's prompt row. */
    protected String dropdownItemUnselectLabel;
    private final String prompt;
    private final String customNoChoice;

    public LMBAdvancedSpinnerAdapter(List<T> elements) {
        this(null, null, elements);
    }

    public LMBAdvancedSpinnerAdapter(String prompt, List<T> elements) {
        this(prompt, null, elements);
    }

    public LMBAdvancedSpinnerAdapter(String prompt, String customNoChoice, List<T> elements) {
        this.prompt = prompt;
        this.customNoChoice = customNoChoice;
        // A null list becomes empty, so getCount() returns 0 or 1.
        this.elements = elements != null ? elements : new ArrayList<>();
        this.items = this.elements;
        // Computed once; prompt is final, so it stays right.
        this.hidePromptInList = !hasPrompt();
        // The custom text wins; otherwise the prompt.
        this.dropdownItemUnselectLabel = customNoChoice != null ? customNoChoice : prompt;
    }

    private boolean hasPrompt() {
        // Null, empty or whitespace-only prompts mean no prompt row.
        return StringUtils.isNotBlank(prompt);
    }

    @Override
    public int getCount() {
        // For example, 3 elements with a prompt give 4 rows.
        return elements.size() + (hasPrompt() ? 1 : 0);
    }

    /**
     * The element of that row, null for the prompt row.
     */
    @Override
    public T getItem(int position) {
        if (hasPrompt()) {
            // With a prompt, row 2 is elements.get(1).
            return position == 0 ? null : elements.get(position - 1);
        }
        return elements.get(position);
    }

    /**
     * Position of an element in the spinner (prompt row counted), -1 when absent.
     */
    public int getPosition(T element) {
        int index = elements.indexOf(element);
        // Uses equals(). For example, index 2 with a prompt gives position 3.
        return index < 0 ? -1 : index + (hasPrompt() ? 1 : 0);
    }

    public void setElements(List<T> elements) {
        this.elements = elements;
        this.items = elements;
        // Makes the spinner redraw its rows from the new list.
        notifyDataSetChanged();
    }

    /**
     * A thin line under a drop-down row, except the last one.
     */
    protected void addSeparator(android.view.ViewGroup layout, int position) {
        // The last row is getCount() - 1, prompt row included.
        if (position < getCount() - 1) {
            android.view.View separator = new android.view.View(layout.getContext());
            separator.setBackgroundColor(0xFFDDDDDD);
            layout.addView(separator, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected String getText(int position) {
        // Row 0 shows the prompt even if the displayer was replaced.
        if (hasPrompt() && position == 0) {
            return prompt;
        }
        return super.getText(position);
    }

    @Override
    public android.view.View getDropDownView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        android.view.View view = super.getDropDownView(position, convertView, parent);
        // Only the drop-down shows the custom text; the closed spinner keeps the prompt.
        if (hasPrompt() && position == 0 && customNoChoice != null) {
            android.widget.TextView text = view.findViewById(getDropDownLayoutTextViewId());
            if (text != null) {
                text.setText(customNoChoice);
            }
        }
        return view;
    }
}
