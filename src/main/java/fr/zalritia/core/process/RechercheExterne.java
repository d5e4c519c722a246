package fr.zalritia.core.process;


public class RechercheExterne {
}
