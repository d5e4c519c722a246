/*
 * Groups home-screen helpers as static nested classes, with a private constructor so the outer
 * class is never created. The system-state screen builds one coloured text line for each health
 * source (backups, fiscal archives). Each line asks that source's manager for its state and for
 * its day count since the last save.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchiveNFManager;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;

/**
 * Home-screen helpers shared by the apps.
 */
public class Accueil {

    private Accueil() {
    }

    /**
     * Checks of the application's health (backups, fiscal archives).
     */
    public static class VerificationSysteme {

        private VerificationSysteme() {
        }

        /**
         * "System state" screen: for the backups and the fiscal (NF525) archives, their health
         * (OK / to watch / alert) and the number of days since the last one.
         */
        public static class EtatSystemeActivity extends RCActivity {

            /**
             * Opened without extras, so the screen reads everything from the managers when it is
             * created.
             */
            public static void open(Activity activity) {
                activity.startActivity(new Intent(activity, EtatSystemeActivity.class));
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px of padding
                // on each side.
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                LinearLayout list = new LinearLayout(this);
                list.setOrientation(LinearLayout.VERTICAL);
                list.setPadding(pad, pad, pad, pad);
                addLine(list, "Sauvegardes", SaveManager.getInstance());
                addLine(list, "Archives NF525", ArchiveNFManager.getInstance());
                setContentView(list);
            }

            private void addLine(LinearLayout list, String lib, AppArchiveManager manager) {
                TextView txt = new TextView(this);
                txt.setTextSize(18);
                AppHealthState state;
                int days;
                try {
                    state = manager.getHealthState();
                    days = manager.getNbDaysWithoutSave();
                } catch (RuntimeException e) {
                    state = AppHealthState.ALERT;
                    days = -1;
                }
                // For example, "Sauvegardes : OK (3 j)"; a day count of 0 is still shown.
                txt.setText(lib + " : " + state.name() + (days >= 0 ? " (" + days + " j)" : ""));
                // OK is green, MEDIUM is orange, and every other state is red.
                txt.setTextColor(state == AppHealthState.OK ? Color.rgb(0, 128, 0)
                        : state == AppHealthState.MEDIUM ? Color.rgb(230, 120, 0) : Color.RED);
                list.addView(txt);
            }
        }
    }
}
