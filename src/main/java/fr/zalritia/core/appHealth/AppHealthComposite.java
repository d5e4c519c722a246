/*
 * Base for a component that reports its health state and can attempt a repair, notifying a
 * listener of any chosen type.
 */
package fr.zalritia.core.appHealth;

/** Composant dont on surveille l'état et que l'on peut tenter de réparer. */
public abstract class AppHealthComposite<LISTENER> {

    public abstract AppHealthState getHealthState();

    public abstract void repair(LISTENER listener);
}
