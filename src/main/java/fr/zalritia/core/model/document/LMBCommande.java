package fr.zalritia.core.model.document;


public class LMBCommande extends LMDocumentWithCarac<LMBDocLineCdc> {
}
