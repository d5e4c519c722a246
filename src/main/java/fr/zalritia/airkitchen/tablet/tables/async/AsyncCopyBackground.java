/*
 * Decodes an image from the given input stream on a background thread and writes it as a PNG, at
 * quality 100, to the file path given at construction. Both values are set once in the constructor
 * and read only in doInBackground. The task returns no result, so a caller cannot tell whether the
 * copy worked.
 */
package fr.zalritia.airkitchen.tablet.tables.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AsyncCopyBackground extends AsyncTask<Void,Void,Void>{

    private String filename;
    private InputStream inputStream;

    public AsyncCopyBackground(InputStream inputStream, String filename) {
        this.inputStream = inputStream;
        this.filename = filename;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            File file = new File(filename);
            // The output file is opened before decoding, so it is created or emptied even when the
            // stream holds no decodable image.
            FileOutputStream outputStream = new FileOutputStream(file);
            // decodeStream returns null on undecodable data, so compress is then skipped; only
            // FileNotFoundException is caught.
            Bitmap btpMap = BitmapFactory.decodeStream(inputStream);
            if (btpMap != null) {
                btpMap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
