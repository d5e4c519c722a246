package fr.zalritia.core.model.payment.reglements;


public class ReglementCheque extends Reglement {
}
