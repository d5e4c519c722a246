package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;


public abstract class FideliteAcquisitionRatio extends FideliteAcquisitionRule {
}
