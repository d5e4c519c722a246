/*
 * Builds the intent that screens launch to let the user pick an image.
 */
package fr.zalritia.commons.utils;

import android.content.Intent;

/**
 * Intents shared by the screens.
 */
public class IntentUtils {

    /**
     * Picking an existing picture (gallery, files), not taking a new one.
     */
    public static Intent getPictureFromAllGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image MIME type, and CATEGORY_OPENABLE keeps only content that can be opened
        // as a stream.
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
