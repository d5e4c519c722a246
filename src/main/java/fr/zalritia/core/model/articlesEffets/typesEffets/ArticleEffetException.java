package fr.zalritia.core.model.articlesEffets.typesEffets;


public class ArticleEffetException extends Exception {
}
