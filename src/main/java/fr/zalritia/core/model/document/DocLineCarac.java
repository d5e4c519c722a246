package fr.zalritia.core.model.document;


public class DocLineCarac {
}
