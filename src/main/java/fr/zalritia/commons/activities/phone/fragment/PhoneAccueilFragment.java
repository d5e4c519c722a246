/*
 * Base of the phone home pages. onCreateView delegates to createView, where subclasses record a
 * footer text and listener. onShow, called when the page becomes visible, pushes that footer to an
 * LMBPhoneActivity host and then calls refreshDatas. refreshDatas, onHide and onVendeurChange are
 * empty hooks for subclasses.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;

/**
 * A page of the phone home (directory, catalogue, basket): it builds its view, refreshes its data
 * when it is shown and sets the footer of the screen.
 */
public abstract class PhoneAccueilFragment extends Fragment {

    /**
     * Stays null unless the subclass calls setFooterTxt; in that case onShow leaves the activity
     * footer as it is.
     */
    private String footerTxt;
    private View.OnClickListener footerListener;

    protected abstract View createView(LayoutInflater inflater);

    /**
     * Position of the page: 0 directory, 1 catalogue, 2 basket.
     */
    public abstract int getIndex();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater);
    }

    public void refreshDatas() {
    }

    /**
     * The page becomes the visible one: the footer is its own and its data is reloaded.
     */
    public void onShow() {
        // The listener is applied only together with the text, so a listener set without any text
        // is never pushed.
        if (getActivity() instanceof LMBPhoneActivity && footerTxt != null) {
            ((LMBPhoneActivity) getActivity()).setFooterText(footerTxt);
            ((LMBPhoneActivity) getActivity()).setFooterTextListener(footerListener);
        }
        // The reload runs even when the footer was not changed or the host is another kind of
        // activity.
        refreshDatas();
    }

    public void onHide() {
    }

    public void onVendeurChange() {
    }

    protected void setFooterTxt(String footerTxt) {
        this.footerTxt = footerTxt;
    }

    protected void setFooterListener(View.OnClickListener footerListener) {
        this.footerListener = footerListener;
    }
}
