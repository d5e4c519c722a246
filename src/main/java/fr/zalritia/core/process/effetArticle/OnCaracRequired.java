package fr.zalritia.core.process.effetArticle;


public interface OnCaracRequired {
}
