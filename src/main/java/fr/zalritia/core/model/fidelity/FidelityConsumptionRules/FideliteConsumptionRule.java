package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;


public abstract class FideliteConsumptionRule {
}
