/*
 * Records a tablet that has announced itself, with the time in milliseconds when this record was
 * created.
 */
package fr.zalritia.core.clientServeur.devices;

/** Tablette qui s'est présentée au maître sans être encore enregistrée. */
public class PadInfos {
    public final TabletDevice device;
    public final long since;

    public PadInfos(TabletDevice device) {
        this.device = device;
        this.since = System.currentTimeMillis();
    }
}
