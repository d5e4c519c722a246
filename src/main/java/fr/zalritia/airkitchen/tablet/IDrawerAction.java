package fr.zalritia.airkitchen.tablet;

/**
 * Permet de rendre le drawer personnalisable suivant les activités qui l'implémentent
 */
public interface IDrawerAction {
    /**
     * Called by the drawer when it opens or closes, so each activity reacts its own way.
     */
    void onDrawerOpen();
    void onDrawerClose();

}
