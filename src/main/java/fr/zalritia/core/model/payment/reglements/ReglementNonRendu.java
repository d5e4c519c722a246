package fr.zalritia.core.model.payment.reglements;


public class ReglementNonRendu extends Reglement {
}
