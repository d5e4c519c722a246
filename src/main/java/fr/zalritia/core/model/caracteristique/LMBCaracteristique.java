package fr.zalritia.core.model.caracteristique;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBCaracteristique extends LMBMetaModel {
}
