package fr.zalritia.core.model.caracteristique;


public interface HasCarac<T extends ModelCarac> {
}
