package fr.zalritia.core.process.effetArticle;


public abstract class ArticleEffetFilter extends ArticleEffet {
}
