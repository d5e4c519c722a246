package fr.zalritia.core.model.document;


public class LMBDocLineVente extends LMBDocLineStandard {
}
