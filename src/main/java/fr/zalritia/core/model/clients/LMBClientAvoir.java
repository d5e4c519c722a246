package fr.zalritia.core.model.clients;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBClientAvoir extends LMBMetaModel {
}
