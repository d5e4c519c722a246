/*
 * First launch activity: it sets tablet mode and then runs the base start-up. On a first launch
 * with the onboarding flag on, it shows three slides first and delays the base start-up until they
 * end. Its init task installs an AKDocHolder as the current document holder. It supplies a loading
 * screen whose text and progress widgets fill inherited fields, and it consumes back presses.
 */
package fr.zalritia.airkitchen;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.commons.InitTasksManager;
import fr.zalritia.commons.activities.RCFirstActivity;
import fr.zalritia.commons.activities.launch.VideoLancement;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;

import java.util.ArrayList;
import java.util.List;

public class AirKitchenPremiereActivity extends RCFirstActivity {

    private static final String TAG = "AKFirstActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after base creation, before onCreated starts the start-up sequence.
        CommonsCore.setTabletMode();
    }

    @Override
    protected void onCreated() {
        // With the onboarding flag on and a first launch, the slides play and the method returns,
        // so the base start-up runs once, from onEndVideo.
        if(AKLaunchActivity.TEST_NEW_ONBOARDING && VideoLancement.isFirstLaunch()){
            VideoLancement videoLancement = new VideoLancement();
            videoLancement.start(this, generateListSlides(), () -> {
                onEndVideo();
            });
            return;
        }

        super.onCreated();

    }

    private List<VideoLancement.Slide> generateListSlides() {
        List<VideoLancement.Slide> slides = new ArrayList<>();

        slides.add(new VideoLancement.Slide(R.drawable.illustration_launch_encaissement, 0, R.string.txt_launch_ventes_encaissements));
        slides.add(new VideoLancement.Slide(R.drawable.illustration_launch_gestion, 0, R.string.txt_launch_gestion_etablissement));
        slides.add(new VideoLancement.Slide(R.drawable.illustration_launch_clients, 0, R.string.txt_launch_clients));
        return slides;
    }

    /**
     * Called when the slides end; initView runs before the postponed base start-up resumes.
     */
    protected void onEndVideo(){
        initView();
        super.onCreated();
    }

    @Override
    protected InitTasksManager.InitTask getinitDocHolder() {
        return new InitDocHolderTask();
    }

    private static class InitDocHolderTask extends InitTasksManager.InitTask{

        public InitDocHolderTask() {
            super("");
        }

        @Override
        protected void doExecute() {
            // end() follows at once, so the task completes inside doExecute.
            DocHolder.setCurrentHolder(new AKDocHolder());
            end();
        }

    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        return false;
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent; the inherited textLoading and progressBar fields then point
        // at this layout's widgets.
        View loadingScreen = getLayoutInflater().inflate(R.layout.ak_loading_screen, null, false);
        textLoading = (TextView) loadingScreen.findViewById(R.id.first_activity_edit_text);
        progressBar = (ProgressBar) loadingScreen.findViewById(R.id.first_activity_progress_bar);
        return loadingScreen;
    }

    @Override
    public boolean executeOnBackPressed() {
        return true;
    }
}
