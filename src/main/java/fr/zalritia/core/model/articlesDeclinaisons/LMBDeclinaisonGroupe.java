package fr.zalritia.core.model.articlesDeclinaisons;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBDeclinaisonGroupe extends LMBMetaModel {
}
