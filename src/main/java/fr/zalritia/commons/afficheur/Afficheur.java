/*
 * Drives a customer-facing secondary screen. Callers pass their current Activity to AfficherPanier
 * or AfficherFinVente. The first call checks the licence or demo profile and looks for a usable
 * secondary display, then routes every request to one static AfficheurPresentation. That holder
 * keeps one MyPresentation per activity class name, weakly referenced, and rebuilds it when the
 * owning activity instance changes. Each MyPresentation lazily builds a basket view (document
 * lines, totals and amount due, or an empty state) and an end-of-sale view. setActivity must run
 * before showPanier or showFinVente, and sendMessage keeps that order.
 */
package fr.zalritia.commons.afficheur;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.panier.SimplePanierRecyclerAdapter;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.AutoScrollLinearLayoutManager;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Static entry point. All state lives in the two static fields below, shared by every calling
 * activity.
 */
public class Afficheur {

    /**
     * Chooses which screen sendMessage shows on the presentation.
     */
    private enum AfficheurScreen{
        PANIER,
        FIN_VENTE
    }

    /**
     * Tri-state: null before the first start(), false when start() ran but the licence check or
     * the display probe failed, true once the holder exists. Once true it is never reset, so later
     * calls skip every check.
     */
    private static Boolean hasInstance;
    /**
     * Created at most once per process, because start() returns early as soon as hasInstance is
     * true.
     */
    private static AfficheurPresentation afficheurPresentation;

    /**
     * Each call goes through setActivity again, so the basket is re-read from DocHolder's current
     * document every time.
     */
    public static void AfficherPanier(Activity context){
        sendMessage(context, AfficheurScreen.PANIER);
    }

    public static void AfficherFinVente(Activity context){
        sendMessage(context, AfficheurScreen.FIN_VENTE);
    }

    /**
     * Passes the licence check when the customer-display feature is licensed or the active profile
     * is a demo; a null profile counts as non-demo. On failure, or when no display is found,
     * hasInstance stays false and the next call repeats the whole check.
     */
    private static void start(Activity context){
        if(hasInstance != null && hasInstance){
            return;
        }
        // Set before any early return so that sendMessage's unboxing of hasInstance never meets
        // null.
        hasInstance = false;

        RoverCashProfile rcProfil = ProfileHolder.getActive();

        boolean isDemo = rcProfil != null && rcProfil.isDemo();
        if(!Fonctionnalites.materiel.afficheurClient.get() && !isDemo){
            Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Afficheur client impossible dans cette licence");
            return;
        }

        // The display is only probed here; the Presentation itself is built later in setActivity,
        // with a fresh display lookup.
        if(getDisplay(context) != null) {
            afficheurPresentation = new AfficheurPresentation();
            hasInstance = true;
        }else{
            Log_Dev.afficheur_screen.d(Afficheur.class, "init", "No display was found");
        }
    }

    /**
     * Order matters: start() guarantees the holder, then setActivity binds or builds a
     * presentation for this activity, and only then is a screen shown on it.
     */
    private static void sendMessage(Activity context, AfficheurScreen afficheurScreen){
        start(context);
        if(!hasInstance){
            return;
        }

        afficheurPresentation.setActivity(context);
        // setActivity leaves presentation null when getDisplay finds no usable display at that
        // moment, so nothing is shown.
        if(afficheurPresentation.presentation == null){
            return;
        }
        switch (afficheurScreen){
            case PANIER :
                afficheurPresentation.presentation.showPanier();
                break;
            case FIN_VENTE:
                afficheurPresentation.presentation.showFinVente();
                break;
        }
    }


    /**
     * Starts at index 1, so the first entry of getDisplays() is never chosen, and returns the
     * first display whose name is not listed in IncompatibleDisplay. Example: three displays where
     * index 1 has a listed name and index 2 any other name gives index 2. With a single display,
     * the result is null.
     */
    private static Display getDisplay(Activity activity){
        DisplayManager displayManager = (DisplayManager) activity.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Number of displays : " + displays.length);
        for (int i = 1; i < displays.length; i++){
            Display display = displays[i];
            if(!IncompatibleDisplay.contains(display.getName())) {
                Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Found display at " + i);
                return display;
            }
            Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Écran incompatible avec l'afficheur client trouvé");

        }
        return null;
    }

    /**
     * Display names that are never used as the customer screen; they are compared exactly and
     * case-sensitively with Display.getName().
     */
    private enum IncompatibleDisplay{
        GOOGLE_MEET("HangoutsScreenCapture"),
        ANY_DESK("screencap");

        private String name;

        IncompatibleDisplay(String name) {
            this.name = name;
        }

        /**
         * A null name never matches, since equals(null) is false, so such a display counts as
         * compatible.
         */
        public static boolean contains(String name){
            for (IncompatibleDisplay incompatibleDisplay : values()){
                if(incompatibleDisplay.name.equals(name)){
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Keeps the presentation currently in use plus a per-activity-class cache, and decides whether
     * to reuse, replace or build one for each caller.
     */
    private static class AfficheurPresentation {

        /**
         * Affichage.getView inflates through this field, so it must point at the presentation that
         * will host the view when a screen is first built.
         */
        private MyPresentation presentation;
        /**
         * Keyed by the activity's simple class name. Weak references let a presentation be
         * collected once nothing else holds it; a cleared reference reads as null and triggers a
         * rebuild.
         */
        private Map<String, WeakReference<MyPresentation>> presentationMap = new HashMap<>();

        protected AfficheurPresentation(){
        }

        private void setActivity(Activity activity) {
            //Dans le cas ou la Presentation est toujours en vie.
            if (presentation != null) {
                //Hors Sunmi, PAX, HP, Albert, appareils gérant les activités sur écran secondaire et Android 8 et +
                if(!PeripheriquesDeviceInitialisor.isSunmi() && !PeripheriquesDeviceInitialisor.isPAX()
                        && !PeripheriquesDeviceInitialisor.isHP()
                        && !PeripheriquesDeviceInitialisor.isAlbert()
                        && !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS)
                        && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Reuse path: when none of the device checks pass, the feature is missing and
                    // the API level is below 26, the live presentation is re-shown whichever
                    // activity created it, and the cache is left untouched.
                    Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
                    Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);
                    // show() failures, such as WindowManager.BadTokenException when the window
                    // cannot be added, are logged instead of reaching the caller.
                    try {
                        presentation.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.afficheur_screen.e(Afficheur.class, "error on show", e.getMessage());
                    }
                    return;
                }
            }

            Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
            Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);

            // Two instances of the same activity class share this key, so the older instance's
            // presentation is replaced below.
            final String context = activity.getClass().getSimpleName();
            // Reset before the lookup so that a key miss or a cleared reference ends in building a
            // new presentation.
            presentation = null;
            //On récupère une Presentation liée à ce context si elle existe
            if(presentationMap.containsKey(context)){
                Log_Dev.afficheur_screen.d(getClass(), "setContext", "Context connu : " + context);
                // Null both when the weak reference was cleared and when an earlier call stored a
                // null presentation.
                presentation = presentationMap.get(context).get();
                //On vérifie si c'est bien la même instance
                if(presentation != null && presentation.getOwnerActivity() != activity){
                    Log_Dev.afficheur_screen.d(getClass(), "setContext", "Pas la même instance : " + presentation.getOwnerActivity().hashCode() + " - " + activity.hashCode());
                    try {
                        // Any exception from dismiss is swallowed; the presentation is dropped
                        // either way and rebuilt for the new owner.
                        presentation.dismiss();
                    }catch (Exception ignored){}
                    presentation = null;
                }
            }else{
                Log_Dev.afficheur_screen.d(getClass(), "setContext", "Context inconnu : " + context);
            }
            //On vérifie si on a une presentation, si non, on la construit
            if (presentation == null && getDisplay(activity) != null){
                Log_Dev.afficheur_screen.d(getClass(), "setContext","Create presentation with a new context : " + activity.hashCode());
                presentation = new MyPresentation(activity, getDisplay(activity), context);
                // Neither back presses nor outside touches close it; it closes only through
                // dismiss().
                presentation.setCancelable(false);
                presentation.setCanceledOnTouchOutside(false);
                // getOwnerActivity is compared with the next caller to detect a new instance of
                // the same activity class.
                presentation.setOwnerActivity(activity);

                // Only RCFragmentActivity callers get automatic cleanup. When the destroy callback
                // fires, the listener unregisters itself and dismisses this presentation, and
                // MyPresentation.dismiss also stops the basket scroll loop.
                if(activity instanceof RCFragmentActivity){
                    final MyPresentation finalPresentation = presentation;
                    final RCFragmentActivity rcActivity = (RCFragmentActivity) activity;
                    final ActivityListener activityListener = new ActivityListener();
                    activityListener.setOnDestroyListener(new ActivityListener.OnDestroyListener() {
                        @Override
                        public void onFragmentDestroy() {
                            activityListener.removeOnDestroyListener(this);
                            finalPresentation.dismiss();
                        }
                    });
                    rcActivity.addActivityListener(activityListener);
                }
                // Unless the first device check passes or the device reports
                // FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS, the window gets a system type:
                // TYPE_APPLICATION_OVERLAY from API 26, TYPE_TOAST when the device check on that
                // branch passes, and TYPE_SYSTEM_ALERT otherwise. The type is set before show()
                // because it is read when the window is added; the overlay types need the overlay
                // permission on Android.
                if (!PeripheriquesDeviceInitialisor.isSunmi() && !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS)){
                    //Pour les androids 8 et + (api 26 et +)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else if (PeripheriquesDeviceInitialisor.isPAX()) {
                        presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    } else {
                        presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
                try {
                    presentation.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.afficheur_screen.e(Afficheur.class, "error on show", e.getMessage());
                }
            }
            // Stored even when presentation is null, which the lookup above treats like a cleared
            // entry. It overwrites any earlier entry for this class name.
            presentationMap.put(context, new WeakReference<>(presentation));

            Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
            Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);

        }

        /**
         * Presentation whose content is one container that receives the basket and end-of-sale
         * views, each created on first use and kept for its lifetime. name is the activity class
         * name, used only as a log tag.
         */
        private class MyPresentation extends Presentation
        {
            private ViewGroup container;
            private ImageView imageViewBackground;
            private AffichagePanier affichagePanier;
            private AffichageFinVente affichageFinVente;

            private String pathImage;
            private String name;

            public MyPresentation(Context outerContext, Display display, String name) {
                super(outerContext, display, RCCommons.getThemeDefault());
                this.name = name;
                setContentView(R.layout.afficheur_client);
                container = findViewById(R.id.containerView);
                imageViewBackground = findViewById(R.id.presentationBackground);
                // The background logo loads at construction so the screen is not blank before a
                // screen is first chosen.
                updateBackground();
            }

            private void updateBackground(){
                String tempPath = RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE.get();
                if(!StringUtils.isBlank(tempPath) && !tempPath.equals(pathImage)) {
                    pathImage = tempPath;
                    RCPicasso.get().load("file://" + pathImage).fit().into(imageViewBackground);
                }
            }

            /**
             * The first call builds the basket view, runs its start hook (a no-op here) and adds
             * it to the container; every call then makes it visible and refreshes it from the
             * current document.
             */
            private void showPanier(){
                Log_Dev.afficheur_screen.d(getClass(), name, "showPanier");
                updateBackground();
                if(affichagePanier == null){
                    affichagePanier = new AffichagePanier();
                    affichagePanier.start();
                    container.addView(affichagePanier.getView());
                }
                affichagePanier.show();
                affichagePanier.update();
            }

            private void showFinVente(){
                Log_Dev.afficheur_screen.d(getClass(), name, "showFinVente");
                updateBackground();
                // The end-of-sale view is created once; every call shows it again through start().
                if(affichageFinVente == null){
                    affichageFinVente = new AffichageFinVente();
                    container.addView(affichageFinVente.getView());
                }
                affichageFinVente.start();
            }

            /**
             * This and the overrides after it, down to cancel, only log the event under this
             * presentation's name and then defer to Presentation.
             */
            @Override
            protected void onStart() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onStart");
                super.onStart();
            }

            @Override
            protected void onStop() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onStop");
                super.onStop();
            }

            @Override
            public void onDisplayChanged() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onDisplayChanged");
                super.onDisplayChanged();
            }

            @Override
            public void onDisplayRemoved() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onDisplayRemoved");
                super.onDisplayRemoved();
            }

            /**
             * The scroll runnable reposts itself, so its pending callback is removed before
             * closing to stop steps against views of a dismissed presentation.
             */
            @Override
            public void dismiss() {
                Log_Dev.afficheur_screen.d(getClass(), name, "dismiss");
                if (affichagePanier != null && affichagePanier.viewPanier != null) {
                    affichagePanier.viewPanier.handler.removeCallbacks(affichagePanier.viewPanier.runnable);
                }
                super.dismiss();
            }

            @Override
            public Bundle onSaveInstanceState() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onSaveInstanceState");
                return super.onSaveInstanceState();
            }

            @Override
            public void onRestoreInstanceState(Bundle savedInstanceState) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onRestoreInstanceState");
                super.onRestoreInstanceState(savedInstanceState);
            }

            @Override
            public void onContentChanged() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onContentChanged");
                super.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onWindowFocusChanged > hasFocus : " + hasFocus);
                super.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onAttachedToWindow");
                super.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                Log_Dev.afficheur_screen.d(getClass(), name, "onDetachedFromWindow");
                super.onDetachedFromWindow();
            }

            @Override
            public View onCreatePanelView(int featureId) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onCreatePanelView");
                return super.onCreatePanelView(featureId);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onWindowStartingActionMode");
                return super.onWindowStartingActionMode(callback);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onWindowStartingActionMode > type : " + type);
                return super.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onActionModeStarted > mode : " + mode);
                super.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                Log_Dev.afficheur_screen.d(getClass(), name, "onActionModeFinished > mode : " + mode);
                super.onActionModeFinished(mode);
            }

            @Override
            public void cancel() {
                Log_Dev.afficheur_screen.d(getClass(), name, "cancel");
                super.cancel();
            }
        }

        /**
         * Base for views inflated lazily into a MyPresentation's container.
         */
        public abstract class Affichage{
            protected View view;

            /**
             * Inflates with no parent on first call, through the outer presentation field's
             * inflater, and caches the result; later changes to that field do not affect a view
             * already built.
             */
            protected final View getView() {
                if(view == null){
                    view = presentation.getLayoutInflater().inflate(getLayoutID(), null, false);
                }
                return view;
            }

            protected abstract int getLayoutID();
            /**
             * Default hook does nothing; AffichageFinVente overrides it to show and auto-hide.
             */
            protected void start(){};

            /**
             * Does nothing until getView has inflated the view.
             */
            protected void show(){
                if(view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

        }

        public class AffichageFinVente extends Affichage {
            public AffichageFinVente(){
                super();
            }

            @Override
            protected int getLayoutID() {
                return R.layout.afficheur_client_fin_vente;
            }

            /**
             * Shows the view, then posts a hide to the main looper 3000 ms later. Each call posts
             * its own separate hide.
             */
            @Override
            public void start() {
                getView().setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView().setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }

        /**
         * Basket screen: one inflated layout holding both the basket block (ViewPanier) and the
         * empty-state fields (ViewEmpty), each wrapper created on first need.
         */
        public class AffichagePanier extends Affichage {
            private ViewPanier viewPanier;
            private ViewEmpty viewEmpty;

            public AffichagePanier(){
                super();
            }

            @Override
            protected int getLayoutID() {
                return R.layout.afficheur_client_default;
            }

            /**
             * Looks up ids inside the inflated basket layout, inflating it first if needed.
             */
            private <T extends View> T findViewById(int id){
                return getView().findViewById(id);
            }

            private Context getContext(){
                return getView().getContext();
            }

            /**
             * Shows the empty state when there is no DocHolder or no current document, or the
             * document is an LMBDevis or is empty. Otherwise it builds ViewPanier once, makes its
             * block visible and refreshes it.
             */
            public void update() {
                LMDocument currentDocument = DocHolder.getInstance() != null ? DocHolder.getInstance().getCurrentDoc() : null;
                if (currentDocument == null || currentDocument instanceof LMBDevis || currentDocument.isEmpty()){
                    hidePanier();
                } else{
                    if(viewPanier == null){
                        viewPanier = new ViewPanier();
                    }
                    viewPanier.mainLayout.setVisibility(View.VISIBLE);
                    viewPanier.update();
                }
            }

            /**
             * Only the basket block is hidden here; the empty-state fields are refreshed with the
             * date and large logo without changing their visibility.
             */
            private void hidePanier(){
                if(viewPanier != null){
                    viewPanier.mainLayout.setVisibility(View.GONE);
                }
                if(viewEmpty == null){
                    viewEmpty = new ViewEmpty();
                }
                viewEmpty.update();
            }

            private class ViewEmpty{
                private ImageView imageBackground;
                private TextView txtDate;

                /**
                 * Tracks its own last loaded path, apart from MyPresentation's, so the background
                 * and this image each load the large logo once per path change.
                 */
                private String pathImage;

                private ViewEmpty(){
                    imageBackground = findViewById(R.id.presentation_image_background);
                    txtDate = findViewById(R.id.presentation_video_txt_date);
                }

                /**
                 * The date is taken fresh on each call; the logo reload follows the same
                 * non-blank, changed-path rule as updateBackground.
                 */
                private void update() {
                    txtDate.setText(LMBDateDisplay.getDateAsStr(new Date(), false));

                    String tempPath = RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE.get();
                    if(!StringUtils.isBlank(tempPath) && !tempPath.equals(pathImage)) {
                        pathImage = tempPath;
                        RCPicasso.get().load("file://" + pathImage).fit().into(imageBackground);
                    }
                }
            }

            /**
             * Binds the basket block: date, small logo, item list with back-and-forth auto-scroll,
             * state label, total and amount due.
             */
            private class ViewPanier{
                private View mainLayout;
                private ImageView imgPanierEncours;
                private TextView txtDate, txtTotal, txtLabelEtat, txtAPayer;
                private RecyclerView recyclerViewPanier;
                private SimplePanierRecyclerAdapter simplePanierRecyclerAdapter;
                /**
                 * count is the list position last scrolled to; flag true means the next step moves
                 * down (count++), false means it moves up.
                 */
                private int count;
                private boolean flag;
                /**
                 * Delay in milliseconds between two scroll steps.
                 */
                private int speedScroll;
                /**
                 * Uses the no-argument constructor, so it is bound to the looper of the thread
                 * that builds this ViewPanier.
                 */
                private Handler handler;
                private Runnable runnable;

                private String pathImage;

                private ViewPanier() {
                    mainLayout = findViewById(R.id.viewPanier);
                    imgPanierEncours = mainLayout.findViewById(R.id.presentation_video_panier_frame);
                    txtDate = mainLayout.findViewById(R.id.presentation_video_txt_date);
                    txtTotal = mainLayout.findViewById(R.id.vente_txt_montant_total);
                    txtLabelEtat = mainLayout.findViewById(R.id.txt_etat_paiement);
                    txtAPayer = mainLayout.findViewById(R.id.vente_txt_montant_a_regler);

                    recyclerViewPanier = mainLayout.findViewById(R.id.presentation_video_panier_recyclerview);
                    recyclerViewPanier.setLayoutManager(new AutoScrollLinearLayoutManager(getContext()));
                    // Fixed size means adapter content changes do not resize the RecyclerView
                    // itself.
                    recyclerViewPanier.setHasFixedSize(true);
                    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                    itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider));
                    recyclerViewPanier.addItemDecoration(itemDecoration);
                    simplePanierRecyclerAdapter = new SimplePanierRecyclerAdapter(getContext());
                    recyclerViewPanier.setAdapter(simplePanierRecyclerAdapter);

                    speedScroll = 600;
                    handler = new Handler();
                    // Défilement automatique en aller-retour dans la liste du panier
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Ping-pong trace with 3 items and count starting at 2: reaching the
                            // last index sets flag false and reaching 0 sets it true, so positions
                            // go 1, 0, 1, 2, 1, and so on. If the list shrinks until count is no
                            // longer below getItemCount, the loop stops without reposting until
                            // launchScrollAuto runs again.
                            if (count < simplePanierRecyclerAdapter.getItemCount()) {
                                if (count == simplePanierRecyclerAdapter.getItemCount() - 1) {
                                    flag = false;
                                } else if (count == 0) {
                                    flag = true;
                                }
                                if (flag) count++;
                                else count--;
                                recyclerViewPanier.smoothScrollToPosition(count);
                                handler.postDelayed(this, speedScroll);
                            }
                        }
                    };
                }

                /**
                 * Order: reload the adapter data, jump to the last line, restart the scroll loop
                 * from there, then refresh the amounts and the small logo.
                 */
                private void update() {
                    txtDate.setText(LMBDateDisplay.getDateAsStr(new Date(), false));
                    simplePanierRecyclerAdapter.updateDatas();
                    // Starting at the last line matches count in launchScrollAuto, so the first
                    // scheduled step moves up by one.
                    recyclerViewPanier.scrollToPosition(simplePanierRecyclerAdapter.getItemCount() - 1);
                    launchScrollAuto();
                    refreshLabelEtat();

                    String tempPath = RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_SMALL.get();
                    if(!StringUtils.isBlank(tempPath) && !tempPath.equals(pathImage)) {
                        pathImage = tempPath;
                        RCPicasso.get().load("file://" + pathImage).fit().into(imgPanierEncours);
                    }
                }


                /**
                 * Removes any pending step so that only one loop runs, then restarts after
                 * speedScroll ms from the last index; with 0 or 1 items nothing is posted. Setting
                 * flag true is overwritten on the first step, because count equals the last index.
                 */
                private void launchScrollAuto() {
                    handler.removeCallbacks(runnable);
                    if (simplePanierRecyclerAdapter.getItemCount() > 1) {
                        count = simplePanierRecyclerAdapter.getItemCount() - 1;
                        flag = true;
                        handler.postDelayed(runnable, speedScroll);
                    }
                }


                /**
                 * The label comes from DocumentUtils using five flags: no payments yet, amount due
                 * exactly zero, amount due not negative, return document, and a constant true.
                 * compareTo is used, so 0.00 counts as zero whatever its scale. Example: toPay of
                 * -12.50 makes both amount flags false and displays 12.50 through abs(), while the
                 * total is shown from getMontant() unchanged.
                 */
                private void refreshLabelEtat(){
                    LMDocument document = DocHolder.getInstance().getCurrentDoc();
                    if(document == null) {
                        return;
                    }
                    BigDecimal toPay = getToPayValue();
                    String label = DocumentUtils.getEncaissementLabel(getContext(), document.getReglements().getList().isEmpty(), toPay.compareTo(BigDecimal.ZERO) == 0, toPay.compareTo( BigDecimal.ZERO) >= 0, document.isRetour(), true);
                    txtLabelEtat.setText(label);
                    txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontant()));
                    txtAPayer.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(toPay.abs()));
                }

                /**
                 * An LMBCommande uses its closing amount due, any other document its plain amount
                 * due, and no document gives ZERO.
                 */
                private BigDecimal getToPayValue(){
                    LMDocument document = DocHolder.getInstance().getCurrentDoc();
                    if (document != null) {
                        if (document instanceof LMBCommande) {
                            return ((LMBCommande) document).getCloturationToPayValue();
                        } else {
                            return document.getToPayValue();
                        }
                    } else {
                        return BigDecimal.ZERO;
                    }
                }
            }
        }
    }

}
