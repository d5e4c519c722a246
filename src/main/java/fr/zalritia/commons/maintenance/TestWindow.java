/*
 * Base of the maintenance tools: each tool is the click listener of its own menu entry and, when
 * built inside TestMenuActivity, asks that menu to show its view.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;

/**
 * A maintenance tool shown in the test menu's content area.
 */
public abstract class TestWindow implements View.OnClickListener {

    protected final Activity activity;
    private TestMenuActivity testMenu;

    public TestWindow(Activity activity) {
        this.activity = activity;
        // Any other activity leaves testMenu null, so a tap does nothing.
        if (activity instanceof TestMenuActivity) {
            testMenu = (TestMenuActivity) activity;
        }
    }

    public abstract View getView();

    /**
     * A tap on the menu entry shows the tool.
     */
    @Override
    public void onClick(View v) {
        if (testMenu != null) {
            testMenu.showWindow(this);
        }
    }
}
