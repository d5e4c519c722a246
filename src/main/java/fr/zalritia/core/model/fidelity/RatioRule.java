package fr.zalritia.core.model.fidelity;


public interface RatioRule {
}
