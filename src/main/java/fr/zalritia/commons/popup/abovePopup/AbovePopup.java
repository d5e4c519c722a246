/*
 * Builds a drop-down PopupWindow under an anchor view from a list of lines. show inflates the
 * layout given by getLayoutPopup, asks each AbovePopupLine for its view, and wires a tap on that
 * view to close the window and then run the line's link. It then lets subclasses add views through
 * initInfosSupp and shows the window. The static CURRENT_POPUP points at the last popup shown and
 * is cleared on dismiss only while it still points at that popup. Width and subclass content are
 * read only by show.
 */
package fr.zalritia.commons.popup.abovePopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import fr.zalritia.commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices dropping down under the view that opened it; tapping a line closes it and
 * runs the line's link.
 */
public class AbovePopup {

    /** The popup shown now (null when none). */
    public static AbovePopup CURRENT_POPUP;

    protected List<AbovePopupLine> lines;
    private int widthList = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected View mainView;
    protected PopupWindow popupWindow;

    public AbovePopup(List<AbovePopupLine> lines) {
        // A null list becomes empty, so show can loop over the lines without a check and shows an
        // empty popup.
        this.lines = lines != null ? lines : new ArrayList<>();
    }

    /**
     * Width of the list in pixels (wrap content by default).
     */
    public void setWidthList(int widthList) {
        this.widthList = widthList;
    }

    protected int getLayoutPopup() {
        return R.layout.above_popup;
    }

    /**
     * Hook for subclasses with more than the lines (an input...).
     */
    protected void initInfosSupp(Context context) {
    }

    public void show(View anchor) {
        Context context = anchor.getContext();
        mainView = LayoutInflater.from(context).inflate(getLayoutPopup(), null, false);
        LinearLayout container = mainView.findViewById(R.id.above_popup_lines);
        for (final AbovePopupLine line : lines) {
            View view = line.getView(container);
            // The window is closed before the link runs, so the link's action starts with the
            // popup already gone.
            view.setOnClickListener(v -> {
                dismiss();
                if (line.getLink() != null) {
                    line.getLink().onClick();
                }
            });
            container.addView(view);
        }
        initInfosSupp(context);
        // Only the lines' width is configurable; the height always wraps content. The last
        // argument makes the window focusable. Together with the transparent background and
        // setOutsideTouchable, this lets a tap outside close it.
        popupWindow = new PopupWindow(mainView, widthList, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            // The static is cleared only while it still points at this popup, so closing an older
            // popup does not forget a newer one shown since.
            if (CURRENT_POPUP == this) {
                CURRENT_POPUP = null;
            }
        });
        // Set before the window shows, so CURRENT_POPUP already points here while it is displayed.
        CURRENT_POPUP = this;
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Closes the popup without running any line.
     */
    public void cancel() {
        dismiss();
    }

    public void dismiss() {
        // Does nothing before show, when popupWindow is null, or once the window is closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
