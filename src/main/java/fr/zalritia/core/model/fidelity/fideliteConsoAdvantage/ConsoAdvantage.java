package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;


public abstract class ConsoAdvantage {
}
