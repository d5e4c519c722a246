package fr.zalritia.core.model.document;


public abstract class LMDocumentWithCarac<T extends LMBDocLineStandard> extends LMDocument<T> {
}
