/*
 * Subclasses ReglementUtils without adding or overriding any member.
 */
package fr.zalritia.airkitchen.reglements;

import fr.zalritia.core.model.payment.ReglementUtils;

public class AKReglementUtils extends ReglementUtils {

}
