package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;


public class RatioAcquisitionDetails {
}
