/*
 * Activity that displays what the emulator printer produced. It prefers an encoded image: the
 * Base64 string is decoded into a bitmap and shown. Otherwise it joins the text lines into one
 * block and shows it. If there is neither, or the line list is empty, it finishes at once. Tapping
 * the print view or pressing back closes it.
 */
package fr.zalritia.commons.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;

import java.util.List;

public class PopUpPrintEmulator extends RCPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_print_emulator);
        getIntent();
        if (LMBEmulatorPrinter.EmulatorPrinterUtils.getEncoded() != null) {
            // Decoded with Base64.DEFAULT and turned into a bitmap from the full byte array.
            byte[] decodedString = Base64.decode(LMBEmulatorPrinter.EmulatorPrinterUtils.getEncoded(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ((ImageView) findViewById(R.id.emulator_print_view)).setImageBitmap(decodedByte);
            findViewById(R.id.emulator_print).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (LMBEmulatorPrinter.EmulatorPrinterUtils.getLines() != null) {
            List<String> lines = LMBEmulatorPrinter.EmulatorPrinterUtils.getLines();
            // An empty list is treated like no output and closes the activity immediately.
            if (!lines.isEmpty()) {
                String text = "";
                for (String string : lines) {
                    // Every line, including the last, is followed by a newline. For example, ["A",
                    // "B"] gives "A\nB\n".
                    text += string + "\n";
                }
                TextView emulatorText = ((TextView) findViewById(R.id.emulator_print_text));
                emulatorText.setVisibility(View.VISIBLE);
                emulatorText.setText(text);
                findViewById(R.id.emulator_print).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    @Override
    protected boolean executeOnBackPressed() {
        finish();
        return true;
    }
}
