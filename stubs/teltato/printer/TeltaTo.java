// Stand-in for the Teltato printer library entry class: debug-log switch read by its services.
package teltato.printer;

public class TeltaTo {
    public static final boolean D = false;
}
