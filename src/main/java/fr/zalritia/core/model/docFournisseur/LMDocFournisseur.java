package fr.zalritia.core.model.docFournisseur;

import fr.zalritia.core.model.document.LMBAbstractDocument;

public abstract class LMDocFournisseur<T extends LMDocFournisseurLine> extends LMBAbstractDocument<T> {
}
