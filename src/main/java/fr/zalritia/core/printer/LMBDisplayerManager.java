/*
 * Feeds the customer display one message at a time. Each post wraps its content in a DisplayAction
 * and appends it to a queue, and launchDisplayer shows the head of the queue when nothing is
 * showing. The display's success or failure callback clears the current action and shows the next,
 * so the queue drains through callbacks rather than a loop. The queue, current action and
 * displayer are static and shared by whichever singleton is current, while the delay and the
 * activated flag belong to the instance. Display waits while the main printer has a job to resume,
 * leaving messages queued for resumeDisplay.
 */
package fr.zalritia.core.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBDisplayerManager {

    /**
     * Singleton built from the favourite printer on the first getInstance; forceReload and restart
     * null it so the next call rebuilds it.
     */
    private static LMBDisplayerManager DISPLAYER;

    public void forceReload() {
        DISPLAYER = null;
    }

    /**
     * Static: building a manager with a displayer resets it to an empty list, and restart sets it
     * to null.
     */
    private static List<DisplayAction> messages;

    private static DisplayAction currentAction;
    private static LMBDisplayer currentDisplayer;

    /**
     * Delay in milliseconds taken from the last shown action, applied before the next one and then
     * reset to zero.
     */
    private int currentDelay = 0;

    private LineDisplayerCallback callback = new LineDisplayerCallback() {
        @Override
        public void onFailed(){
            // Failure advances the queue like success, so one failing message does not block the
            // ones behind it.
            nextMessage();
        }

        @Override
        public void onSuccess(){
            nextMessage();
        }
    };

    private boolean displayerIsActivated;

    private LMBDisplayerManager() {
        // Inactive manager: showMessage drops every post and the static state is left untouched.
        displayerIsActivated = false;
    }

    private LMBDisplayerManager(LMBDisplayer displayer) {
        currentDisplayer = displayer;
        messages = new ArrayList<>();
        currentAction = null;
        displayerIsActivated = true;
    }

    public static LMBDisplayerManager getInstance() {
        if (DISPLAYER == null) {
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            // Only a favourite printer that offers a displayer and reports having one gives an
            // active manager; any other case, including no favourite printer, gives an inactive
            // one.
            if (printer instanceof WithDisplayer && ((WithDisplayer) printer).haveDisplayer()) {
                DISPLAYER = new LMBDisplayerManager(((WithDisplayer) printer).getDisplayer());
            } else {
                DISPLAYER = new LMBDisplayerManager();
            }
        }
        return DISPLAYER;
    }

    public static void setDisplayer( LMBDisplayer displayer){
        DISPLAYER = new LMBDisplayerManager(displayer);
    }

    public void clear() {
        // Replaces the queue with a new empty list; the action on screen, if any, is not affected.
        messages = new ArrayList<>();
    }

    public synchronized void post(LMDocument doc){
        // Empty documents are not displayed.
        if(!doc.isEmpty()){
            showMessage(new DisplayAction.DisplayActionDocument(doc));
        }
    }

    public synchronized void postPaymentAdded(Reglement reglement){
        showMessage(new DisplayAction.DisplayActionReglementAdded(reglement));
    }

    public synchronized void postPaymentShow(ReglementMode regMode){
        showMessage(new DisplayAction.DisplayActionReglementShow(regMode));
    }

    public synchronized void generatePostConsideringCart(LMBArticle article, LMDocument doc){
        LMBDocLineStandard docArticle = DocumentUtils.getDocLineVenteWithNumLine(doc,article);
        // Uses the cart line's quantity cut to a whole number, so 2.5 shows as 2, or 1 when the
        // article has no line in the document; posts through getInstance rather than this object.
        float quantity = (docArticle != null)? docArticle.getQuantity().intValue() : 1;
        LMBDisplayerManager.getInstance().post(article,quantity);
    }

    public synchronized void post(LMBArticle article){
        showMessage(new DisplayAction.DisplayActionArticle(article));
    }

    public synchronized void post(LMBDocLineStandard docLine){
        showMessage(new DisplayAction.DisplayActionDocLine(docLine));
    }
    public synchronized void post(LMBArticle article, float qte){
        showMessage(new DisplayAction.DisplayActionArticleAndQte(article, qte));
    }
    public synchronized void post(String text){
        showMessage(new DisplayAction.DisplayActionText(text));
    }

    public synchronized void postEndingVenteMessage(Context context){
        showMessage(new DisplayAction.DisplayActionEndingMessage(context));
    }

    public synchronized void postDefaultMessage(Context context) {
        try {
            JSONObject messageLines = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHEUR_CLIENT);
            String textLine1 = messageLines.getString("text_line_1");
            String textLine2 = messageLines.getString("text_line_2");
            StringBuilder text = new StringBuilder();
            // With a displayer, each line is cut or padded to the display width so the second text
            // begins on the second row; without one the texts are joined as they are.
            if(currentDisplayer!=null) {
                text.append(displayOneLineEndingWithSpaces(textLine1, currentDisplayer.getLineLenght()));
                text.append(displayOneLineEndingWithSpaces(textLine2, currentDisplayer.getLineLenght()));
            }else{
                text.append(textLine1);
                text.append(textLine2);
            }
            showMessage(new DisplayAction.DisplayActionDefaultMessage(text.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String displayOneLineEndingWithSpaces(String text, int displayedSpaces){
        StringBuilder sb = new StringBuilder();
        // Longer text is cut: 25 characters on a 20-wide line keep the first 20.
        if (text.length() > displayedSpaces) {
            sb.append(text.substring(0, displayedSpaces));
        } else if (text.length() < displayedSpaces) {
            sb.append(text);
            // Pads to the line width. For example, "Hi" on a 20-wide line becomes "Hi" plus 18
            // spaces, 20 characters in total. Text of exactly the width is kept whole.
            int neededSpaces = displayedSpaces - text.length();
            sb.append(DisplayUtils.addSpaces(neededSpaces));
        }else {
            sb.append(text);
        }
        return sb.toString();
    }

    private synchronized void showMessage(DisplayAction action){
        if(displayerIsActivated){
            // The queue is recreated here because restart sets it to null.
            if (messages == null) messages = new ArrayList<>();
            messages.add(action);
            launchDisplayer();
        }
    }
    private void launchDisplayer(){
        Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Affichage d'un message sur l'afficheur client - DEBUT");
        // A pending print takes priority: the printer is resumed and the action stays queued for a
        // later resumeDisplay.
        if (RCSinglePrinterManager.mainPrinterHasToResume()) {
            RCSinglePrinterManager.mainPrinterResume();
            Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Une impression est en cours, on attend");
            return;
        }

        // A new action starts only when none is showing; posts made meanwhile wait for the
        // callback to call nextMessage.
        if (currentAction == null && !messages.isEmpty()) {
                DisplayAction action = messages.remove(0);
                currentAction = action;
                // The delay set by the previous action keeps that action shown: this action is
                // shown once it has passed, from the main looper, so no calling thread waits.
                if(currentDelay > 0) {
                    // Captures the displayer so the delayed runnable still has it if restart nulls
                    // the static field before the delay ends.
                    final LMBDisplayer displayer = currentDisplayer;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            displayer.display(callback, action);
                        }
                    }, currentDelay);
                    Log_Dev.afficheur.d(LMBDisplayerManager.class,"launchDisplayer","Message affiché dans "+currentDelay+"ms");
                    currentDelay = 0;
                }else{
                    currentDisplayer.display(callback, action);
                    Log_Dev.afficheur.d(LMBDisplayerManager.class,"launchDisplayer","Message affiché");
                }
                // The delay of the action just launched is stored for the one after it: an action
                // with a 3000 ms delay makes the following action display 3000 ms after its turn
                // comes.
                if(currentAction != null && currentAction.getDelay() > 0){
                    currentDelay = currentAction.getDelay();
                }
                Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Affichage d'un message sur l'afficheur client - FIN");

        }else{
            Log_Dev.afficheur.i(LMBDisplayerManager.class, "launchDisplayer", "Pas de message a afficher");
        }

    }
    private synchronized void nextMessage() {
        // Clearing the current action first lets launchDisplayer take the next queued one.
        currentAction = null;
        launchDisplayer();
    }

    public void disconnect() {
        // Disconnects the display but keeps the queue and the singleton.
        if (currentDisplayer != null)
            currentDisplayer.disconnect();
    }

    public boolean isDisplaying() {
        return currentAction != null;
    }

    public boolean hasToResumeDisplay() {
        // True while messages wait, for example after launchDisplayer backed off for a print.
        return messages != null && !messages.isEmpty();
    }

    public void resumeDisplay() {
        nextMessage();
    }

    /**
     * Unlike forceReload, this also empties the queue, forgets the current action, and disconnects
     * and drops the displayer.
     */
    public static void restart() {
        DISPLAYER = null;
        currentAction = null;
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        if (currentDisplayer != null) {
            currentDisplayer.disconnect();
            currentDisplayer = null;
        }
    }
}
