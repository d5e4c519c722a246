/*
 * Applies the numbered application-wide migrations and keeps the last one applied in the
 * GLOBAL_UPDATES variable. migrate falls through every case from the given version up to VERSION_8
 * and logs each step after it runs. Each step stores its own number when done. The steps move
 * saved profiles out of shared preferences, clean NF legislation files according to the no_nf
 * resource, delete demo configuration files and remove the profiles of system demos.
 */
package fr.zalritia.core.migration;

import android.content.SharedPreferences;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.demoManager.DemoConfigManager;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GlobalMigrationManager extends MigrationManager{

    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;//"rovercash_profiles" des SharedPreferences transférés via saveProfiles
    private static final int VERSION_3 = 3;//Suppression des dossiers NF si no_nf
    private static final int VERSION_4 = 4;//delete colonne montant ttc par tva du CSV NF
    private static final int VERSION_5 = 5;//delete fichiers config demo
    private static final int VERSION_6 = 6;//delete fichiers config demo
    private static final int VERSION_7 = 7;//delete fichiers config demo
    private static final int VERSION_8 = 8;//delete profils des demos systeme

    private static final int MAX = VERSION_8;

    @Override
    protected int getVersionMax() {
        return MAX;
    }

    @Override
    protected int getCurrentVersion() {
        return RoverCashVariableInstance.GLOBAL_UPDATES.get().intValue();
    }

    @Override
    protected void setVersion(int version) {
        RoverCashVariableInstance.GLOBAL_UPDATES.set(version);
    }

    @Override
    protected void migrate(int from) {
        // There is no migration1: both 1 and 2 start at migration2. For example, 6 runs
        // migration6, migration7 and migration8 in order.
        switch (from) {
            case VERSION_1:
            case VERSION_2:
                migration2();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration2");
            case VERSION_3:
                migration3();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration3");
            case VERSION_4:
                migration4();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration4");
            case VERSION_5:
                migration5();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration5");
            case VERSION_6:
                migration6();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration6");
            case VERSION_7:
                migration7();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration7");
            case VERSION_8:
                migration8();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration8");
            default:
                break;
        }
    }

    private void migration8() {
        deleteProfilesDemosSystem();
        setVersion(VERSION_8);
    }

    private void deleteProfilesDemosSystem() {
        // Profiles are matched by building one from each system demo and checking it against the
        // full list before removal.
        List<RoverCashProfile> profiles = RoverCashProfiles.getAllProfiles(true);
        List<DemoSystem> demoSystems = getDemosSystem();
        for(DemoSystem demoSystem : demoSystems){
            RoverCashProfile rcp = new RoverCashProfile(demoSystem, true);
            if(RoverCashProfile.containProfile(profiles, rcp)){
                RoverCashProfiles.removeProfile(rcp);
            }
        }
    }

    /**
     * Returns an empty list here, so migration8 removes nothing unless a subclass overrides this
     * protected method.
     */
    protected List<DemoSystem> getDemosSystem(){
        return new ArrayList<>();
    }

    private void migration7() {
        deleteFileDemos();
        setVersion(VERSION_7);
    }

    private void migration6() {
        deleteFileDemos();
        setVersion(VERSION_6);
    }

    private void migration5() {
        deleteFileDemos();
        setVersion(VERSION_5);
    }

    /**
     * Shared by migrations 5, 6 and 7. Files are deleted one by one first because File.delete only
     * removes an empty directory. listFiles returns null when the path is missing or not a
     * directory, so on a repeat run only the final delete runs and it fails quietly.
     */
    private void deleteFileDemos(){
        String path = DemoConfigManager.getConfigDirectoryPath();
        File demoDir = new File(path);
        File[] demoFiles = demoDir.listFiles();
        if(demoFiles != null) {
            for(File demoFile : demoFiles){
                demoFile.delete();
            }
        }
        demoDir.delete();
    }

    private void migration4() {
        // Runs only when NF is active, the opposite condition of migration3; it drops the
        // MONTANT_TTC_PAR_TVA column from the current NoteNF.csv.
        if(!CommonsCore.getResourceString(R.string.no_nf).equals("true")) {
            File noteNF = new File(ModelNF.NF_PATH_ENCOURS + "/NoteNF.csv");
            FileUtils.deleteCsvColumn(noteNF, ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        }
        setVersion(VERSION_4);
    }

    protected void migration3() {
        // When NF is disabled by the no_nf resource, both NF folders are removed with their
        // content.
        if(CommonsCore.getResourceString(R.string.no_nf).equals("true")) {
            FileUtils.removeFolderAndContent(ModelNF.NF_LEGISLATION_FOLDER);
            FileUtils.removeFolderAndContent(ModelNF.NF_PATH);
        }
        setVersion(VERSION_3);
    }

    protected void migration2(){
        SharedPreferences prefs = CommonsCore.getSharedPreferences();

        // Profiles stored under the old preference key are handed to CommonsCore.saveProfiles only
        // if the parsed array has entries.
        JSONArray rcProfilesJsonArray = GetterUtil.getJsonArray(prefs.getString("rovercash_profiles", ""));
        if(rcProfilesJsonArray.length() > 0) {
            Log_Dev.general.i(CommonsCore.class, "saveProfiles", "L'ancien profile est récupéré : "+rcProfilesJsonArray.toString());
            CommonsCore.saveProfiles(rcProfilesJsonArray);
        }

        // The old key is removed in every case; apply updates the in-memory preferences at once
        // and writes to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("rovercash_profiles");
        editor.apply();

        setVersion(VERSION_2);
    }
}
