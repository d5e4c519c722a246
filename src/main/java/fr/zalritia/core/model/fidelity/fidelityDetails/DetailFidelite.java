package fr.zalritia.core.model.fidelity.fidelityDetails;


public class DetailFidelite {
}
