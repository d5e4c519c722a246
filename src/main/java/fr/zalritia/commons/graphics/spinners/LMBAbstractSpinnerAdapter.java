/*
 * Base spinner adapter for subclasses that supply getCount() and getItem(). Each row is turned
 * into text by the replaceable displayer and written into a base or drop-down layout. A layout or
 * text id of 0 means the platform default. bind() tags each view with its layout id, so a recycled
 * view is reused only for the same layout.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter showing each element as a text (toString, or the displayer given), in a base
 * and a drop-down layout that can be changed.
 */
public abstract class LMBAbstractSpinnerAdapter<T> extends BaseAdapter {

    /**
     * How an element is written in the spinner.
     */
    public abstract static class StdSpinnerDataDisplayer<T> {
        public abstract String dataToString(T data);
    }

    /**
     * Default displayer: toString(), and an empty text for null.
     */
    protected StdSpinnerDataDisplayer<T> spinnerDataDisplayer = new StdSpinnerDataDisplayer<T>() {
        @Override
        public String dataToString(T data) {
            return data == null ? "" : data.toString();
        }
    };
    /** Inflater of the spinner's context, known once a row has been asked for. */
    protected LayoutInflater mInflater;
    /**
     * 0 means unset; the getters below then return the platform default.
     */
    private int baseLayoutID = 0;
    private int baseTextViewID = 0;
    private int dropDownLayoutID = 0;
    private int dropDownTextViewID = 0;

    public void setSpinnerDataDisplayer(StdSpinnerDataDisplayer<T> spinnerDataDisplayer) {
        this.spinnerDataDisplayer = spinnerDataDisplayer;
    }

    /**
     * The layout's text view must have the id android.R.id.text1, or be given with it.
     */
    public void setBaseLayoutID(int baseLayoutID) {
        // A text view id of 0 falls back to android.R.id.text1.
        setBaseLayoutID(baseLayoutID, 0);
    }

    public void setBaseLayoutID(int baseLayoutID, int textViewID) {
        this.baseLayoutID = baseLayoutID;
        this.baseTextViewID = textViewID;
    }

    public void setDropDownLayoutID(int dropDownLayoutID) {
        setDropDownLayoutID(dropDownLayoutID, 0);
    }

    public void setDropDownLayoutID(int dropDownLayoutID, int textViewID) {
        this.dropDownLayoutID = dropDownLayoutID;
        this.dropDownTextViewID = textViewID;
    }

    protected int getBaseLayoutId() {
        return baseLayoutID != 0 ? baseLayoutID : android.R.layout.simple_spinner_item;
    }

    protected int getBaseLayoutTextViewId() {
        return baseTextViewID != 0 ? baseTextViewID : android.R.id.text1;
    }

    protected int getDropDownLayoutId() {
        return dropDownLayoutID != 0 ? dropDownLayoutID : android.R.layout.simple_spinner_dropdown_item;
    }

    protected int getDropDownLayoutTextViewId() {
        return dropDownTextViewID != 0 ? dropDownTextViewID : android.R.id.text1;
    }

    /**
     * Text of a row: the displayer's for an element.
     */
    protected String getText(int position) {
        return spinnerDataDisplayer.dataToString(getElement(position));
    }

    @SuppressWarnings("unchecked")
    protected T getElement(int position) {
        return (T) getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshed on every base row; drop-down rows don't set it.
        mInflater = LayoutInflater.from(parent.getContext());
        return bind(position, convertView, parent, getBaseLayoutId(), getBaseLayoutTextViewId());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, getDropDownLayoutId(), getDropDownLayoutTextViewId());
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout, int textViewId) {
        View view = convertView;
        // Reinflates when there is no view, the view lacks the text view, or its tag holds another
        // layout. For example, a base row recycled into the drop-down has a different layout tag
        // and is replaced.
        if (view == null || view.findViewById(textViewId) == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // The tag holds the layout id (boxed) so the check above can compare it.
            view.setTag(layout);
        }
        TextView text = view.findViewById(textViewId);
        // With no view of that id, a root that is itself a TextView shows the text.
        if (text == null && view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(getText(position));
        }
        return view;
    }
}
