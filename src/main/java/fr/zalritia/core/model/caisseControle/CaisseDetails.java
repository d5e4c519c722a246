package fr.zalritia.core.model.caisseControle;


public class CaisseDetails {
}
