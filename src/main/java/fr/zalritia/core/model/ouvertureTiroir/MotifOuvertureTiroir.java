package fr.zalritia.core.model.ouvertureTiroir;

import fr.zalritia.core.model.LMBMetaModel;

public class MotifOuvertureTiroir extends LMBMetaModel {
}
