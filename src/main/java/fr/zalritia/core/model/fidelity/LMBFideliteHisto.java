package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBFideliteHisto extends LMBMetaModel {
}
