/*
 * Contract for documents that can be eaten in or taken away and that track a cover count.
 */
package fr.zalritia.airkitchencore.modele;

public interface AKDocBehaviors {
    boolean isSurPlace();

    boolean isAEmporter();

    int getNbCouvert();

    void setNbCouvert(int nouveauNbCvt);
}
