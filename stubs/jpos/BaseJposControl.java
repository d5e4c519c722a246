// Stand-in for the JavaPOS base control as the HP POS service clients use it: told when the POS control service connects or disconnects.
package jpos;

public interface BaseJposControl {
    void onServiceConnected();

    void onServiceDisconnected();
}
