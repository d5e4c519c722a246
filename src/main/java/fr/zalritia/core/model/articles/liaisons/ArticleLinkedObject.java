/*
 * An empty class: it declares no fields, constructors or methods.
 */
package fr.zalritia.core.model.articles.liaisons;


public class ArticleLinkedObject {
}
