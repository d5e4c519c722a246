package fr.zalritia.core.model.payment;

import fr.zalritia.core.model.LMBMetaModel;

public class ReglementMode extends LMBMetaModel {
}
