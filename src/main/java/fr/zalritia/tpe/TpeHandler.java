/*
 * Gathers the outcome of one terminal operation and relays messages and prompts to the screen.
 * Results and questions can arrive from any thread; every call to the UI listener is posted to the
 * main looper. set() opens a new operation. The first success, error or cancel ends it, and later
 * ones are ignored. Without a UI listener, prompts are answered automatically so the operation can
 * go on.
 */
package fr.zalritia.tpe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.List;

import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.logging.Log_Dev;

/**
 * Reçoit les réponses d'un terminal (succès, erreur, annulation, questions à l'utilisateur) et les
 * transmet à l'écran (UITpeListener) puis à l'appelant (OperationListener), une seule fois par opération.
 */
public class TpeHandler extends Handler {

    public interface UITpeListener {
        void onMessage(String message);

        void onQuestion(String message, String yes, String no, PaymentDevice.Result<Boolean> result);

        void onChoice(List<String> items, boolean cancelable, PaymentDevice.Result<Integer> result);

        void onInput(String caption, String[] labels, String[] values, Integer[] types, PaymentDevice.Result<String[]> result);

        void setCancelable(boolean cancelable);

        void onEnd(OperationResult result);

        Context getContext();
    }

    private OperationListener callback;
    private UITpeListener listener;
    private BigDecimal montant = BigDecimal.ZERO;
    private OperationResult result = new OperationResult();
    private boolean ended;

    public TpeHandler() {
        // Binding to the main looper makes every post() below run the UI listener on the main
        // thread.
        super(Looper.getMainLooper());
    }

    /**
     * This must be called before each operation; it resets the result and the ended flag,
     * otherwise an earlier end would block the new operation's outcome.
     */
    public void set(OperationListener callback, BigDecimal montant) {
        this.callback = callback;
        this.montant = montant;
        this.result = new OperationResult();
        this.ended = false;
    }

    public void setListener(UITpeListener listener) {
        this.listener = listener;
    }

    public UITpeListener getListener() {
        return listener;
    }

    public BigDecimal getMontant() {
        return montant;
    }

    public OperationResult getResult() {
        return result;
    }

    public Context getContext() {
        // Without a listener, or if it has no context, the module context from RCTpe is used for
        // resources.
        return listener != null && listener.getContext() != null ? listener.getContext() : RCTpe.getContext();
    }

    public void success(PaymentDevice.Operation.TypeSuccess success) {
        // Only the first outcome counts: once ended is set, success, error and cancel return at
        // once.
        if (ended) {
            return;
        }
        result.type = OperationResult.Type.SUCCESS;
        result.typeSuccess = success;
        end();
    }

    public void successConfiguration() {
        success(PaymentDevice.Operation.TypeSuccess.CONFIGURATION);
    }

    public void error(String msg) {
        if (ended) {
            return;
        }
        result.type = OperationResult.Type.ERROR;
        result.errorLabel = msg;
        end();
    }

    public void cancel() {
        if (ended) {
            return;
        }
        result.type = OperationResult.Type.CANCEL;
        result.errorLabel = Utils_getString(R.string.sys_canceled);
        end();
    }

    private String Utils_getString(int res) {
        return fr.zalritia.tpe.utils.Utils.getString(getContext(), res);
    }

    private void end() {
        if (ended) {
            return;
        }
        // ended is set before anyone is notified, so an outcome reported from a callback cannot
        // end the operation a second time.
        ended = true;
        Log_Dev.i(TpeHandler.class, "end", result.type + (result.errorLabel == null ? "" : " : " + result.errorLabel));
        // The result is captured so that the posted onEnd still shows this operation's result even
        // if set() replaces it first.
        final OperationResult r = result;
        if (listener != null) {
            post(() -> listener.onEnd(r));
        }
        if (callback != null) {
            // The caller's callback runs right away on the reporting thread, while the listener's
            // onEnd is only posted, so the callback can run before the screen is updated.
            callback.onResult(r);
        }
    }

    public void displayMessage(final String message) {
        if (listener != null) {
            post(() -> listener.onMessage(message));
        }
    }

    public void displayMessage(int resId) {
        displayMessage(Utils_getString(resId));
    }

    public void question(final String message, final String yes, final String no, final PaymentDevice.Result<Boolean> res) {
        if (listener == null) {
            // With no screen, every question is answered yes.
            res.run(true);
            return;
        }
        post(() -> listener.onQuestion(message, yes, no, res));
    }

    public void choice(final List<String> items, final boolean cancelable, final PaymentDevice.Result<Integer> res) {
        if (listener == null) {
            // With no screen, the first item is chosen, or null when there are no items.
            res.run(items.isEmpty() ? null : 0);
            return;
        }
        post(() -> listener.onChoice(items, cancelable, res));
    }

    public void input(final String caption, final String[] labels, final String[] values, final Integer[] types, final PaymentDevice.Result<String[]> res) {
        if (listener == null) {
            // With no screen, the input is returned with its initial values unchanged.
            res.run(values);
            return;
        }
        post(() -> listener.onInput(caption, labels, values, types, res));
    }

    public void setCancelable(final boolean cancelable) {
        if (listener != null) {
            post(() -> listener.setCancelable(cancelable));
        }
    }
}
