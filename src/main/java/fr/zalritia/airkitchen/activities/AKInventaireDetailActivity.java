/*
 * Hosts the shared inventory-detail screen on the tablet and adds barcode scanning to it.
 * getContentLayout builds the InventaireDetailActivity delegate and hands it the camera listener.
 * A tap on the camera fires a ZXing scan intent, and onActivityResult passes the scanned text back
 * to that same delegate. The delegate field is set only in getContentLayout, so the result and
 * back handlers need that method to have run first.
 */
package fr.zalritia.airkitchen.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.inventaire.InventaireDetailActivity;
import fr.zalritia.core.CommonsCore;

public class AKInventaireDetailActivity extends AKTabletActivity {

    private InventaireDetailActivity inventairesDetailActivity;

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_inventaire);
    }

    /**
     * Starts the scan with request code 0xC0DE, which onActivityResult matches. The intent is
     * limited to the package returned by CommonsCore.getPackageName(), so the scan action resolves
     * within that package.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage(CommonsCore.getPackageName());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivityForResult(intent, 0xC0DE);
        }
    };

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parentLayout) {
        hideMenuButton();
        inventairesDetailActivity = new InventaireDetailActivity(this, cameraListener);
        return inventairesDetailActivity.getContentLayout(inflater, parentLayout);
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //La reception du résultat du scan s'effectue dans l'activité
        if (requestCode == 0xC0DE) {
            if (resultCode == RESULT_OK) {
                // A successful scan that carries no SCAN_RESULT extra is ignored, and so is any
                // result other than RESULT_OK.
                String contents = data.getStringExtra("SCAN_RESULT");
                if (contents != null) {
                    inventairesDetailActivity.onScanSucces(contents);
                }
            }
        } else {
            // Any other request code is left to the parent's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // Back is always handed to the delegate, and the press is reported with true.
        inventairesDetailActivity.onBackPressed();
        return true;
    }
}
