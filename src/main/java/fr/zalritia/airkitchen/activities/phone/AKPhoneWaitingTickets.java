/*
 * Phone waiting-tickets screen that keeps the shared PhoneWaitingTickets behaviour as it is.
 */
package fr.zalritia.airkitchen.activities.phone;

import fr.zalritia.commons.activities.phone.PhoneWaitingTickets;

public class AKPhoneWaitingTickets extends PhoneWaitingTickets {
}
