package fr.zalritia.core.model.payment.reglements;


public class ReglementMobileMoney extends Reglement {
}
