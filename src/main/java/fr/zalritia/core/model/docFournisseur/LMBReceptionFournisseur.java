package fr.zalritia.core.model.docFournisseur;


public class LMBReceptionFournisseur extends LMDocFournisseur<LMBRcpFournisseurLine> {
}
