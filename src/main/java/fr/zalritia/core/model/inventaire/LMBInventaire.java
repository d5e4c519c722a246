package fr.zalritia.core.model.inventaire;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBInventaire extends LMBMetaModel {
}
