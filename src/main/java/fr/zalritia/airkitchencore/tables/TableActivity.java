/*
 * Builds and runs the room-plan screen. It inflates a tablet or phone layout and loads the active
 * rooms from the local database. Once layout sizes are known, it hands the current room to a
 * SalleDrawingViewNew. Room buttons, centering, the label-mode selector and the orientation
 * padlock change the current room or the drawing view, then redraw it. A table tap first asks the
 * bridge whether the table is locked. Depending on the Intention, the table is then either placed
 * or opened, reusing an existing order or asking for a cover count first. Results go back through
 * TableActivityListener.
 */
package fr.zalritia.airkitchencore.tables;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.config.ConfigLockTable;
import fr.zalritia.airkitchencore.modele.AKComponentObject;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.popup.PadInfosPopup;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Affiche la liste des tables de la salle et permet d'y effectuer certaine actions (placer, sélectionner, ...)
 */

public class TableActivity {

    public static final String TABLE_SELECTION_INTENTION = "table_selection_intention";
    private List<AKSalle> salles;
    private LinearLayout sallesContainer;
    private Activity activity;
    private TableActivityListener listener;
    /**
     * Final so that the one instance given to AsyncInitBitmaps and to the drawing view stays the
     * same list; it is filled in onPostExecute after the background build.
     */
    private final List<Bitmap> listBitmaps = new ArrayList<>();
    private Intention intention;

    private ViewGroup layout;


    private AKSalle currentSalle;

    private SalleDrawingViewNew drawingZone;

    private HorizontalSelectorCompoundView selecteurOptionsTable;
    /**
     * Static, so the selected room carries over to the next TableActivity built in the same
     * process, for example after activity.recreate(); initContents resets it when it points past
     * the end of the list.
     */
    private static int indexCurrentSalle = 0;
    private SelectNbCouvertsPopup selectNbCouvertsPopup;
    private View loading;
    private ImageViewColored serviceStateImg;

    /**
     * Only stores references; nothing is inflated until getContentLayout is called.
     */
    public TableActivity(RCFragmentActivity activity, TableActivityListener listener, Intention intention) {
        this.activity = activity;
        this.listener = listener;
        this.intention = intention;
    }

    //Layout différent selon le mode tablette ou non
    public View getContentLayout (LayoutInflater inflater, ViewGroup container) {
        // In tablet mode the back area, the service indicator and the orientation lock are not set
        // up, so serviceStateImg stays null there.
        if (CommonsCore.isTabMode()) {
            layout = (ViewGroup) inflater.inflate(R.layout.activity_tables_landscape, container, false);
        } else {
            layout = (ViewGroup) inflater.inflate(R.layout.activity_tables_portrait, container, false);

            // On a pad device the back area is hidden; on any other device type it calls
            // onBackPressed.
            if (TabletDeviceHolder.getInstance().getDevice().getDeviceType() == TabletDevice.DeviceType.pad) {
                layout.findViewById(R.id.layout_retour).setVisibility(View.GONE);
            } else {
                layout.findViewById(R.id.layout_retour).setOnClickListener((view -> activity.onBackPressed()));
            }
            serviceStateImg = layout.findViewById(R.id.img_service_state);
            serviceStateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PadInfosPopup popup = new PadInfosPopup(view);
                    popup.show(activity);
                }
            });
            // Applies the saved orientation lock as soon as the phone layout exists.
            setOrientation(ConfigLockTable.isLock(), ConfigLockTable.getOrientationLocked());
        }

        sallesContainer = layout.findViewById(R.id.salle_container);
        loading = layout.findViewById(R.id.loading);
        // Synchronous local query that keeps only rooms with actif = 1; the result decides below
        // whether the plan is built or polling starts.
        salles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));

        //Empêche les drawables de se draw avant que leur taille soit définie
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = layout.getViewTreeObserver();
                // Removed on the first call, so the drawing view is built once, after the first
                // layout pass. Left in place, every later layout pass would add another drawing
                // view.
                observer.removeOnGlobalLayoutListener(this);
                // With no rooms, the spinner is hidden and polling starts instead of building a
                // drawing view on an empty list.
                if(salles.isEmpty()){
                    RCToast.makeText(activity, "Attente du plan de salle");
                    loading.setVisibility(View.GONE);
                    waitForTables();
                }else {
                    initContents();
                }
            }
        });

        return layout;
    }

    private void initContents() {
        ViewGroup drawingZoneContainer = layout.findViewById(R.id.container_salle_view);

        // Precondition: salles is not empty, which both callers check. Example: a saved index of 3
        // with only 2 active rooms falls back to room 0.
        if (indexCurrentSalle >= salles.size()) {
            indexCurrentSalle = 0;
        }
        drawingZone = new SalleDrawingViewNew(activity, drawingZoneContainer, salles.get(indexCurrentSalle));
        drawingZoneContainer.addView(drawingZone);
        selecteurOptionsTable = layout.findViewById(R.id.layout_selecteur_option_table);

        // Must run after drawingZone exists, because refreshPadLock reads drawingZone.isLock.
        // initSallesContainer also sets currentSalle, which the room strip compares against.
        initPadLock();
        initSallesContainer();
        initModeSelector();

        // Resumed only after the room, listeners and selector are wired.
        drawingZone.resume();
    }

    /**
     * Polls remaining before giving up. It is not reset, so one instance waits at most 10 polls of
     * 5 seconds (about 50 s) in total.
     */
    int count = 10;
    /**
     * Each call creates a new Timer whose task runs on that timer's own thread. That is why UI
     * work is posted through runOnUiThread while salles is reassigned from the background.
     */
    private void waitForTables() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                salles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
                if(salles.isEmpty()){
                    count--;
                    // On the tenth empty result a message is shown and polling stops; the plan
                    // stays empty.
                    if(count == 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessagePopupNice.create("Veuillez configurer des tables sur votre back-office", "").show(activity);
                            }
                        });
                    }else {
                        waitForTables();
                    }
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initContents();
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Returns a new listener on every call. Its callbacks post their work to the UI thread: lock
     * and unLock disable or enable the drawing view's input, and serviceState updates the
     * indicator.
     */
    public PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        return (new PadCommunicationDaemon.PadDaemonListener() {
            @Override
            public void lock() {
               activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       drawingZone.setEnabled(false);
                   }
               });
            }

            @Override
            public void onPause() {

            }

            @Override
            public void serviceState(PadCommunicationDaemon.ServiceState serviceState) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ko only turns the indicator red; ok hides the spinner and turns it
                        // green; running shows the spinner and turns it blue. The indicator is
                        // changed only when it exists (phone layout).
                        switch (serviceState) {
                            case ko:
                                if (serviceStateImg != null) {
                                    serviceStateImg.setColorId(R.color.red_dark);
                                }
                                break;
                            case ok:
                                loading.setVisibility(View.GONE);
                                if (serviceStateImg != null) {
                                    serviceStateImg.setColorId(R.color.green_ok);
                                }
                                break;
                            case running:
                                loading.setVisibility(View.VISIBLE);
                                if (serviceStateImg != null) {
                                    serviceStateImg.setColorId(R.color.blue_dark);
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void unLock() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawingZone.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * initialise le bouton de lock de la zone de dessin
     */
    private void initPadLock() {
        ImageView btnPadLock = layout.findViewById(R.id.btn_padlock);
        // Toggles first, then redraws the icon; the icon depends on drawingZone.isLock, which
        // onClickLock has just changed.
        btnPadLock.setOnClickListener(new LMOnClickListener(Log_User.Element.TABLES_AK_LOCK) {
            @Override
            public void onClickDone(View view) {
                onClickLock();
                refreshPadLock(btnPadLock);
            }
        });

        // Sets the starting icon from the drawing view's current lock flag.
        refreshPadLock(btnPadLock);
        layout.findViewById(R.id.center_table).setOnClickListener(view -> {
            centerSalle();
        });
    }

    /**
     * Resets the view origin to 40,40 and the zoom to "3" on the current room object itself, then
     * redraws. onPause later persists the zoom.
     */
    private void centerSalle() {
        currentSalle.setStartX(40f);
        currentSalle.setStartY(40f);
        currentSalle.setZoom("3");

        drawingZone.refreshSalle();
    }

    /**
     * Rooms and tables are matched by key; a change to a table in another room causes no redraw.
     */
    public void refreshFor(AKTableObject tableObject) {
        if (this.currentSalle.getKeyValue() == tableObject.getId_salle()){
            drawingZone.refreshSalle();
        }
    }

    /**
     * Bascule le verrouillage de l'orientation et l'enregistre dans la configuration
     */
    private void onClickLock() {
        try {
            // The new state is the inverse of the stored flag. The orientation the device is in
            // now is stored too, so that a lock keeps it.
            boolean wantLock = !ConfigLockTable.isLock();
            int currentOrientation = activity.getResources().getConfiguration().orientation;

            // Either set may throw JSONException; it is only logged, and any steps after the
            // failing call are skipped.
            ConfigLockTable.set("isLock", wantLock);
            ConfigLockTable.set("orientation", currentOrientation);

            drawingZone.isLock = wantLock;
            setOrientation(wantLock, currentOrientation);
        } catch (JSONException e) {
            Log_Dev.pad.e(TableActivity.class, "onClickLock", e.getMessage());
        }
    }

    private void setOrientation(boolean isOrientationLocked, int currentOrientation) {
        // Tablet mode never changes the requested orientation.
        if(!CommonsCore.isTabMode()) {
            if (isOrientationLocked) {
                // Example: locking while in portrait requests SENSOR_PORTRAIT, so both portrait
                // directions are allowed but not landscape. Any value other than portrait maps to
                // SENSOR_LANDSCAPE.
                activity.setRequestedOrientation(currentOrientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    private void refreshPadLock(ImageView btnPadLock) {
        btnPadLock.setImageDrawable(AppCompatResources.getDrawable(activity, drawingZone.isLock ? R.drawable.padlock : R.drawable.padlock_unlock));
    }

    /**
     * Initialise le tableau de sélection des salles
     */
    private void initSallesContainer() {

        // With no rooms, currentSalle stays null; the strip loop below then has nothing to
        // iterate, so it never compares against it.
        if (!salles.isEmpty()) {
            currentSalle = this.salles.get(indexCurrentSalle);
            drawingZone.setSalle(currentSalle);
            drawingZone.refreshSalle();

            if (!CommonsCore.isTabMode()) {
                // On phones the room strip appears only when there is more than one room to choose
                // from.
                layout.findViewById(R.id.scroll_view_salles).setVisibility(salles.size() > 1 ? View.VISIBLE : View.GONE);
            }

        }

        // The bitmaps are built off the UI thread, so the redraws in this method happen before
        // they arrive; onPostExecute redraws again with them.
        new AsyncInitBitmaps(listBitmaps).execute();
        refreshSallesContainer();
        initSalleView();
    }

    private void refreshSallesContainer() {
        // Shown and dismissed within the same UI-thread call.
        LMBSVProgressHUD loader = new LMBSVProgressHUD(activity, CommonsCore.getResourceString(activity, R.string.chargement_plan_de_salle));
        loader.showInView();
        // The whole strip is rebuilt on each call, which happens again after every room click, so
        // the highlight moves to the new current room.
        sallesContainer.removeAllViews();

        for (AKSalle salle : this.salles) {

            ViewGroup resView;
            TextView txtVw;
            if(CommonsCore.isTabMode()) {
                resView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.basic_table_textview, layout, false);
                txtVw = resView.findViewById(R.id.txt_table_name);
                // The highlighted button is the one whose room key equals currentSalle's key.
                txtVw.setBackground(activity.getResources().getDrawable( (salle.getKeyValue() == currentSalle.getKeyValue()) ? R.drawable.dr_rounded_gris_clair : R.drawable.dr_border_grey_solid_white) );
            }else {
                resView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.p_basic_table_textview, layout, false);
                txtVw = resView.findViewById(R.id.txt_table_name);
                txtVw.setBackgroundColor(ContextCompat.getColor(activity, (salle.getKeyValue() == currentSalle.getKeyValue()) ? R.color.panier_header : R.color.gris_clair));
                txtVw.setTextColor(ContextCompat.getColor(activity, (salle.getKeyValue() == currentSalle.getKeyValue()) ? android.R.color.white : R.color.gris));
            }

            txtVw.setText(salle.getLib(activity));
            txtVw.setOnClickListener(new LMOnClickListener(Log_User.Element.TABLES_AK_SALLES) {
                @Override
                public void onClickDone(View view1) {
                    // Updates the current room and the static index, where max(0, …) turns a
                    // not-found -1 into 0. It then redraws with refreshSalle(true) and rebuilds
                    // the strip.
                    currentSalle = salle;
                    indexCurrentSalle = Math.max(0, salles.indexOf(currentSalle));
                    drawingZone.setSalle(currentSalle);
                    drawingZone.refreshSalle(true);
                    refreshSallesContainer();
                }
            });
            sallesContainer.addView(resView);

            TextPaint textPaint = txtVw.getPaint();
            Rect bounds = new Rect();
            textPaint.getTextBounds(salle.getLib(activity), 0, salle.getLib(activity).length(), bounds);

        }
        loader.dismiss();
    }

    /**
     * Initialise les touch-listener et touch-event de la salle
     */
    private void initSalleView() {
        drawingZone.setTableOnListener(tableListener);
    }

    //Gère la réponse à l'action de selection de table lancée par le listener dans initSalleView
    private void onTableSelected(AKTableObject oTable, boolean occupee, boolean used) {
        // selection ignores the occupied flag and looks only at the remote lock. placer refuses a
        // table that is locked or occupied, and otherwise reports it straight to the listener
        // without opening anything.
        if (intention == Intention.selection) {
            if (!used) {
                tryOpenTable(oTable);
            } else {
                onTableAlreadyUsed(oTable);
            }
        } else if (intention == Intention.placer) {
            if (used || occupee) {
                RCToast.makeText(activity, activity.getString(R.string.table_deja_occupee));
            } else {
                this.listener.onTableSelected(oTable, intention);
            }
        }
    }

    /**
     * La table selectionnée est deja occupée
     *
     * @param table la table deja occupee
     */
    private void onTableAlreadyUsed(AKTableObject table) {
        // The yes button is labelled cancel and the no button is labelled open, so only a "no"
        // answer continues.
        YesNoPopupNice sweetPopup = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.table_used_elswere), CommonsCore.getResourceString(activity, R.string.demande_refusee));
        sweetPopup.setYesButtonText(CommonsCore.getResourceString(activity, R.string.annuler));
        sweetPopup.setNoButtonText(CommonsCore.getResourceString(activity, R.string.tables_option_ouvrir));
        sweetPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean yes) {
                if (!yes) {
                    // Asks the bridge to force the table's lock off, then runs the normal open
                    // path again.
                    AKActions_Bridge.forceUnlockObject(table);
                    tryOpenTable(table);
                }
            }
        });
        sweetPopup.show(activity);
    }

    /**
     * Tente d'ouvrir une commande sur une table
     *
     * @param table la table selectionnée
     */
    private void tryOpenTable(final AKTableObject table) {
        LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity, CommonsCore.getResourceString(activity, R.string.chargement_table));
        progressHUD.showInView();
        // A non-null result means an order already exists: it becomes the current document and
        // onCommandeOpen fires. A null result leads to the cover-count popup, posted to the UI
        // thread.
        AKActions_Bridge.getCommandeOnTable(table, new BridgeListener<AKCommande>() {
            @Override
            public void result(AKCommande result) {
                if (result != null) {//commande existante on lui attache la commande
                    DocHolder.getInstance().setCurrentDocument(result);
                    RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.table_selected, table.getLib()), Toast.LENGTH_SHORT);
                    progressHUD.dismiss();

                    listener.onCommandeOpen();
                } else {//aucune commande existante, on demande le nombre de couverts avant d'ouvrir la table
                    progressHUD.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openSelectNbCouvertsPopup(table);
                        }
                    });
                }
            }

            @Override
            public void onError(ConnexionError error, Object debug) {
                progressHUD.dismiss();
                RCToast.makeText(activity, activity.getString(error.resid));
            }
        });
    }

    /**
     * On ouvre la table, on affiche la popup de selection du nb de couverts
     */
    private void openSelectNbCouvertsPopup(AKTableObject table) {
        // Prefilled with the table's stored cover count and its label.
        selectNbCouvertsPopup = new SelectNbCouvertsPopup(activity, table.getNb_couverts(), table.getLib(), "");
        selectNbCouvertsPopup.setOnOpenTableListener(nbCouverts -> {
            // The table is opened through the bridge only after the user confirms a cover count.
            AKActions_Bridge.openTable(table, new BridgeListener<Boolean>() {
                @Override
                public void result(Boolean open) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (open) {
                                // The chosen count is written and saved only after a successful
                                // open. A refused open is handled like a table used elsewhere,
                                // which offers the force-open popup.
                                table.setNb_couverts(nbCouverts);
                                table.save();

                                listener.onTableSelected(table, intention);
                            } else {
                                onTableAlreadyUsed(table);
                            }
                        }
                    });
                }

                @Override
                public void onError(ConnexionError error, Object debug) {
                    // On error the table keeps its previous cover count and the listener is not
                    // called.
                    new MessagePopupNice(activity.getString(error.resid), CommonsCore.getResourceString(activity, R.string.error)).show(activity);
                }
            });
        });
        selectNbCouvertsPopup.show();
    }

    /**
     * Initialise le selecteur d'options pour l'affichage des tables
     */
    private void initModeSelector() {
        // The selector index is a boolean here: true shows table labels, false shows cover counts.
        selecteurOptionsTable.setOnSelectorChangedListener((index, last) -> {
            drawingZone.setLibMode(index ? SalleDrawingViewNew.LabelMode.LIB : SalleDrawingViewNew.LabelMode.COUVERTS);
            drawingZone.refreshSalle();
        });
    }

    /**
     * The local index shadows the static field, which is left unchanged. When currentSalle is
     * found in the list, its zoom is copied onto that list entry and saved.
     */
    public void onPause() {
        int indexCurrentSalle = this.salles.indexOf(this.currentSalle);
        if (indexCurrentSalle > -1) {
            AKSalle salle = this.salles.get(indexCurrentSalle);
            salle.setZoom(this.currentSalle.getZoom());
            QueryExecutor.doSaveOrUpdate(salle);
        }
        // Null when the plan was never built, for example while still waiting for rooms.
        if (drawingZone != null) {
            drawingZone.pause();
        }
    }

    public void onDestroy() {
        if (drawingZone != null) {
            drawingZone.destroy();
        }
    }


    //Listener cliquer sur la table
    private final SalleDrawingViewNew.onTableSelectedListener tableListener = new SalleDrawingViewNew.onTableSelectedListener() {
        @Override
        public void onComponentSelected(long tableKeyValue, boolean isOcuppee, Runnable unlockArea) {
            LMBSVProgressHUD hudWait =new LMBSVProgressHUD(activity);
            hudWait.showInView();
            // A key of 0 or less means no table was hit; otherwise the table is read from the
            // local database.
            AKTableObject table = tableKeyValue > 0 ? (AKTableObject) UIFront.getById(AKTableObject.class, tableKeyValue) : null;
            if(table != null) {
                // The lock check is asynchronous; its result is posted to the UI thread before the
                // selection is handled.
                AKActions_Bridge.objectIsLocked(table, new BridgeListener<Boolean>() {
                    @Override
                    public void result(Boolean used) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hudWait.dismiss();
                                unlockArea.run();
                                onTableSelected(table, isOcuppee, used);
                            }
                        });
                    }

                    @Override
                    public void onError(ConnexionError error, Object debug) {
                        hudWait.dismiss();
                        unlockArea.run();
                        new MessagePopupNice(activity.getString(error.resid), CommonsCore.getResourceString(activity, R.string.error)).show(activity);
                    }
                });
            } else {
                hudWait.dismiss();
                unlockArea.run();
            }
        }

        @Override
        public void onRestartActivity() {
            // Only the most recent cover-count popup is referenced, and it is closed before the
            // activity is recreated.
            if(selectNbCouvertsPopup != null){
                selectNbCouvertsPopup.close();
            }

            activity.recreate();
        }
    };

    /**
     * Tache asynchrone permettant la création de tous les bitmap des composants du plan de salle
     */
    private class AsyncInitBitmaps extends AsyncTask<Void, Void, List<Bitmap>> {
        /**
         * The outer listBitmaps passed in at construction; onPostExecute appends to it.
         */
        final List<Bitmap> bitmapList;

        AsyncInitBitmaps(List<Bitmap> bitmapList) {
            this.bitmapList = bitmapList;
        }

        @Override
        protected List<Bitmap> doInBackground(Void... params) {
            // Runs on a background thread: it inflates each component layout and draws it into a
            // bitmap.
            return initBitmaps();
        }

        @Override
        protected void onPostExecute(List<Bitmap> listBitmaps) {
            super.onPostExecute(listBitmaps);
            // Runs on the UI thread. The results are appended to the shared list, which is then
            // handed to the drawing view and redrawn.
            this.bitmapList.addAll(listBitmaps);

            drawingZone.setListBitmaps(TableActivity.this.listBitmaps);
            drawingZone.refreshSalle();
        }

        private List<Bitmap> initBitmaps() {
            List<Bitmap> newList = new ArrayList<>();

            for (AKComponentObject componentObject : AKComponentObject.getAllComponents()) {
                // Looks up a layout resource named by the component's ref_plan_composant;
                // getIdentifier returns 0 when no such layout exists.
                int resId = CommonsCore.getContext().getResources().getIdentifier(componentObject.getRef_plan_composant(), "layout", CommonsCore.getContext().getPackageName());

                LayoutInflater inflater = (LayoutInflater) CommonsCore.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null inflater or a missing layout skips the component, so the list can be
                // shorter than the number of components.
                if (inflater != null && resId != 0) {
                    View viewTable = inflater.inflate(resId, null);
                    // Bitmaps follow the order of getAllComponents, with skipped components left
                    // out.
                    Bitmap bitmap = SalleDrawingView.createBitmap(viewTable);
                    newList.add(bitmap);
                }
            }

            return newList;
        }
    }

    /**
     * selection opens or resumes an order on the tapped table; placer only reports a free table to
     * the listener.
     */
    public enum Intention{
        selection,
        placer
    }

    //Résultat des actions sur les tables
    public interface TableActivityListener {
        void onTableSelected(AKTableObject table, Intention Intention);
        void onCommandeOpen();
    }

}
