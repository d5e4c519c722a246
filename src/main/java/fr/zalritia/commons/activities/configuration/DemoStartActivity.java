/*
 * Shows a grid of demos the user can start, building its list in two phases. The first phase takes
 * the bundled default demos: they are loaded by DemoApkLoader on first launch, or read back
 * through DemoSystem and filtered to the current locale. The second phase merges in demos listed
 * by DemoCloudLoader, skipping duplicate refs. A tile either launches a ready demo or downloads it
 * first; a cloud demo is downloaded and unpacked into a DemoSystem, then follows the same system
 * path. Launching clears the current document, opens the demo profile, replaces the mapping values
 * and opens Panier. The shared fields isLoadingDemo and progressHUD are reused by every stage.
 */
package fr.zalritia.commons.activities.configuration;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.demoManager.DemoAbstract;
import fr.zalritia.core.demoManager.DemoApkLoader;
import fr.zalritia.core.demoManager.DemoCloud;
import fr.zalritia.core.demoManager.DemoCloudLoader;
import fr.zalritia.core.demoManager.DemoDatasDownloader;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.ArrayList;
import java.util.List;

public class DemoStartActivity extends RCActivity {

	/**
	 * Bundled demos from RCCommons, loaded on first launch and also used as the threshold in
	 * finishedDownloading for showing the no-connection text.
	 */
	private List<DemoSystem> defaultDemos;
	/**
	 * max and cpt count the default-demo loader callbacks: max is the number of loaders started,
	 * and cpt counts successes and failures alike.
	 */
	private int max;
	private int cpt;
	/**
	 * Set by the load tasks' onPreExecute and cleared in their success and failure callbacks;
	 * while true, tile clicks are ignored and back handling skips the demo-profile reset.
	 */
	private boolean isLoadingDemo = false;
	/**
	 * A single HUD slot reused by the APK, cloud and launch stages; each stage overwrites it with
	 * a new instance.
	 */
	private LMBSVProgressHUD progressHUD;
	/**
	 * Backs the adapter; a tile's position is its index here.
	 */
	private List<DemoAbstract> demos;
	private DemoVignetteAdapter demoAdapter;
	/**
	 * Tile views cached by position, so getView builds each tile once; cleared in onPause.
	 */
	private List<View> demosView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets get the landscape layout and phones the portrait one; getView makes the same
		// choice for tiles.
		if (CommonsCore.isTabMode()) {
			setContentView(R.layout.demo_start_activity);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else
		{
			setContentView(R.layout.phone_demo_start_activity);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		findViewById(R.id.layout_compte_entreprise_retour).setOnClickListener(v -> onBackPressed());

		demos = new ArrayList<>();

		// Must be set before initDemos, because downloadAllDemosApk and finishedDownloading both
		// read it.
		defaultDemos = RCCommons.getDefaultDemos(this);
		demoAdapter = new DemoVignetteAdapter();
		((GridView) findViewById(R.id.grid_view_demo)).setAdapter(demoAdapter);
		initDemos();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the cache makes getView inflate every tile again, with current readiness, the
		// next time the grid asks.
		demosView = null;
	}

	private void initDemos() {
		List<DemoSystem> listDemosSystem = DemoSystem.getAllDemoSystem();
		
		// An empty store means no demo has been installed yet, so the defaults are loaded first;
		// their last callback then starts the cloud phase.
		if(listDemosSystem.isEmpty()){		
			this.downloadAllDemosApk();			//Pour le premier lancement
		}//On cherche les démos présentes dans SD
		else{
			demos = new ArrayList<>();
			for (DemoSystem demoSystem : listDemosSystem){
				// Keeps only demos whose locale string equals the current locale's toString().
				if (demoSystem.getLocale().equals(RoverCashLanguage.getCurrentLocale().toString())) {
					demos.add(demoSystem);
				}
			}
			this.downloadAllDemosCloud(); // on cherche les démos dispo sur le cloud
		}
	}

	/**
	 * Reached in the shown code only when no network is available. With 2 defaults and 2 demos
	 * listed the no-connection text appears; with 3 demos it stays hidden.
	 */
	private void finishedDownloading() {
		if (progressHUD != null) {
			progressHUD.dismiss();
		}
		if (demos.size() <= defaultDemos.size()) {
			findViewById(R.id.demo_start_activity_txt_no_connection).setVisibility(View.VISIBLE);
		}
		demoAdapter.notifyDataSetChanged();
	}

	private boolean demoIsAlreadyLoaded(DemoAbstract d) {
		boolean ret = false;
		for (DemoAbstract item : demos) {
			// Uses String.matches, so the existing item's ref acts as a regular expression;
			// identical plain refs match.
			if (d.getRef().matches(item.getRef())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Unlike addDemos, this applies the locale filter and refreshes the grid for each single demo.
	 */
	private void addDemo(DemoAbstract dem) {
		if (!demoIsAlreadyLoaded(dem)) {
			if (dem.getLocale().equals(RoverCashLanguage.getCurrentLocale().toString())) {
				demos.add(dem);
				demoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Cloud demos are added without a locale check; only duplicate refs are skipped, and the grid
	 * refreshes once at the end.
	 */
	private void addDemos(List<? extends DemoAbstract> liD) {
		for (DemoAbstract item : liD) {
			if (!demoIsAlreadyLoaded(item)) {
				demos.add(item);
			}
		}
		demoAdapter.notifyDataSetChanged();
	}

	/*******************************************************/
	/**********DL DES DEMOS LOCALES logiciel********************/
	/*******************************************************/

	private void downloadAllDemosApk() {
		// With no bundled demos, the flow goes straight to the cloud phase.
		if (defaultDemos.size() > 0) {
			progressHUD = new LMBSVProgressHUD(this, getActivity().getResources().getString(R.string.demo_activity_loading_apk), true);
			progressHUD.showInView();

			max = defaultDemos.size();
			cpt = 0;

			// One listener is shared by all loaders, so each loader's success or failure advances
			// the same counter.
			DemoApkLoader.OnApkDatasLoadedListener mListener = new DemoApkLoader.OnApkDatasLoadedListener() {
				@Override
				public void onProgress(int downloaded, int total) {
				}

				@Override
				public void onSuccess(DemoSystem dem) {
					decreamentAndTest(dem);
				}

				@Override
				public void onFailed() {
					decreamentAndTest(null);
				}
			};

			for (DemoSystem demo : defaultDemos) {
				new DemoApkLoader(getApplicationContext(), demo, DemoApkLoader.LOADING_MODE.PRESENTATION_LOADING, mListener)
						.load(true);
			}
		} else {
			downloadAllDemosCloud();
		}
	}

	/**
	 * Counts up, not down. With max = 3, the first two callbacks show "1 / 3" and "2 / 3", and the
	 * third dismisses the HUD and starts the cloud phase. Relies on the HUD created in
	 * downloadAllDemosApk.
	 */
	private void decreamentAndTest(DemoSystem sys) {
		if (sys != null) {
			addDemo(sys);
		}
		cpt++;
		if (cpt >= max) {
			progressHUD.dismiss();
			progressHUD = null;
			downloadAllDemosCloud();
		} else {
			progressHUD.setMessage(cpt + " / " + max);
		}
	}

	/*******************************************************/
	/**********DL DES DEMOS DISPO SUR LE CLOUD********************/
	/*******************************************************/
	private void downloadAllDemosCloud() {
		// Offline, the cloud phase is skipped and finishedDownloading dismisses any HUD and may
		// show the no-connection text.
		if (!CommonsCore.isNetworkAvailable(getActivity())) {
			finishedDownloading();
			return;
		}

		// The success and failure callbacks do not call finishedDownloading, so the no-connection
		// text is shown only on the offline path.
		DemoCloudLoader demoCloudLoader = new DemoCloudLoader(new DemoCloudLoader.OnDemoListDownloaded() {
			@Override
			public void onPreExecute() {
				progressHUD = new LMBSVProgressHUD(DemoStartActivity.this);
				progressHUD.showInView();
				progressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading));
			}

			@Override
			public void onSuccess(List<DemoCloud> li) {
				progressHUD.dismiss();
				addDemos(li);
				demoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail() {
				progressHUD.dismiss();
				showError();
				demoAdapter.notifyDataSetChanged();
			}
		});
		demoCloudLoader.download();
	}

	/**
	 * Serves tiles from demos, cached by position in demosView; the recycled view passed in is not
	 * reused.
	 */
	private class DemoVignetteAdapter extends BaseAdapter {

		/**
		 * Dispatches on the demo's runtime type; a DemoAbstract that is neither DemoCloud nor
		 * DemoSystem does nothing when clicked.
		 */
		private class OnClickDownloadDemo implements View.OnClickListener {
			private final DemoAbstract demo;

			private OnClickDownloadDemo(DemoAbstract demo) {
				this.demo = demo;
			}

			@Override
			public void onClick(View arg0) {
				if (demo instanceof DemoCloud) {
					loadAndLaunchDemoCloud((DemoCloud) demo);
				} else if (demo instanceof DemoSystem) {
					loadAndLaunchDemoSystem((DemoSystem) demo);
				}
			}
		}
		
		@Override
		public int getCount() {
			return demos.size();
		}

		@Override
		public Object getItem(int index) {
			return demos.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int pos, View vignette, ViewGroup container) {
			final DemoAbstract demo = demos.get(pos);

			if (demosView == null) {
				demosView = new ArrayList<>();
			}
			// A tile is built only when the cache holds fewer than pos + 1 entries, and the new
			// tile is appended; otherwise the cached tile is returned as is.
			if (demosView.size() <= pos) {
				if (CommonsCore.isTabMode()) {
					vignette = getLayoutInflater().inflate(R.layout.start_demo_vignette, null, false);
				} else
				{
					vignette = getLayoutInflater().inflate(R.layout.start_demo_vignette_phone, null, false);
				}

				TextView nomDemo = (TextView) vignette.findViewById(R.id.demo_name);
				final ImageView vignetteDrawable = (ImageView) vignette.findViewById(R.id.demo_activity_vignette_drawable);
				final ImageView photoDemo = (ImageView) vignette.findViewById(R.id.demo_photo);
				final View vignettePräte = vignette.findViewById(R.id.vignette_demo_ready);
				final View vignetteToDownload = vignette.findViewById(R.id.vignette_demo_to_download);
				final Button startButton = (Button) vignette.findViewById(R.id.vignette_demo_start);
				final Button downloadButton = (Button) vignette.findViewById(R.id.vignette_demo_download);

				nomDemo.setText(demo.getLib(DemoStartActivity.this));

				// A transparent drawable is tinted with the app colour from RCCommons and serves
				// as the background until an icon is set.
				vignetteDrawable.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				vignetteDrawable.setColorFilter(CommonsCore.getResourceColor(getApplicationContext(), RCCommons.getColor()));

				// A locally held bitmap is used first; a cloud demo without one fills the
				// ImageView through DemoCloud's own loader.
				Bitmap bmp = demo.getIconPresentationBitmap();
				if (bmp != null) {
					vignetteDrawable.setImageBitmap(bmp);
				} else if (demo instanceof DemoCloud) {
					DemoCloud.setIconBitmap((DemoCloud) demo, vignetteDrawable);
				}

				photoDemo.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				bmp = demo.getImgPresentationBitmap();
				if (bmp != null) {
					photoDemo.setImageBitmap(bmp);
				} else if (demo instanceof DemoCloud) {
					DemoCloud.setImageBitmap((DemoCloud) demo, photoDemo);
				}
				// A ready cloud demo launches the DemoSystem stored on it by the download task.
				if (demo.isReady()) {
					vignettePräte.setVisibility(View.VISIBLE);
					vignetteToDownload.setVisibility(View.GONE);

					if (demo instanceof DemoSystem) {
						startButton.setOnClickListener(arg0 -> launchDemoSystem(getActivity(), (DemoSystem) demo));
					} else {
						startButton.setOnClickListener(arg0 -> launchDemoSystem(getActivity(), ((DemoCloud) demo).getDemoSystem()));
					}
				} else {
					vignettePräte.setVisibility(View.GONE);
					vignetteToDownload.setVisibility(View.VISIBLE);
					downloadButton.setBackgroundResource(RCCommons.getArrondiRounded(DemoStartActivity.this));
					downloadButton.setOnClickListener(new OnClickDownloadDemo(demo));
					if (demo instanceof DemoSystem) {
						// Only system demos relabel the download button with the start text.
						downloadButton.setText(getActivity().getResources().getString(R.string.vignettes_demos_start));
					}
				}

				// Appium ids are tagged with the demo label so each tile's buttons can be found
				// individually.
				Appium.setId(vignette.findViewById(R.id.vignette_demo_start), Appium.AppiumId.DEMO_START, demo.getLib(DemoStartActivity.this));
				Appium.setId(vignette.findViewById(R.id.vignette_demo_download), Appium.AppiumId.DEMO_DOWNLOAD, demo.getLib(DemoStartActivity.this));

				demosView.add(vignette);
			} else {
				vignette = demosView.get(pos);
			}

			return vignette;
		}

	}


	/*******************************************************/
	/*****LAUNCH DE TELECHARGEMENT / LANCEMENT DEMO********/
	/*******************************************************/
	
	private void loadAndLaunchDemoSystem(final DemoSystem d) {
		// A second download is ignored while one is running.
		if (isLoadingDemo) {
			return;
		}
		
		// The task starts only once storage read and write permissions are granted; a refusal does
		// nothing.
		AndroidUtils.requestPermissions(getApplicationContext(), new ActivityRequestPermissions.OnPermissionsResult() {
			@Override
			public void onPermissionsGranted() {
				new LoadAndLaunchDemoSystemTask(d).execute();
			}

			@Override
			public void onPermissionsRefused() {
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
	}

	private class LoadAndLaunchDemoSystemTask extends AsyncTask <Void, Integer, Void> {
		private DemoSystem demo;

		LoadAndLaunchDemoSystemTask(DemoSystem demo) {
			this.demo = demo;
		}

		protected void onPreExecute() {
			isLoadingDemo = true;
			progressHUD = new LMBSVProgressHUD(DemoStartActivity.this, 
					getActivity().getResources().getString(R.string.demo_activity_downloading), true);
			progressHUD.showInView();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressHUD.showInView();
			// Percentage by integer division, for example 30 of 120 gives 25%. The loader must
			// report a non-zero total.
			progressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading)+progress[0]*100/progress[1]+"%");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Loads in article-image mode, unlike the presentation mode used for the default
			// tiles; progress reaches the UI thread through publishProgress.
			DemoApkLoader loader = new DemoApkLoader(getApplicationContext(), demo, DemoApkLoader.LOADING_MODE.ARTICLE_IMAGE_LOADING, new DemoApkListener());
			loader.load(false);
			return null;
		}
		
		private class DemoApkListener implements DemoApkLoader.OnApkDatasLoadedListener {

			@Override
			public void onProgress(int downloaded, int total) {
				publishProgress(downloaded, total);
			}

			@Override
			public void onSuccess(DemoSystem sys) {
				// On success the demo is launched directly with the DemoSystem the loader returns.
				progressHUD.dismiss();
				isLoadingDemo = false;
				launchDemoSystem(getActivity(), sys);
			}

			@Override
			public void onFailed() {
				progressHUD.dismiss();
				isLoadingDemo = false;
			}
		}
	}
	
	
	private void loadAndLaunchDemoCloud(final DemoCloud d) {
		if (isLoadingDemo) {
			return;
		}
		
		AndroidUtils.requestPermissions(getApplicationContext(), new ActivityRequestPermissions.OnPermissionsResult() {
			@Override
			public void onPermissionsGranted() {
				new LoadAndLaunchDemoCloudTask(d).execute();
			}

			@Override
			public void onPermissionsRefused() {
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	}

	
	/**
	 * Uses its own HUD, not the shared field, so the cloud download's display stays separate from
	 * the other stages.
	 */
	private class LoadAndLaunchDemoCloudTask extends AsyncTask <Void, Integer, Void> {
		private DemoCloud demo;
		private LMBSVProgressHUD mProgressHUD;

		LoadAndLaunchDemoCloudTask(DemoCloud d) {
			demo = d;
		}
		
		protected void onPreExecute() {
			isLoadingDemo = true;
			String trad = getActivity().getResources().getString(R.string.demo_activity_downloading);
			mProgressHUD = new LMBSVProgressHUD(DemoStartActivity.this, trad, true, false);
			mProgressHUD.showInView();
			
			trad = getActivity().getResources().getString(R.string.demo_activity_download_wait);
			// The wait comment stays visible until the first progress update removes it.
			mProgressHUD.setComment(trad);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressHUD.dismissComment();
			mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading)+progress[0]*100/progress[1]+"%");
		}

		@Override
		protected Void doInBackground(Void... params) {
			demo.loadDemo(new OnDemoDataDownloaderListener());
			return null;
		}
		
		private class OnDemoDataDownloaderListener implements DemoDatasDownloader.DemoDataDownloaderListener {
			@Override
			public void onUnzippingEnded() {
				mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_unzipping));
			}

			/**
			 * The flag is cleared first so that the following loadAndLaunchDemoSystem call passes
			 * its guard. That call asks for permissions again and loads the article images before
			 * launching.
			 */
			@Override
			public void onTaskEnded(DemoSystem demoSys) {
				isLoadingDemo = false;
				mProgressHUD.dismiss();
				// Storing the DemoSystem on the cloud demo lets a ready tile's start button find
				// it later.
				demo.setDemoSystem(demoSys);
				demoAdapter.notifyDataSetChanged();
				loadAndLaunchDemoSystem(demo.getDemoSystem());
			}

			@Override
			public void onFailed() {
				isLoadingDemo = false;
				mProgressHUD.dismiss();
				showError();
			}

			@Override
			public void onProgress(int downloaded, int total) {
				publishProgress(downloaded, total);
			}

			@Override
			public void onDownloadEnded() {
				mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_download_ended));
			}
		}

	}



	/**
	 * Clears the current document and records the demo switch with Legislation when it is active.
	 * It then opens the demo profile, reporting progress through the shared HUD.
	 */
	private void launchDemoSystem(final Context app, final DemoSystem demo) {
		if (DocHolder.getInstance() != null) {
			DocHolder.getInstance().clearCurrentDoc();
		}
		if (Legislation.isActive()) {
			Legislation.getInstance().enregistrerJetModeDemo(demo);
		}
		ProfileHolder.ProfileLoaderListener listener = new ProfileHolder.ProfileLoaderListener() {
			@Override
			public void onPreExecute() {
				progressHUD = new LMBSVProgressHUD(DemoStartActivity.this, "", true);
				progressHUD.showInView();
			}

			@Override
			public void onDatabaseOpeningFailed(int remainingTries) {
				// Shows how many attempts to open the database remain.
				progressHUD.setMessage(getString(R.string.lancement_appli_echoue_reste_x_tentative, remainingTries));
			}

			@Override
			public void onFatalOpeningFail() {
				progressHUD.dismiss();
				MessagePopupNice msgNice = new MessagePopupNice(app.getResources().getString(R.string.database_error), getActivity().getResources().getString(R.string.warning));
				// The fatal popup cannot be dismissed; validating it restarts the app.
				msgNice.setOnValidateListener(() -> CommonsCore.restartApp(DemoStartActivity.this));
				msgNice.setCancellable(false);
				msgNice.show(DemoStartActivity.this);

			}

			@Override
			public void onSucced() {
				// The mapping is cleared before the demo's variables are loaded, so no values from
				// the previous profile remain.
				MappingManager.getInstance().clearMap();
				MappingManager.setValues(demo.getRCVariables());
				startActivity();
			}

			@Override
			public void achivementPercent(int percent) {

			}

			@Override
			public void onUpdateStarting() {

			}
		};
		RoverCashProfile.launchDemoProfile(getActivity(), demo, listener);
	}

	private void showError() {
		Context activity = getActivity();
		Toast.makeText(this, activity.getResources().getString(R.string.demo_activity_error), Toast.LENGTH_LONG).show();

	}

	private void startActivity() {
		// Opens Panier with the full closing flags, then finishes this activity.
		Panier.open(this, CommonsCore.getFullClosingFlags());
		this.finish();
	}

	@Override
	protected boolean vendeurHasToBeLogged() {
		return false;
	}

	/**
	 * When no download is running and the active profile is a demo, it unselects that profile,
	 * restarts the app and returns true; otherwise it returns false.
	 */
	@Override
	protected boolean executeOnBackPressed() {
		if(!isLoadingDemo){
			RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
			if(profile != null && profile.isDemo()){
				ProfileHolder.getInstance().unselectActiveProfile();
				CommonsCore.restartApp(this);
				return true;
			}
		}
		return false;
	}
}
