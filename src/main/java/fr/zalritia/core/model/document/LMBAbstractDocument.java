package fr.zalritia.core.model.document;

import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBMetaModelWithContent;

public abstract class LMBAbstractDocument<T extends LMBMetaContent> extends LMBMetaModelWithContent<T> {
}
