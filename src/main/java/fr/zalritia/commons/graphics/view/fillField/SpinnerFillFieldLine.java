/*
 * Provides a form line whose field is a drop-down over a fixed list of elements. initField builds
 * the Spinner with the rounded grey adapter layout, preselects the element equal to the default
 * value, and sends every user pick to onSelectedItem, which logs it; subclasses can override that
 * and the initOtherContent hook. getValue reads the spinner once it is built and falls back to the
 * default value before that.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

/**
 * A line choosing one element of a list.
 */
public abstract class SpinnerFillFieldLine<T> extends FillFieldLine<T> {

    /**
     * Spinner positions index this same list, both in the selection listener and in setSelection.
     */
    protected final List<T> elements;
    protected Spinner spinner;

    public SpinnerFillFieldLine(String title, LINE_STYLE style, List<T> elements, T selected, Log_User.Element element) {
        super(title, style, selected, element);
        this.elements = elements;
    }

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        spinner = new Spinner(li.getContext());
        LMBAdvancedSpinnerAdapter<T> adapter = new LMBAdvancedSpinnerAdapter<>(elements);
        adapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
        spinner.setAdapter(adapter);
        // indexOf compares with equals; a default value absent from the list gives -1 and leaves
        // the spinner on its initial element.
        int index = elements.indexOf(defaultValue);
        if (index >= 0) {
            spinner.setSelection(index);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                onSelectedItem(elements.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Posting runs the hook from the view's message queue, so it runs after initField has
        // returned the spinner.
        spinner.post(this::initOtherContent);
        return spinner;
    }

    /**
     * Hook once the spinner is built.
     */
    protected void initOtherContent() {
    }

    /**
     * The user chose another element.
     */
    public void onSelectedItem(T item) {
        logSaisie(item);
    }

    public void setSelection(int position) {
        // Ignored before initField has built the spinner and for positions outside the list, e.g.
        // position 5 with three elements.
        if (spinner != null && position >= 0 && position < elements.size()) {
            spinner.setSelection(position);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        return spinner != null ? (T) spinner.getSelectedItem() : defaultValue;
    }

    /**
     * The article edition form's spinner line.
     */
    public abstract static class ArticleEdition<T> extends SpinnerFillFieldLine<T> {
        public ArticleEdition(String title, LINE_STYLE style, List<T> elements, T selected, Log_User.Element element) {
            super(title, style, elements, selected, element);
        }
    }
}
