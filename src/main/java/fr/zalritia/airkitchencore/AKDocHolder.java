/*
 * Tracks the current sale or order document. A mode (AKDocType) and, for plain sales, venteType
 * decide which document class instanciateNewDoc builds and which pricing id it starts with. Table
 * orders tie the document to a table object. setCurrentDocument and requestNewCommandeSurPlace
 * lock the table and the document through AKActions_Bridge, and clearCurrentDoc unlocks both
 * before the base class clears its own state. While no document exists, the sale-type queries and
 * getCurrentIdTarif answer from venteType, which init and clearCurrentDoc reset to the default
 * type.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.airkitchencore.modele.AKDocBehaviors;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.core.holder.CheckVente;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;

public class AKDocHolder extends DocHolder<AKDocHolder.AKDocType> {

	/**
	 * Sale type given to new AKVente documents; it also answers isSurPlace, isAEmporter and
	 * getCurrentIdTarif while no document is open.
	 */
	private AKVente.TypeVente venteType;

	public static AKDocHolder getInstance() {
		return (AKDocHolder) INSTANCE;
	}

	@Override
	protected void instanciateNewDoc(long idTarif) {
		// Delivery and takeaway orders both start with a waiting status, while sur_place sets
		// none. devis falls through to default, so it builds an AKVente just as vente does.
		switch (defaultType) {
			case sur_place:
				currentDoc = new AKCommande(AKCommande.TypeCommande.venteSurPlace);
				break;
			case commande_livrer:
				currentDoc = new AKCommande(AKCommande.TypeCommande.aLivrer);
				currentDoc.setData("commande_statut", LMBCommande.CmdStatus.enattente);
				break;
			case commande_emporter:
				currentDoc = new AKCommande(AKCommande.TypeCommande.aEmporter);
				currentDoc.setData("commande_statut", LMBCommande.CmdStatus.enattente);
				break;
			default:
				currentDoc = new AKVente(venteType);
		}

		((AKDocBehaviors)currentDoc).setNbCouvert(1);
		currentDoc.setIdTarif(idTarif);
	}

	@Override
	protected void init() {
		super.init();
		defaultType = AKDocType.vente;
		// init starts in vente mode with the default sale type and takes its pricing id from that
		// type.
		this.venteType = AKVente.TypeVente.getDefaut();
		this.setIdTarif(venteType.getIdTarif());
	}

	@Override
	public LMDocument.ResultSetClient setCurrentClient(Client client) {
		// Choosing a client while no mode is set makes the holder a table order first.
		if(defaultType == null){
			setCurrentDocType(AKDocType.sur_place);
		}
		return super.setCurrentClient(client, false);
	}

	@Override
	public void regroupLines() {}

	@Override
	public void setCurrentDocTypeCommande() {
		this.setCurrentDocType(AKDocType.commande_emporter);
	}

	@Override
	public void setCurrentDocTypeBlc() {}

	@Override
	public void setCurrentDocTypeVente() {
		this.setCurrentDocType(AKDocType.vente);
	}

	public void requestNewCommandeSurPlace(AKTableObject object, int nbCouvert) {
		setCurrentDocType(AKDocType.sur_place);
		// The table-order pricing id comes from the DEFAUT_TARIF_SP setting (default 1) and is
		// stored before the document is built.
		this.setIdTarif(AKVariablesInstances.DEFAUT_TARIF_SP.get());
		instanciateNewDoc();
		// Only an AKCommande gets the table, the cover count and an immediate save, but the table
		// is locked in every case.
		if(currentDoc instanceof AKCommande){
			((AKCommande)currentDoc).setSurPlace(object);
			((AKCommande)currentDoc).setNbCouvert(nbCouvert);
			doSaveOrUpdate();
		}
		AKActions_Bridge.lockObject(object);
	}

	public void setVenteType(AKVente.TypeVente venteType) {
		// Outside vente mode this does nothing. With no document yet, the type and its pricing id
		// are stored and a fresh AKVente is built, and that AKVente then also receives the type
		// below.
		if(isVente()){
			if(isNull()){
				this.venteType = venteType;
				this.setIdTarif(venteType.getIdTarif());
				instanciateNewDoc();
			}
			if(currentDoc instanceof AKVente) {
				((AKVente) currentDoc).setTypeVente(venteType);
			}
		}
	}

	@Override
	public void clearCurrentDoc() {
		// Unlocking runs before super.clearCurrentDoc while currentDoc still refers to the
		// document being left: the table first for a table order, then the document itself.
		if (currentDoc instanceof AKCommande){
			if(((AKCommande) currentDoc).isSurPlace()){
				AKActions_Bridge.unlockObject(((AKCommande) currentDoc).getTable());
			}
		}

		if (currentDoc != null) {
			AKActions_Bridge.unlockObject(currentDoc);
		}
		AKActions_Bridge.clearDoc(currentDoc);
		this.venteType = AKVente.TypeVente.getDefaut();
		super.clearCurrentDoc();
	}

	@Override
	public void onDocValidated() {
		// A validated note stays current; any other document is cleared.
		if(currentDoc != null && currentDoc.isNote()){
			return;
		}
		clearCurrentDoc();
	}

	@Override
	public synchronized Result setCurrentDocument(LMDocument document) {
		if(document instanceof AKCommande && ((AKCommande)document).isSurPlace() ){
			AKCommande commande = (AKCommande)document;
			// An order that is not its own source takes the source order's table id, so the table
			// lock below targets that same table.
			if(!commande.isSource()) {
				LMBCommande commandeSource = commande.getCommandeSource();
				if(commandeSource instanceof AKCommande) {
					((AKCommande) document).setIdTable(((AKCommande) commandeSource).getIdTable());
				}
			}
			AKActions_Bridge.lockObject(((AKCommande) document).getTable());
		}
		if(document!= null){
			AKActions_Bridge.lockObject(document);
		}
		return super.setCurrentDocument(document);
	}

	public boolean isCommandeALivrer(){
		return currentDoc instanceof AKCommande &&
				((AKCommande)currentDoc).isALivrer();
	}

	public boolean isOnTable(){
		return currentDoc instanceof AKCommande &&
				((AKCommande)currentDoc).isSurPlace();
	}

	public boolean isSurPlace(){
		if(isNull()){
			// With no document open, only the stored venteType can answer.
			return venteType == AKVente.TypeVente.surPlace;
		}
		return ((AKDocBehaviors)currentDoc).isSurPlace();
	}

	public boolean isAEmporter(){
		if(isNull()){
			return venteType == AKVente.TypeVente.aEmporter;
		}
		return ((AKDocBehaviors)currentDoc).isAEmporter();
	}

	public long getIdTable(){
		if(currentDoc instanceof AKCommande){
			return ((AKCommande)currentDoc).getIdTable();
		}
		// -1 means the current document is not an order, so it has no table.
		return -1;
	}

	public AKTableObject getCurrentTable(){
		if(currentDoc instanceof AKCommande){
			return ((AKCommande)currentDoc).getTable();
		}
		return null;
	}

	@Override
	public long getCurrentIdTarif(){
		if(this.isNull()){
			return venteType.getIdTarif();
		}
		return super.getCurrentIdTarif();
	}

	public int getNbCouverts(){
		if(currentDoc instanceof AKCommande){
			return ((AKCommande)currentDoc).getNbCouvert();
		}
		// Sales and an empty holder report zero covers, even though instanciateNewDoc sets one
		// cover on each new document.
		return 0;
	}

	/**
	 * sur_place answers false to all four checks below, while devis counts only as devis.
	 */
	public enum AKDocType implements CheckVente {
		commande_emporter,
		commande_livrer,
		vente,
		sur_place,
		devis;

		@Override
		public boolean isVente() {
			return this == AKDocType.vente;
		}

		@Override
		public boolean isCommande() {
			return this == AKDocType.commande_emporter || this == AKDocType.commande_livrer;
		}

		@Override
		public boolean isDevis() {
			return this == AKDocType.devis;
		}

		@Override
		public boolean isBonLivraison() {
			return false;
		}
	}
}
