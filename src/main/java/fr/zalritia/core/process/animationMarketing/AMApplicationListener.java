/*
 * Callback given the result once animations have been applied.
 */
package fr.zalritia.core.process.animationMarketing;

/**
 * Fin de l'application des animations marketing sur le document.
 */
public interface AMApplicationListener {
    void onDone(AMApplicationResult result);
}
