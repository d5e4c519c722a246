package fr.zalritia.core.model.articles;

import fr.zalritia.core.model.LMBMetaModel;

public class LMBArticle extends LMBMetaModel {
}
