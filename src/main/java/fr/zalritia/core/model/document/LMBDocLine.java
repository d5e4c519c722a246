package fr.zalritia.core.model.document;

import fr.zalritia.core.model.LMBMetaContent;

public abstract class LMBDocLine extends LMBMetaContent {
}
