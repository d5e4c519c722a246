package fr.zalritia.commons.activities.encaissement.especes;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;

/**
 * Cash payment taken with the cash machine (monnayeur) in the current currency: the amount received
 * is the one the machine counted, entered in the same cash screen.
 */
public class PopupPayMonnayeurActivity extends PopupPayEspecesActivity {
}
