package fr.zalritia.core.model.articles;


public class ArticleExterne {
}
