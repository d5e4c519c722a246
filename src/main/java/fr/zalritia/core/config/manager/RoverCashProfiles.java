/*
 * Keeps the till's profiles in profiles.json under the app's files directory, with a static
 * in-memory list in front of the file. Reading parses the file into RoverCashProfile objects and
 * skips entries that fail. Every change (add, update, remove) rereads the file, edits the list and
 * goes through saveProfiles, which serialises with toJSON, overwrites the file and replaces the
 * memory list. The list methods are synchronized on the class, so they run one at a time; the logo
 * helpers only decode image files whose paths sit in company variables.
 */
package fr.zalritia.core.config.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The list of profiles of the till, kept as a JSON array in the app's files (profiles.json).
 */
public class RoverCashProfiles {

    private static final String FILE_NAME = "profiles.json";

    /**
     * null until the first read. getAllProfiles and saveProfiles are its only writers, and both
     * hold the class lock.
     */
    private static List<RoverCashProfile> cache;

    private static File getFile() {
        return new File(CommonsCore.getContext().getFilesDir(), FILE_NAME);
    }

    /**
     * The stored profiles; reload reads the file again instead of the list kept in memory.
     */
    public static synchronized List<RoverCashProfile> getAllProfiles(boolean reload) {
        // With reload false the file is read at most once. A missing or unreadable file still
        // leaves an empty list cached, so later calls without reload do not try the file again.
        if (cache == null || reload) {
            List<RoverCashProfile> profiles = new ArrayList<>();
            File file = getFile();
            if (file.exists()) {
                try {
                    JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    for (int i = 0; i < array.length(); i++) {
                        // A bad entry is logged and skipped, so [good, bad, good] loads two
                        // profiles rather than none.
                        try {
                            profiles.add(new RoverCashProfile(array.getJSONObject(i)));
                        } catch (JSONException e) {
                            Log_Dev.general.e(RoverCashProfiles.class, "getAllProfiles", e.getMessage());
                        }
                    }
                } catch (IOException | JSONException e) {
                    Log_Dev.general.e(RoverCashProfiles.class, "getAllProfiles", e.getMessage());
                }
            }
            cache = profiles;
        }
        // Returns a copy, so callers can add or remove entries without touching the cache.
        return new ArrayList<>(cache);
    }

    public static synchronized void saveProfiles(List<RoverCashProfile> profiles) {
        JSONArray array = new JSONArray();
        for (RoverCashProfile p : profiles) {
            array.put(p.toJSON());
        }
        write(array);
        // The memory list takes the new profiles even when write only logged an error, so until a
        // reload it can differ from the file.
        cache = new ArrayList<>(profiles);
    }

    /**
     * Stores profiles given in their JSON form (the former preference format).
     */
    public static synchronized void saveProfiles(JSONArray profiles) {
        List<RoverCashProfile> list = new ArrayList<>();
        for (int i = 0; i < profiles.length(); i++) {
            try {
                // Entries that are not JSON objects, or that the RoverCashProfile constructor
                // rejects, are logged and left out of the save.
                list.add(new RoverCashProfile(profiles.getJSONObject(i)));
            } catch (JSONException e) {
                Log_Dev.general.e(RoverCashProfiles.class, "saveProfiles", e.getMessage());
            }
        }
        saveProfiles(list);
    }

    private static void write(JSONArray array) {
        // FileOutputStream truncates the existing file, so the array fully replaces the old
        // content. try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log_Dev.general.e(RoverCashProfiles.class, "write", e.getMessage());
        }
    }

    /**
     * Adds the profile, or replaces the stored one with the same dbid.
     */
    public static synchronized void addProfile(RoverCashProfile profile) {
        // There is no separate add path: updateProfile decides between appending and replacing.
        updateProfile(profile);
    }


    /**
     * Writes the profile's data over the stored one with the same dbid (which keeps its active
     * flag: only saveProfiles changes the flags), or adds it.
     */
    public static synchronized void updateProfile(RoverCashProfile profile) {
        // Rereads the file first so that changes made to it since the last read are not
        // overwritten.
        List<RoverCashProfile> profiles = getAllProfiles(true);
        boolean found = false;
        for (int i = 0; i < profiles.size(); i++) {
            // The loop does not stop at the first match. If two stored entries match, both become
            // this same object, and its active flag ends up as that of the last match.
            if (profiles.get(i).isSameAs(profile)) {
                profile.setActive(profiles.get(i).isActive());
                profiles.set(i, profile);
                found = true;
            }
        }
        if (!found) {
            // A new profile goes at the end, keeping the order of the others.
            profiles.add(profile);
        }
        saveProfiles(profiles);
    }

    public static synchronized void removeProfile(RoverCashProfile profile) {
        // Every stored entry that isSameAs the given profile is dropped. When nothing matches, the
        // list is unchanged but still written back.
        List<RoverCashProfile> profiles = getAllProfiles(true);
        List<RoverCashProfile> kept = new ArrayList<>();
        for (RoverCashProfile p : profiles) {
            if (!p.isSameAs(profile)) {
                kept.add(p);
            }
        }
        saveProfiles(kept);
    }

    public static Bitmap getCompanyLogo() {
        return decode(RoverCashVariableInstance.COMPANY_LOGO.get());
    }

    /**
     * Logo of the shop, else of the company; null when neither was downloaded.
     */
    public static Bitmap getMagasinLogo() {
        Bitmap logo = decode(RoverCashVariableInstance.MAGASIN_LOGO.get());
        // Falls back only when the shop logo gives null: an empty path, a missing file, or a file
        // BitmapFactory cannot decode.
        return logo != null ? logo : getCompanyLogo();
    }

    private static Bitmap decode(String path) {
        // Checking the path first turns an unset variable or a deleted file into null instead of a
        // decode attempt.
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
