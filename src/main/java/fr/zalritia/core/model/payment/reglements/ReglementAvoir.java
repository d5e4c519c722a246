package fr.zalritia.core.model.payment.reglements;


public class ReglementAvoir extends Reglement {
}
