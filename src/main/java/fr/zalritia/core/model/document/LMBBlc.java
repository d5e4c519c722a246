package fr.zalritia.core.model.document;


public class LMBBlc extends LMDocument<LMBDocLineBlc> {
}
