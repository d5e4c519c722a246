/*
 * Builds a row holding a single-line EditText and a hidden ProgressBar, and calls the subclass's
 * onTrigger according to the When list: after a 400 ms pause in typing, on a keyboard Done/Next or
 * focus loss, or both. Each keystroke restarts the pending delayed trigger on a main-thread
 * Handler, validation cancels it and triggers at once, and setValue suppresses triggers through
 * settingValue. The subclass runs its search, can show progress with setWaiting and results with
 * displaySuggestions, both posted to the view's thread, and receives the chosen item in
 * onSelectedItem.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import java.util.ArrayList;
import java.util.List;

/**
 * A text line that asks for suggestions (onTrigger) when its text is edited and/or validated, shows
 * them under the field (displaySuggestions) and tells which one the user picked (onSelectedItem).
 */
public abstract class AutocompleteFillFieldLine extends FillFieldLine<String> {

    /** What starts a search: typing in the field, or validating it (keyboard action, leaving it). */
    public enum When {
        edition, validation
    }

    /** Pause after the last key before a search starts, in ms. */
    private static final long EDITION_DELAY = 400;

    /**
     * An empty list means onTrigger is never called automatically, though onValidated and logging
     * still happen.
     */
    protected final List<When> when;
    protected EditText editText;
    protected ProgressBar waiting;
    protected LinearLayout fieldRow;
    private boolean resetOnClear = false;
    /**
     * Set only while setValue writes the text, so afterTextChanged ignores that programmatic
     * change.
     */
    private boolean settingValue = false;
    private ListPopupWindow suggestionsPopup;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending search.
     */
    private final Runnable trigger = this::onTrigger;

    public AutocompleteFillFieldLine(List<When> when, String title, LINE_STYLE style, String defaultValue, Log_User.Element element, Object... params) {
        super(title, style, defaultValue, element, params);
        // A null list is treated as an empty one.
        this.when = when != null ? when : new ArrayList<>();
    }

    /**
     * A search is due: the field's text is getValue().
     */
    public abstract void onTrigger();

    /**
     * The user picked one of the suggestions shown by displaySuggestions.
     */
    public abstract <T> void onSelectedItem(T item);

    /**
     * The user validated the field (keyboard action or leaving it).
     */
    protected void onValidated() {
    }

    /**
     * The field was emptied by the user (only when setResetOnClear was called).
     */
    protected void onCleared() {
    }

    /**
     * Emptying the field resets the line (its state, its search).
     */
    public AutocompleteFillFieldLine setResetOnClear() {
        this.resetOnClear = true;
        return this;
    }

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        Context ctx = li.getContext();
        fieldRow = new LinearLayout(ctx);
        fieldRow.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(ctx);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (defaultValue != null) {
            // The default text is set before the TextWatcher is added, so it starts no search.
            editText.setText(defaultValue);
        }
        fieldRow.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        waiting = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        waiting.setVisibility(View.GONE);
        fieldRow.addView(waiting, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingValue) {
                    return;
                }
                // Debounce: typing "abc" with less than 400 ms between keys gives one onTrigger
                // 400 ms after "c"; emptying the field also cancels a pending search.
                handler.removeCallbacks(trigger);
                // Empty text never starts a search; onCleared runs only after setResetOnClear.
                if (s.length() == 0) {
                    if (resetOnClear) {
                        onCleared();
                    }
                } else if (when.contains(When.edition)) {
                    handler.postDelayed(trigger, EDITION_DELAY);
                }
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                validateField();
            }
            // Returning false leaves the editor action to its default handling after validation.
            return false;
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateField();
            }
        });
        return fieldRow;
    }

    private void validateField() {
        // Logs the text, then calls onValidated, and only with When.validation cancels any delayed
        // search and calls onTrigger at once on the calling thread.
        logSaisie(getValue());
        onValidated();
        if (when.contains(When.validation)) {
            handler.removeCallbacks(trigger);
            onTrigger();
        }
    }

    @Override
    public String getValue() {
        // Before initField has run, the value is the default value, or "" when there is none.
        return editText != null ? editText.getText().toString() : (defaultValue != null ? defaultValue : "");
    }

    /**
     * Writes the text without starting a search.
     */
    public void setValue(String value) {
        if (editText == null) {
            // Before the view exists, the value is kept as defaultValue, which initField then
            // writes into the field.
            defaultValue = value;
            return;
        }
        settingValue = true;
        editText.setText(value);
        // Puts the cursor at the end of the new text.
        editText.setSelection(editText.getText().length());
        settingValue = false;
    }

    /**
     * Shows or hides the search's progress.
     */
    public void setWaiting(boolean isWaiting) {
        if (waiting != null) {
            // Posted to the view, so it can be called from the thread that ran the search.
            waiting.post(() -> waiting.setVisibility(isWaiting ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Lists the suggestions (their text) under the field; a tap picks one.
     */
    public <T> void displaySuggestions(Context context, final List<T> suggestions) {
        // Suggestions given before the field is built are dropped.
        if (editText == null) {
            return;
        }
        editText.post(() -> {
            // Any previous popup is closed first, so a null or empty list simply hides the
            // suggestions.
            if (suggestionsPopup != null) {
                suggestionsPopup.dismiss();
            }
            if (suggestions == null || suggestions.isEmpty()) {
                return;
            }
            suggestionsPopup = new ListPopupWindow(context);
            suggestionsPopup.setAnchorView(editText);
            // simple_list_item_1 with an ArrayAdapter shows each item's toString().
            suggestionsPopup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, suggestions));
            suggestionsPopup.setOnItemClickListener((parent, view, position, id) -> {
                suggestionsPopup.dismiss();
                // Passes the element of the same list at the tapped position.
                onSelectedItem(suggestions.get(position));
            });
            suggestionsPopup.show();
        });
    }
}
