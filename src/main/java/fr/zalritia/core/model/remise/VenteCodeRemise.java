package fr.zalritia.core.model.remise;

import fr.zalritia.core.model.LMBMetaModel;

public class VenteCodeRemise extends LMBMetaModel {
}
