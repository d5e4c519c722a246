package fr.zalritia.core.model.document.details;


public class DetailsQte {
}
