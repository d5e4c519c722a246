package fr.zalritia.core.model.payment.reglements;


public abstract class Reglement {
}
