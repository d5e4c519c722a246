package fr.zalritia.core.model.terminalCaisse;


public enum TiroirCaisseMoveType {
}
