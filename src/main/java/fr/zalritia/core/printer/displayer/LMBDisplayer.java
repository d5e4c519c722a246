/*
 * Abstract base for customer line displays: stores characters per line and leaves display and
 * disconnection to each subclass.
 */
package fr.zalritia.core.printer.displayer;

public abstract class LMBDisplayer {

    protected int lineLenght;

    public LMBDisplayer(int lineLenght){
        this.lineLenght = lineLenght;
    }

    public int getLineLenght(){
        return lineLenght;
    }

    public abstract void display(LineDisplayerCallback displayerCallback, DisplayAction action);

    public abstract void disconnect();
}
