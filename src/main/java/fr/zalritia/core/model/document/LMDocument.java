package fr.zalritia.core.model.document;


public abstract class LMDocument<T extends LMBDocLineStandard> extends LMBAbstractDocument<T> {
}
