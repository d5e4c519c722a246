/*
 * Downloads a zipped catalogue from a URL, unzips it into a temporary folder, then imports its CSV
 * files one at a time into the tables named in the verification JSON. downloadDb stamps the start
 * time and starts the download. On success, a background thread unzips the archive and sorts the
 * files, preLaunchSynchro injects per-table maxima, and launchSynchro imports the file at the
 * current index on a shared executor. Each import callback goes through finSynchroTable, which
 * advances the index and either imports the next file or reports success and deletes the temporary
 * files.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.internet.utils.DataDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessSynchroCatalogueNew {

    public static final String KEY_METHOD = "method";
    public static final String KEY_TABLE = "table";
    public static final String KEY_NBR_ELEMENT = "nbr_elements";
    private static final String KEY_DELETE_ARTICLE_LIAISON = "delete_article_liaison";
    private static final String KEY_CSV_FILE = "csv_filename";
    private static final String tempZipPath = AppFileStorage.getAppExternalFolderPath() + "/temp_catalogue.zip";
    static final String tempDirPath = AppFileStorage.getAppExternalFolderPath() + "/temp_catalogue";
    /**
     * Static, so every instance submits its imports to this one pool.
     */
    protected static final ThreadPoolExecutor DEPLOIEMENT_ACCELERE_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("DEPLOIEMENT_ACCELERE_EXECUTOR", 5, 20, 1);

    String zipURL;
    SynchoCatalogueNewListener synchoCatalogueNewListener;
    /**
     * Entries are consumed: launchSynchro removes each entry it matches, so an entry serves at
     * most one file and the array shrinks as files are imported.
     */
    private JSONArray datasVerification;
    private Long startRecuperation;
    List<File> catalogueFiles;
    /**
     * Decremented on each failed download, so the first failure triggers one retry and the second
     * reports a final failure.
     */
    int nbrTry = 2;
    /**
     * Index into the sorted catalogueFiles of the file being imported, shared by launchSynchro and
     * finSynchroTable.
     */
    private int fileSynchronised = 0;

    ProcessSynchroCatalogueNew(String zipURL, JSONArray datasVerification, SynchoCatalogueNewListener synchoCatalogueNewListener){
        Log_Dev.files.i(ProcessSynchroCatalogueNew.class, "new", zipURL);
        this.zipURL = zipURL;
        this.datasVerification = datasVerification;
        this.synchoCatalogueNewListener = synchoCatalogueNewListener;
    }

    void downloadDb(){
        this.startRecuperation = System.currentTimeMillis();
        startRecuperationTableDataProcess();
    }

    final void startRecuperationTableDataProcess(){
        // Reset so that a retried download restarts the import sequence at the first file.
        fileSynchronised = 0;
        FileUtils.createFile(tempZipPath, true);
        FileUtils.removeFolderAndContent(tempDirPath, false, new String[0]);
        // Nothing more happens here: downloaderListenerArticle drives the rest of the process from
        // its callbacks.
        DataDownloader dataDownloader = new DataDownloader(zipURL, tempZipPath, downloaderListenerArticle, 600000);
        dataDownloader.execute();
    }

    final void preLaunchSynchro(List<File> files){
        JSONObject obj;
        String table;
        Integer nbrElements;
        for(int i = 0; i < datasVerification.length(); i++){
            try {
                obj = datasVerification.getJSONObject(i);
                table = obj.getString(KEY_TABLE);
                // A missing count defaults to 0, and the next line injects count minus one: 150
                // elements gives 149, and a missing count gives -1.
                nbrElements = GetterUtil.getInt(obj, KEY_NBR_ELEMENT, 0);
                LMBSynchronisator.getInstance().injectMaxValues(table, nbrElements-1);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a malformed entry the error is reported and finSynchroTable counts the
                // current file as handled, so the next file is imported without the remaining
                // maxima being injected.
                synchoCatalogueNewListener.onError("JSON de l'edi malforme");
                finSynchroTable(files);
                return;
            }

        }
        launchSynchro(files);
    }

    private void launchSynchro(List<File> files){
        JSONObject obj;
        String table = null;
        String methodName = null;
        Long nbrElements = null;
        ImportDataFromCSVProcess.InsertMethod method;

        File file = files.get(fileSynchronised);
        boolean found = false;

        for(int i = 0; i < datasVerification.length(); i++){
            try {
                obj = datasVerification.getJSONObject(i);
                // The entry is matched on the bare file name, not the extraction path.
                if(!obj.getString(KEY_CSV_FILE).equals(file.getName())){
                    continue;
                }
                table = obj.getString(KEY_TABLE);
                methodName = obj.getString(KEY_METHOD);
                // Unlike preLaunchSynchro, this read has no default, so a missing count throws and
                // reaches the catch below.
                nbrElements = obj.getLong(KEY_NBR_ELEMENT);
                found = true;
                // Removing during the loop is harmless because the break below exits right after
                // the match.
                datasVerification.remove(i);
            } catch (JSONException e) {
                e.printStackTrace();
                synchoCatalogueNewListener.onError("JSON de l'edi malforme");
                finSynchroTable(files);
                return;
            }
            break;
        }

        // A file with no matching entry is reported and skipped.
        if(!found){
            synchoCatalogueNewListener.onError("JSON de l'edi malforme");
            finSynchroTable(files);
            return;
        }

        try {
            // The method string must equal an enum constant name exactly; any other value, or
            // null, throws and skips the file.
            method = ImportDataFromCSVProcess.InsertMethod.valueOf(methodName);
        } catch (Exception e) {
            e.printStackTrace();
            synchoCatalogueNewListener.onError("JSON de l'edi malforme");
            finSynchroTable(files);
            return;
        }

        ImportDataFromCSVProcess importDataFromCSVProcess = new ImportDataFromCSVProcess(file, table, method, nbrElements, onImportDataListener);
        // The import runs asynchronously, and its result comes back through onImportDataListener,
        // which continues the sequence.
        importDataFromCSVProcess.executeOnExecutor(DEPLOIEMENT_ACCELERE_EXECUTOR);
    }

    private void finSynchroTable(List<File> files){
        fileSynchronised++;
        // With 3 files, the third completion raises the index to 3, which ends the run; lower
        // values import the next file.
        if(fileSynchronised >= files.size()){
            synchoCatalogueNewListener.onSuccess();
            Long time = System.currentTimeMillis();
            // Elapsed time since downloadDb, truncated to whole seconds by integer division.
            Log_Dev.edi.d(ProcessSynchroCatalogueNew.class, "finSynchroTable", "Temps de synchro : " + ((time - startRecuperation) / 1000) + "s");
            FileUtils.removeFolderAndContent(tempDirPath);
            FileUtils.removeFolderAndContent(tempZipPath);
        }else{
            launchSynchro(files);
        }
    }

    private DataDownloader.DownloaderListener downloaderListenerArticle = new DataDownloader.DownloaderListener() {
        @Override
        public void onFailed() {
            nbrTry--;
            if(nbrTry > 0){
                // The retry starts before the error is reported, and the index reset in
                // startRecuperationTableDataProcess makes the new attempt start over.
                startRecuperationTableDataProcess();
                synchoCatalogueNewListener.onError("Echec du telechargement du fichier : "+zipURL);
            }
            else{
                synchoCatalogueNewListener.onFailed("Impossible de telecharger le fichier contenant le catalogue : "+zipURL);
            }
        }

        @Override
        public void onSuccess(final File file) {
            final String url = zipURL;
            Utils.ThreadUtils.createAndStart(ProcessSynchroCatalogueNew.class, "onSuccess[" + url + "]", new Runnable() {
                @Override
                public void run() {
                    // Unzipping runs on its own thread rather than in the download callback.
                    catalogueFiles = FileUtils.unzipFiles(file, tempDirPath);
                    if (catalogueFiles == null || catalogueFiles.size() == 0) {
                        synchoCatalogueNewListener.onFailed("Fichier vide");
                    } else {
                        // tri des fichiers par nom décroissant
                        Collections.sort(catalogueFiles, (o1, o2) -> StringUtils.compare(o2.getName(), o1.getName()));
                        // preLaunchSynchro must run before any import, since it injects the maxima
                        // for every table first.
                        preLaunchSynchro(catalogueFiles);
                    }
                }
            });
        }
    };

    private ImportDataFromCSVProcess.OnImportDataListener onImportDataListener = new ImportDataFromCSVProcess.OnImportDataListener() {
        @Override
        public void onSuccess() {
            finSynchroTable(catalogueFiles);
        }

        @Override
        public void onFailed(String message) {
            synchoCatalogueNewListener.onError(message);
            finSynchroTable(catalogueFiles);
        }

        @Override
        public void onFailedVerification(String message) {
            // Unlike the other callbacks this one does not call finSynchroTable, so the index does
            // not advance and no success is reported along this path.
            synchoCatalogueNewListener.onError("Verification Error Synchro Catalogue : "+message);
        }
    };

    /**
     * onFailed is called when the download gives up or the archive yields no files, onError for
     * non-terminal problems during retries and imports, and onSuccess once the index reaches the
     * file count.
     */
    public interface SynchoCatalogueNewListener {
        void onFailed(String message);
        void onError(String message);
        void onSuccess();
    }

}
