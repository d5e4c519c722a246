package fr.zalritia.core.model.document;


public abstract class LMBDocLineStandard extends LMBDocLineWithCarac {
}
