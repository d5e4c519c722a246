/*
 * Shows a small dialog that does not dim the screen, placed at the left edge at the anchor view's
 * y. It reports whether the tablet device is connected and since when, plus a five-bar connection
 * indicator. When the view is built, a LoopThread starts; each of its jobs posts refreshBars to
 * the main thread, and dismissing the dialog kills the thread. communicationOK caches the last
 * state read, so the text and details are redone only when the device state flips. The bars are
 * updated only while connected.
 */
package fr.zalritia.airkitchencore.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.threads.LoopThread;

import java.util.Arrays;
import java.util.List;

public class PadInfosPopup extends IPopup {

    private View view;

    private View bar1, bar2, bar3, bar4, bar5;

    List<View> bars;

    private View details;

    private TextView infosTxt;

    /**
     * Last communication state read from the device; refreshBars compares the live state against
     * it to detect a change.
     */
    private boolean communicationOK;

    /**
     * Created and started in getView, and killed by the dismiss listener so it does not keep
     * posting to a closed dialog.
     */
    private LoopThread loopThread;

    public PadInfosPopup(View v){
        view = v;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(getView(context), 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        params.x = 0;
        // Vertical offset comes from the anchor view's y, so the popup lines up with it along the
        // left edge.
        params.y = (int) view.getY();

        return dialog;
    }

    private View getView(Context context){
        View ret = LayoutInflater.from(context).inflate(R.layout.pad_infos_popup_view, null, false);

        infosTxt = ret.findViewById(R.id.connexion_date);
        details = ret.findViewById(R.id.details_container);
        // Must run before the visibility line below because it is what sets communicationOK.
        refreshInfoDate();
        details.setVisibility(communicationOK ? View.VISIBLE : View.GONE);

        initBars(ret);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the refresh loop when the dialog goes away by any route, including a touch
                // outside, since the dialog is cancelable.
                loopThread.kill();
            }
        });

        loopThread = new LoopThread() {
            @Override
            protected void doJob() {
                // doJob runs on the loop thread, so the view updates are posted to the main looper
                // rather than done here.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshBars();
                    }
                });
            }
        };

        loopThread.start();

        return ret;
    }

    private void refreshInfoDate(){
        String displayableTime = LMBDateDisplay.getDisplayableTime(TabletDeviceHolder.getInstance().getDevice().getDate());
        communicationOK = TabletDeviceHolder.getInstance().getDevice().communicationOK();
        // Same date either way; only the French prefix switches between connected and disconnected
        // wording.
        infosTxt.setText((communicationOK ? "Connecté depuis " : "Déconnecté depuis " )+ displayableTime);
    }

    private void initBars(View container){
        bar1 = container.findViewById(R.id.bar_1);
        bar2 = container.findViewById(R.id.bar_2);
        bar3 = container.findViewById(R.id.bar_3);
        bar4 = container.findViewById(R.id.bar_4);
        bar5 = container.findViewById(R.id.bar_5);
        bars = Arrays.asList(bar1, bar2, bar3, bar4, bar5);
    }

    private void refreshBars(){
        // Only a change of state redoes the date text and detail visibility, so a steady state
        // costs just the bar update.
        if(TabletDeviceHolder.getInstance().getDevice().communicationOK() != communicationOK){
            refreshInfoDate();
            details.setVisibility(communicationOK ? View.VISIBLE : View.GONE);
        }

        if(communicationOK) {
            // Bar n is visible when level is at least n; e.g. level 3 shows bars 1 to 3 and leaves
            // 4 and 5 INVISIBLE, which keeps their space in the layout, and level 0 or less hides
            // all five.
            int level = TabletDeviceHolder.getInstance().getDevice().getConnexionLevel().level;

            bar1.setVisibility(level >= 1 ? View.VISIBLE : View.INVISIBLE);
            bar2.setVisibility(level >= 2 ? View.VISIBLE : View.INVISIBLE);
            bar3.setVisibility(level >= 3 ? View.VISIBLE : View.INVISIBLE);
            bar4.setVisibility(level >= 4 ? View.VISIBLE : View.INVISIBLE);
            bar5.setVisibility(level >= 5 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
