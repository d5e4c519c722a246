/*
 * Represents an installed demo by its folder, and reads or writes the files in it.
 * getAllDemoSystem rebuilds every demo from the infos files found under the demos folder, and
 * getByRef picks one from that scan. save writes the infos file that makes a folder count as a
 * demo. Readiness and pictures are never cached: each call checks the files on disk, so a demo
 * becomes ready as soon as its SQL file is copied or unpacked.
 */
package fr.zalritia.core.demoManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.zalritia.core.logger.Log_Dev;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A demo installed on the till, in its folder (DemoConfigManager): infos.json (ref, lib,
 * description, locale), the SQL replayed into a new database (<ref>.sql), optional icon.png and
 * presentation.png, and prefs.json once the SQL was replayed.
 */
public class DemoSystem extends DemoAbstract {

    public static final String INFOS_FILE = "infos.json";
    public static final String ICON_FILE = "icon.png";
    public static final String PRESENTATION_FILE = "presentation.png";

    private final String description;

    public DemoSystem(String ref, String lib, String description, String locale) {
        super(ref, lib, locale);
        this.description = description;
    }

    /**
     * Missing keys become empty strings through optString.
     */
    public static DemoSystem fromJSON(JSONObject json) {
        return new DemoSystem(json.optString("ref"), json.optString("lib"), json.optString("description"), json.optString("locale"));
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("ref", ref);
            json.put("lib", lib);
            json.put("description", description);
            json.put("locale", locale);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Every demo installed on the till.
     */
    public static List<DemoSystem> getAllDemoSystem() {
        List<DemoSystem> demos = new ArrayList<>();
        // listFiles gives null when the demos folder does not exist yet, which means no demo is
        // installed.
        File[] dirs = new File(DemoConfigManager.getConfigDirectoryPath()).listFiles();
        if (dirs == null) {
            return demos;
        }
        for (File dir : dirs) {
            File infos = new File(dir, INFOS_FILE);
            // Folders without an infos file are skipped. An unreadable or malformed one is logged
            // and skipped too, so one broken demo does not hide the others.
            if (infos.exists()) {
                try {
                    demos.add(fromJSON(new JSONObject(read(infos))));
                } catch (IOException | JSONException e) {
                    Log_Dev.general.e(DemoSystem.class, "getAllDemoSystem", e.getMessage());
                }
            }
        }
        return demos;
    }

    /**
     * The installed demo of that ref, null when there is none.
     */
    public static DemoSystem getByRef(String ref) {
        // Rescans and parses every infos file on each call; the first folder whose ref equals the
        // given one wins.
        for (DemoSystem demo : getAllDemoSystem()) {
            if (demo.getRef().equals(ref)) {
                return demo;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public File getDirectory() {
        return DemoConfigManager.getDemoDirectory(ref);
    }

    public File getSqlFile() {
        return new File(getDirectory(), ref + ".sql");
    }

    /**
     * Registers the demo as installed (writes its infos file).
     */
    public void save() throws IOException {
        File dir = getDirectory();
        // mkdirs is reported as a failure only when the folder still does not exist, so an
        // existing folder is reused.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Dossier impossible à créer : " + dir);
        }
        // Replaces any previous infos file, so saving again updates lib, description and locale.
        try (FileOutputStream out = new FileOutputStream(new File(dir, INFOS_FILE))) {
            out.write(toJSON().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Ready to start once its data (SQL) is installed.
     */
    @Override
    public boolean isReady() {
        return getSqlFile().exists();
    }

    @Override
    public Bitmap getIconPresentationBitmap() {
        return decode(new File(getDirectory(), ICON_FILE));
    }

    @Override
    public Bitmap getImgPresentationBitmap() {
        return decode(new File(getDirectory(), PRESENTATION_FILE));
    }

    /**
     * The demo's configuration variables, empty when it has none.
     */
    public JSONObject getRCVariables() {
        // A missing and a malformed prefs file both give an empty object; for a malformed one the
        // error is only logged.
        File prefs = DemoConfigManager.getPrefsFilePath(this);
        if (prefs.exists()) {
            try {
                return new JSONObject(read(prefs));
            } catch (IOException | JSONException e) {
                Log_Dev.general.e(DemoSystem.class, "getRCVariables", e.getMessage());
            }
        }
        return new JSONObject();
    }

    private static Bitmap decode(File file) {
        // BitmapFactory gives null for a file it cannot decode, so callers get null for both a
        // missing and a broken picture.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    static String read(File file) throws IOException {
        // Reads the whole file into memory and decodes it as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
