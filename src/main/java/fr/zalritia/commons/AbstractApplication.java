/*
 * Sets up the shared library when the process starts. CommonsCore gets the context first. Each
 * global holder then receives the implementation that the subclass returns from the matching
 * abstract getter, and the payment terminal layer starts with this application. Lifecycle
 * callbacks follow the activity in front, for getCurrentActivity. AbstractBridge supplies the home
 * and login screens of the activity bridge.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.tpe.RCTpe;

/**
 * Base of the flavour's Application: at start it installs what the flavour hands in through the
 * factory overrides (bridges, access rules, initializer, migrations, ticket models, theme, base
 * database, ESB factories) and keeps the context for CommonsCore.
 */
public abstract class AbstractApplication extends Application implements RCTpe.RCTpeApplication {

    /**
     * Written only by the lifecycle callbacks below. It is null before the first activity is
     * created and after the current one is destroyed.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done before any other setup, so the context is in place for every step that follows.
        CommonsCore.init(this);
        CommonsCore.setApplicationName(getApplicationName());

        // Each abstract getter is called exactly once, here, and its result goes to the matching
        // global holder.
        RCCommons.setAppTheme(getAppTheme());
        ActivityBridge.setInstance(getActivityBridge());
        ModelBridge.setInstance(getModelBridge());
        ActionAccess.setInstance(getActionAccess());
        ApplicationInitializer.setInstance(getApplicationInitialiser());
        AppNotificationManager.addManager(addAppNotificationManager());
        LMBVersionning.setMinVersionAllowed(getMinVersionAllowed());
        VariableValueManager.setInstance(getVariableValueManager());
        FactoryBuilder.setInstance(getFactoryBuilder());
        TicketModelManager.setInstance(getTicketModelManager());
        MigrationManager.migrationManagerGetter = getMigrationManagerGetter();
        ReglementUtils.setInstance(getReglementsUtils());
        LMBUUID.setInstance(getLMBUuid());
        ArticleEffetListener.setInstance(getArticleEffetListener());
        LMBDatabase.getInstance().setBaseDbPath(getBaseDbPath());
        Legislation.setNumCertification(getNumCertification());
        // This application is passed twice: once as the context and once as the
        // RCTpe.RCTpeApplication it implements.
        RCTpe.init(this, this);

        // Reads the theme stored by setAppTheme above, so it must stay after that call.
        RCCommons.getAppTheme().initCategsIconsBDD();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creating and resuming make an activity current, so a new activity counts as
                // current even before it resumes.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the destroyed activity is the current one, so
                // destroying an activity in the background keeps the one in front.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * The screen in front (last created or resumed), null when none is alive.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    protected abstract ActionAccess getActionAccess();

    protected abstract ApplicationInitializer getApplicationInitialiser();

    protected abstract AppNotificationManager addAppNotificationManager();

    protected abstract LMBVersionning.Version getMinVersionAllowed();

    protected abstract VariableValueManager getVariableValueManager();

    protected abstract FactoryBuilder getFactoryBuilder();

    protected abstract TicketModelManager getTicketModelManager();

    protected abstract MigrationManager.MigrationManagerGetter getMigrationManagerGetter();

    protected abstract String getApplicationName();

    protected abstract RCCommons.AppTheme getAppTheme();

    protected abstract ReglementUtils getReglementsUtils();

    protected abstract LMBUUID getLMBUuid();

    protected abstract ActivityBridge getActivityBridge();

    protected abstract ModelBridge getModelBridge();

    protected abstract ArticleEffetListener getArticleEffetListener();

    protected abstract String getBaseDbPath();

    protected abstract String getNumCertification();

    /**
     * Activity bridge of the UI library: picks the home screen by tablet or phone mode and gives
     * the library's login screen; the flavour maps the other roles.
     */
    public abstract static class AbstractBridge extends ActivityBridge {

        /**
         * The subclass supplies both screens; getAccueilActivityClass picks one of them on each
         * call.
         */
        protected abstract Class getTabletAccueilActivityClass();

        protected abstract Class getPhoneAccueilActivityClass();

        @Override
        public Class getAccueilActivityClass() {
            // Decided on every call and never cached, so a change of tab mode is followed.
            return CommonsCore.isTabMode() ? getTabletAccueilActivityClass() : getPhoneAccueilActivityClass();
        }

        @Override
        public Class getLoginActivity() {
            return LoginActivity.class;
        }
    }
}
