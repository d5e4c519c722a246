/*
 * Sends text to an Epson line display through an ePOS2 LineDisplay on the printer's target.
 * showMessage queues a DisplayAsync on the printer pool. Under this object's lock, it numbers the
 * message, creates the LineDisplay if needed, queues initialize, cursor and text commands,
 * connects only when not yet connected, and sends. The result reaches finalizeObject from
 * EpsonDisplayListener or from a caught exception. finalizeObject records lastError, posts to the
 * main thread, then starts a worker thread that cleans up only for the newest message and calls
 * the callback. mLineDisplay and lastMessage are guarded by the instance monitor.
 */
package fr.zalritia.core.printer.displayer;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.linedisplay.DisplayStatusInfo;
import com.epson.epos2.linedisplay.LineDisplay;
import com.epson.epos2.linedisplay.ReceiveListener;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.utils.Utils;

public class LMBEpsonDisplayer extends LMBSmallDisplayer{

    private static final String  TAG                           = LMBEpsonDisplayer.class.getSimpleName();
    private static final int     EPSON_DISPLAYER_LINE_LENGTH   = 20;

    private LMBEpsonPrinter printer;

    /**
     * Readable form of the last outcome; it is "NONE" after a success or a non-exception failure,
     * and every finalizeObject call rewrites it.
     */
    private String lastError = "NONE";

    private LineDisplay mLineDisplay;

    // Numéro du dernier message envoyé : seul son nettoyage touche encore l'afficheur
    private int lastMessage;

    private Handler handler;


    public LMBEpsonDisplayer(LMBEpsonPrinter printer) {
        super(EPSON_DISPLAYER_LINE_LENGTH);
        this.printer = printer;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showMessage(String message, LineDisplayerCallback displayerCallback) {
        new DisplayAsync(displayerCallback, message).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    /**
     * message is the number taken in doInBackground. Example: message 1 is sent, then message 2
     * starts before 1 finishes. When 1 finalizes, 1 differs from lastMessage 2, so the display is
     * left to message 2, yet callback 1 still gets its result.
     */
    private void finalizeObject(final boolean success, final LineDisplayerCallback callback, final Exception e, final int message) {
        lastError = errorCodeToString(e);
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                //Nettoyage et rappel du callback dans un thread à part
                Utils.ThreadUtils.createAndStart(getClass(), "finalizeObject", new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LMBEpsonDisplayer.this) {
                            // Holds the same lock as doInBackground, so cleanup cannot interleave
                            // with a send in progress.
                            if (mLineDisplay != null && message == lastMessage) {


                                // A failure tears the connection down so the next send builds a
                                // new LineDisplay. A success only empties the command buffer and
                                // drops the listener, keeping the connection for reuse.
                                if (e != null) {
                                    disconnect();
                                } else {
                                    mLineDisplay.clearCommandBuffer();
                                    mLineDisplay.setReceiveEventListener(null);
                                }
                            }
                        }

                            // The callback runs on the worker thread after the lock is released.
                            if (success) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed();
                            }

                    }
                });
            }
        });
    }

    /**
     * The inner catch ignores a failed disconnect so the buffer and listener are still cleared.
     * The outer catch makes the call a no-op when no LineDisplay exists. Afterwards mLineDisplay
     * is null.
     */
    @Override
    public void disconnect() {
        try {
            try {
                mLineDisplay.disconnect();
            } catch (Exception e) { }
            mLineDisplay.clearCommandBuffer();
            mLineDisplay.setReceiveEventListener(null);
            mLineDisplay = null;
        } catch (NullPointerException e) { }
    }


    private void runOnUiThread(Runnable runnable){
        this.handler.post(runnable);
    }

    private class DisplayAsync extends AsyncTask<Void, Void, Void>{
        private String msg;
        private LineDisplayerCallback callback;

        private DisplayAsync(LineDisplayerCallback displayerCallback, String msg){
            this.callback = displayerCallback;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            synchronized (LMBEpsonDisplayer.this) {
                // Incremented under the lock, so each send gets a distinct, increasing number that
                // finalizeObject compares later.
                final int message = ++lastMessage;
                try {
                    if (mLineDisplay == null) {
                        mLineDisplay = new LineDisplay(2, CommonsCore.getContext());
                    }
                    mLineDisplay.addInitialize();
                    mLineDisplay.setReceiveEventListener(new EpsonDisplayListener(callback, message));
                    mLineDisplay.addSetCursorPosition(1, 1);
                    mLineDisplay.addText(msg);
                    // A null status or a connection value of 0 counts as not connected; otherwise
                    // the open connection is reused.
                    DisplayStatusInfo status = mLineDisplay.getStatus();
                    // Connexion seulement si l'afficheur n'est pas déjà connecté
                    if(status == null || status.getConnection() == 0) {
                        mLineDisplay.connect(printer.getTarget(), -2);
                    }
                    mLineDisplay.sendData();
                } catch (Exception e) {
                    // Only synchronous failures land here; the device's answer arrives later
                    // through EpsonDisplayListener.
                    finalizeObject(false, callback, e, message);
                }
            }
            return null;
        }
    }

    private class EpsonDisplayListener implements ReceiveListener{

        private final LineDisplayerCallback callback;
        private final int message;

        private EpsonDisplayListener(LineDisplayerCallback displayListener, int message) {
            this.callback = displayListener;
            this.message = message;
        }

        @Override
        public void onDispReceive(final LineDisplay displayObj, final int code) {
            // A code of 0 counts as success. Any other code reports failure without an exception,
            // so lastError is still set to "NONE".
            finalizeObject(code == 0, callback, null, message);
        }
    }


    /**
     * Null maps to "NONE", and an Epos2Exception to its error status name or "EPSON_UNKNOWN". Any
     * other exception maps to its message, which can be null.
     */
    private static String errorCodeToString(Exception e) {
        if(e == null){
            return "NONE";
        } else if(e instanceof Epos2Exception) {
            int errorStatus = ((Epos2Exception) e).getErrorStatus();
            switch (errorStatus){
                case Epos2Exception.ERR_PARAM : return "ERR_PARAM";
                case Epos2Exception.ERR_CONNECT : return "ERR_CONNECT";
                case Epos2Exception.ERR_TIMEOUT : return "ERR_TIMEOUT";
                case Epos2Exception.ERR_MEMORY : return "ERR_MEMORY";
                case Epos2Exception.ERR_ILLEGAL : return "ERR_ILLEGAL";
                case Epos2Exception.ERR_PROCESSING : return "ERR_PROCESSING";
                case Epos2Exception.ERR_NOT_FOUND : return "ERR_NOT_FOUND";
                case Epos2Exception.ERR_IN_USE: return "ERR_IN_USE";
                case Epos2Exception.ERR_TYPE_INVALID : return "ERR_TYPE_INVALID";
                case Epos2Exception.ERR_DISCONNECT : return "ERR_DISCONNECT";
                case Epos2Exception.ERR_ALREADY_OPENED : return "ERR_ALREADY_OPENED";
                case Epos2Exception.ERR_ALREADY_USED : return "ERR_ALREADY_USED";
                case Epos2Exception.ERR_BOX_COUNT_OVER : return "ERR_BOX_COUNT_OVER";
                case Epos2Exception.ERR_BOX_CLIENT_OVER : return "ERR_BOX_CLIENT_OVER";
                case Epos2Exception.ERR_UNSUPPORTED : return "ERR_UNSUPPORTED";
                case Epos2Exception.ERR_FAILURE: return "ERR_FAILURE";
                default:return "EPSON_UNKNOWN";
            }
        }
        return e.getMessage();
    }

}
