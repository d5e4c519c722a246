package fr.zalritia.core.model.document;


public class LMBVente extends LMDocumentWithCarac<LMBDocLineVente> {
}
