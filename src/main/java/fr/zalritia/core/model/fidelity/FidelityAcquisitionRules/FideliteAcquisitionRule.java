package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;


public abstract class FideliteAcquisitionRule {
}
