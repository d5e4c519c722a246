/*
 * Abstract tablet activity leaving drawer open/close handling and animation duration to
 * subclasses.
 */
package fr.zalritia.airkitchen.tablet;

public abstract class AKTabletDrawerActivity extends AKTabletActivity implements IDrawerAction {
    protected abstract long getDurationDrawerAnimation();

    protected boolean isDrawerOpen;

}
