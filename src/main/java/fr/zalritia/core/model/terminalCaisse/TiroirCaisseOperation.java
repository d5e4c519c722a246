package fr.zalritia.core.model.terminalCaisse;

import fr.zalritia.core.model.LMBMetaModel;

public abstract class TiroirCaisseOperation extends LMBMetaModel {
}
