package fr.zalritia.core.model.payment.reglements;


public class ReglementChequeCadeau extends Reglement {
}
