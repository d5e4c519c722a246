package fr.zalritia.core.model.payment;


public class ReglementIdentity {
}
