/*
 * A line whose initField returns null, so getView puts nothing in the value container and only the
 * inflated layout and title remain. getValue is always null, and the default checkValue accepts
 * it.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A line with no value of its own (a button, a separator): the screen builds its view.
 */
public class DummyField extends FillFieldLine<Object> {

    public DummyField(String title) {
        super(title, null, null, null);
    }

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }
}
