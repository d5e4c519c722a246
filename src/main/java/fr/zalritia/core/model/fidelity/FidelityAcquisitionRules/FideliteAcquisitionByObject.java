package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;


public abstract class FideliteAcquisitionByObject extends FideliteAcquisitionRatio {
}
