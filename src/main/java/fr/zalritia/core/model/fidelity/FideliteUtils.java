package fr.zalritia.core.model.fidelity;


public class FideliteUtils {
}
