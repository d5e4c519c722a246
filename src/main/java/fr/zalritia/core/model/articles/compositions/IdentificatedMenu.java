package fr.zalritia.core.model.articles.compositions;


public class IdentificatedMenu {
}
