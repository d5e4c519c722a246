package fr.zalritia.core.model.docFournisseur;

import fr.zalritia.core.model.LMBMetaContent;

public abstract class LMDocFournisseurLine extends LMBMetaContent {
}
