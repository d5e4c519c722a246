package fr.zalritia.core.caisse;


public class ControleReglementElement {
}
