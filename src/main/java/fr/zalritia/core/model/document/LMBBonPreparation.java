package fr.zalritia.core.model.document;


public class LMBBonPreparation extends LMDocumentWithCarac {
}
