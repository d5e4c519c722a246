/*
 * Base launch activity: on creation, unless CommonsCore reports the app as already launched, it
 * sets the content view, starts device services and then either opens the permission screen or
 * runs the init tasks. start builds the common task list plus any subclass tasks and runs them
 * through InitTasksManager, which reports progress to progressBar and textLoading. When the tasks
 * end, it records the open date, reopens LaunchActivity and finishes itself. Subclasses supply the
 * content view, the doc holder init task and optionally extra tasks, and are expected to set the
 * progress views.
 */
package fr.zalritia.commons.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.InitTasksManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.List;

public abstract class RCFirstActivity extends RCFragmentActivity {

    /**
     * May stay null; the progress callbacks check it before use.
     */
    protected ProgressBar progressBar;
    protected TextView textLoading;

    /**
     * The view passed to setContentView in initView.
     */
    protected abstract View getContentView();

    /**
     * Its task is placed after the profile loader and before the ticket model task in the common
     * list.
     */
    protected abstract InitTasksManager.InitTask getinitDocHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log_Dev.start.d(RCFirstActivity.class, "onCreate", "Début de RCFirstActivity");

        // Returns early, so no view is set and no init task runs in that case.
        if (CommonsCore.isLaunchedApp(this)) {
            return;
        }
        initView();
        onCreated();
    }

    @Override
    public void pop(PopupView popupView) {
        PopupView.popInPopup(this, popupView);
    }

    protected void initView(){
        setContentView(getContentView());
    }

    /**
     * Device services start before the permission check, so they run even if permissions are later
     * refused.
     */
    protected void onCreated(){
        DeviceModel.get().startServices(getApplicationContext());
        if(needDemandePermissions()){
            launchDemandePermissionActivity();
        }else {
            start();
        }
    }

    protected void launchDemandePermissionActivity(){
        DemandePermissionActivity.open(this);
    }

    /**
     * The permission screen is needed when AndroidUtils.requestPermissions returns false for the
     * two storage permissions.
     */
    protected boolean needDemandePermissions(){
        return !AndroidUtils.requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, this);
    }

    /**
     * Common tasks run first, then subclass tasks; the same list is passed to the listener so it
     * can size the progress bar.
     */
    private void executeInitTask(){
        Log_Dev.general.i(getClass(),"executeInitTask","Exécution des taches d'init");
        List<InitTasksManager.InitTask> allTask = new ArrayList<>();
        allTask.addAll(getCommonApptask(this));
        allTask.addAll(getUniqueAppTasks());
        InitTasksManager.execute(allTask, getTaskListener(allTask));
    }

    protected InitTasksManager.TaskListener getTaskListener(final List<InitTasksManager.InitTask> initTasks) {
        return new InitTasksManager.TaskListener() {
            @Override
            public void setMax(int max) {
                // The maximum comes from the task list size rather than the max argument.
                if (progressBar != null)
                    progressBar.setMax(initTasks.size());
            }

            @Override
            public void currentTask(String taskList) {
                textLoading.setText(taskList + "...");
            }

            @Override
            public void notifyProgress() {
                if (progressBar != null) {
                    // Advances by one for each finished task.
                    progressBar.setProgress(progressBar.getProgress() + 1);
                }
            }

            @Override
            public void end() {
                Log_Dev.start.d(RCFirstActivity.class,"executeInitTask.end","Fin des taches d'initialisations");
                // The last step of startup; it hands control to launchActivityDevice.
                launchActivityDevice();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission screen's result is handled; other request codes fall through.
        switch (requestCode){
            case DemandePermissionActivity.REQUEST_DEMANDE_PERMISSION:{
                // Checks the two storage permissions again: granted runs start, refused shows a
                // popup that closes the app.
                AndroidUtils.requestPermissions(this, new ActivityRequestPermissions.OnPermissionsResult() {
                    @Override
                    public void onPermissionsGranted() {
                        start();
                    }
                    @Override
                    public void onPermissionsRefused() {
                        showCloseAppPopup();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
        }
    }

    protected void start(){
        executeInitTask();
    }

    private List<InitTasksManager.InitTask> getCommonApptask(Context context){
        // The Legislation instance is discarded before the task list is built.
        Legislation.killInstance();
        List<InitTasksManager.InitTask> tasks = new ArrayList<>();
        tasks.add(new InitTasksManager.SystemInit(this));
        tasks.add(new InitTasksManager.VersionInit(context));
        tasks.add(new InitTasksManager.CheckUpdates(context));
        tasks.add(new InitTasksManager.TerminalInit(getApplicationContext()));
        // The profile loader is added only when at least one profile exists.
        if(!RoverCashProfiles.getAllProfiles(false).isEmpty()){
            tasks.add(new InitTasksManager.ProfileLoader(this));
        }
        tasks.add(getinitDocHolder());
        tasks.add(new InitTasksManager.InitTicketModelManagerTask());
        tasks.add(new InitTasksManager.InitLogSenderManagerTask());
        tasks.add(new InitTasksManager.InitNFTask());
        return tasks;
    }

    /**
     * Empty by default; subclasses override it to append tasks after the common ones.
     */
    protected ArrayList<InitTasksManager.InitTask> getUniqueAppTasks() {
        return new ArrayList<>(0);
    }

    protected void launchActivityDevice(){
        // Posted to the UI thread because starting an activity and finishing this one must happen
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log_Dev.general.i(RCFirstActivity.this.getClass(), "launchActivityDevice", "On restart l'app à partir de la LaunchActivity");
                // The open time is stored in the request date format before relaunching.
                MappingManager.getInstance().setVariableValue(
                        RoverCashVariableInstance.DATE_LAST_OPEN,
                        LMBDateFormatters.getDateTimeFormatterForRequest().format(LocalDateTime.now())
                );
                // Opening LaunchActivity and then finishing removes this activity from the back
                // stack.
                LaunchActivity.open(RCFirstActivity.this, false);
                finish();
            }
        });
    }

    private void showCloseAppPopup(){
        MessagePopupNice mpn = new MessagePopupNice(getBaseContext().getResources().getString(R.string.message_refus_permission),
                CommonsCore.getResourceString(getBaseContext(), R.string.fermeture_app),
                CommonsCore.getResourceString(getBaseContext(), R.string.compris));
        // Not cancellable, so the only way out is the validate action, which closes the app.
        mpn.setCancellable(false);
        mpn.setOnValidateListener(new Runnable() {
            @Override
            public void run() {
                CommonsCore.closeApp(RCFirstActivity.this);
            }
        });
        mpn.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the startup KPI measurement whenever this activity is destroyed, including after
        // finish in launchActivityDevice.
        Log_Kpi.end(Log_Kpi.KpiMetrics.DEMARRAGE_APPLI);
    }
}
