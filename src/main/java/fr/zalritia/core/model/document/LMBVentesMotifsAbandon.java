package fr.zalritia.core.model.document;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBVentesMotifsAbandon extends LMBMetaModel {
}
