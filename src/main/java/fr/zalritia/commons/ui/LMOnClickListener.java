/*
 * Base click listener: each click is first logged with its element and parameters, then handed to
 * onClickDone. With a null element the click runs without being logged.
 */
package fr.zalritia.commons.ui;

import android.view.View;

import fr.zalritia.core.logger.Log_User;

/**
 * Click listener that logs the user's click before running it.
 */
public abstract class LMOnClickListener implements View.OnClickListener {

    private final Log_User.Element element;
    private final Object[] params;

    public LMOnClickListener(Log_User.Element element, Object... params) {
        this.element = element;
        this.params = params;
    }

    public abstract void onClickDone(View v);

    @Override
    public void onClick(View v) {
        if (element != null) {
            Log_User.logClick(element, params);
        }
        onClickDone(v);
    }
}
