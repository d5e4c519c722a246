/*
 * Base of the form lines. getView inflates the style's layout once, fills in the title, asks the
 * subclass for its field through initField, places it in the value container and then runs the
 * initOtherContent hook; later calls return the same view. The form calls checkField and
 * saveField, which pass the current getValue to the overridable checkValue and save; by default
 * these accept everything and do nothing. setExpanded can be called before or after the view is
 * built, because the stored flag is applied when it is built.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

/**
 * A line of a form: a title and a field holding a value; the form checks the value (checkField)
 * then saves it (saveField), a checkout line acts on validate().
 */
public abstract class FillFieldLine<T> {

    protected final String title;
    protected final LINE_STYLE style;
    protected T defaultValue;
    protected final Log_User.Element element;
    protected final Object[] params;
    /**
     * Stored on the first getView call only.
     */
    protected Context context;
    protected View mLayout;
    /**
     * Visibility wanted for the line; stored so it can be applied when the view is built.
     */
    protected boolean expanded = true;

    public FillFieldLine(String title, LINE_STYLE style, T defaultValue, Log_User.Element element, Object... params) {
        this.title = title;
        this.style = style;
        this.defaultValue = defaultValue;
        this.element = element;
        this.params = params;
    }

    /**
     * The field, built in the container of the line's layout.
     */
    protected abstract View initField(LayoutInflater li, ViewGroup parent);

    public abstract T getValue();

    public T getDefaultValue() {
        return defaultValue;
    }

    public int getResLayoutId() {
        // A null style falls back to LINE_STYLE.BASIC.
        return (style != null ? style : LINE_STYLE.BASIC).getLayoutId();
    }

    public int getTitleResId() {
        return R.id.fill_field_title;
    }

    public int getValueResId() {
        return R.id.fill_field_value_container;
    }

    /**
     * Built once.
     */
    public View getView(Context context, ViewGroup parent) {
        // Later calls return the first view and ignore their context and parent.
        if (mLayout == null) {
            this.context = context;
            LayoutInflater li = LayoutInflater.from(context);
            // The parent supplies layout parameters only; the caller, such as FillFieldBloc,
            // attaches the view.
            mLayout = li.inflate(getResLayoutId(), parent, false);
            TextView titleView = mLayout.findViewById(getTitleResId());
            if (titleView != null) {
                titleView.setText(title);
                // A null title hides the title view.
                titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            }
            ViewGroup container = mLayout.findViewById(getValueResId());
            View field = initField(li, container);
            // A null field adds nothing, and a field the subclass already attached somewhere is
            // not added a second time.
            if (field != null && field.getParent() == null) {
                container.addView(field);
            }
            mLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // After the visibility: the hook may hide the line (an option not offered).
            initOtherContent(context);
        }
        return mLayout;
    }

    /**
     * Hook once the view is built.
     */
    public void initOtherContent(Context context) {
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (mLayout != null) {
            mLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    public boolean checkValue(T value) {
        return true;
    }

    public void save(T value) {
    }

    public boolean checkField() {
        return checkValue(getValue());
    }

    public void saveField() {
        save(getValue());
    }

    /**
     * The document was validated: the line does what the user chose.
     */
    public void validate() {
    }

    protected void logSaisie(Object value) {
        // Lines built without an element are never logged.
        if (element != null) {
            Log_User.logSaisie(element, value);
        }
    }
}
