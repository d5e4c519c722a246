package fr.zalritia.core.model.payment.reglements;


public class ReglementCard extends Reglement {
}
