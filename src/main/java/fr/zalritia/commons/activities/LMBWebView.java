/*
 * Shows a web page in a WebView whose URL sits in a static field, so whatever URL startForUrl or
 * the constructor last stored is what any instance loads. startForUrl stores the URL and starts
 * the activity class returned by ActivityBridge. getContentLayout inflates the WebView and enables
 * JavaScript and plugins, and onResume loads the stored URL and attaches LMBWebViewClient, which
 * answers certificate errors with a dialog. getContentLayout must run before onResume, since
 * onResume uses the view it creates.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zalritia.commons.R;
import fr.zalritia.core.appBridge.ActivityBridge;

public class LMBWebView {
    private WebView webLayout;
    /**
     * Static, so it is shared by all instances and the last write wins: startForUrl with "a" and
     * then new LMBWebView("b") makes the next resume load "b".
     */
    private static String webUrl;

    /**
     * The URL is stored before the activity starts, so the instance created there reads it on
     * resume.
     */
    public static void startForUrl(Activity activity, String url){
        webUrl = url;
        activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getWebViewActivity()));
    }

    public LMBWebView(){ super();}

    public LMBWebView(String url){
        super();
        webUrl = url;
    }

    /**
     * Returns no title for this page.
     */
    public String getPageTitle() {
        return null;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        webLayout = (WebView) inflater.inflate(R.layout.activity_assistance, parent, false);
        WebSettings webSettings = webLayout.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        return webLayout;
    }

    /**
     * Runs on every resume, so returning to the page reloads it from the stored URL and drops any
     * navigation done inside it.
     */
    public void onResume() {
        webLayout.removeAllViews();
        webLayout.loadUrl(webUrl);
        webLayout.setWebViewClient(new LMBWebViewClient());
    }



    /**
     * Static nested class, so it keeps no reference to an LMBWebView instance.
     */
    public static class LMBWebViewClient extends WebViewClient {


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The dialog uses the WebView's own context so it appears over the page's window.
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            String message = "SSL Certificate error.";

            // Maps the primary error code to a message; codes not listed keep the generic text set
            // above.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid.";
                    break;
                case SslError.SSL_INVALID:
                    message = "A generic error occurred.";
                    break;
                case 6:
                    message = "Unknown error occurred.";
                    break;
                default:
                    break;
            }

            // Every certificate error, untrusted authority included, is cancelled and left to the user
            handler.cancel();
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only delegates to the default WebViewClient behaviour.
            super.onReceivedError(view, request, error);
        }
    }

}
