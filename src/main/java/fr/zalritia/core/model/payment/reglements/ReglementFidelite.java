package fr.zalritia.core.model.payment.reglements;


public class ReglementFidelite extends Reglement {
}
