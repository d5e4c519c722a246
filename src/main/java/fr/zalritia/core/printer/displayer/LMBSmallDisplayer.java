/*
 * Adapts text-only customer displays to DisplayAction. display renders the action with getText at
 * the inherited lineLenght width and hands the resulting string, with the callback, to the
 * subclass's showMessage.
 */
package fr.zalritia.core.printer.displayer;

/**
 * Afficheur texte (deux lignes de quelques caractères) : chaque message est mis en forme puis
 * envoyé tel quel.
 */
public abstract class LMBSmallDisplayer extends LMBDisplayer {

    public LMBSmallDisplayer(int lineLenght) {
        super(lineLenght);
    }

    public abstract void showMessage(String message, LineDisplayerCallback displayerCallback);

    @Override
    public void display(LineDisplayerCallback displayerCallback, DisplayAction action) {
        showMessage(action.getText(lineLenght), displayerCallback);
    }
}
