package fr.zalritia.core.model.payment.reglements;


public class ReglementChequeRendu extends Reglement {
}
