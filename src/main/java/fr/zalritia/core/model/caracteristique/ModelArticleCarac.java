package fr.zalritia.core.model.caracteristique;


public abstract class ModelArticleCarac extends ModelCarac {
}
