package fr.zalritia.core.model.terminalCaisse;


public class TiroirCaisseMove {
}
