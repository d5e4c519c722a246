/*
 * Static helpers that act on kitchen orders (AKCommande): they set table and covers, add article,
 * free-amount and info lines, cancel orders, edit a line, and print preparation and correction
 * tickets. Printing runs in three steps. getZonesWithAssociatedLines groups a bon's lines by zone.
 * For each zone, getPrintForZone finds that zone's printers and builds one MultiPrintingLine per
 * printer. launchPrintLines then hands the lines to the PrintBdpResult callback. The class holds
 * no state, so every call works only on the document and callbacks passed in.
 */
package fr.zalritia.airkitchencore.modele.commande;

import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.wrappers.AKBonPreparationWrapper;
import fr.zalritia.airkitchencore.wrappers.AKCorrectionBonWrapper;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineOptionCompo;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineBdp;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields.
 */
public class AKCommandeController {

    /**
     * Saves with false as the second flag, while setTableEtCouverts and the AKCommande branch of
     * setNbCouvert pass true.
     */
    public static void setTable(AKCommande doc, AKTableObject table){
        doc.setSurPlace(table);
        doc.doSaveOrUpdate(false, false);
    }

    /**
     * A null document or one that is neither AKCommande nor AKVente is ignored and nothing is
     * saved. AKVente is saved through the one-argument doSaveOrUpdate overload.
     */
    public static void setNbCouvert(LMDocument doc, int couverts){
        if(doc != null) {
            if (doc instanceof AKCommande) {
                AKCommande cmd = (AKCommande) doc;
                cmd.setNbCouvert(couverts);
                cmd.doSaveOrUpdate(false, true);
            }
            else if (doc instanceof AKVente) {
                ((AKVente) doc).setNbCouvert(couverts);
                doc.doSaveOrUpdate(false);
            }
        }
    }

    public static void setTableEtCouverts(AKCommande doc, AKTableObject table, int nbCouverts){
        doc.setSurPlace(table);
        doc.setNbCouvert(nbCouverts);
        doc.doSaveOrUpdate(false, true);
    }

    /**
     * Lors de l'ajout de l'article dans le doc :
     *      on vérifie si il a besoin de personnalisation, associations ou autres composants
     *      on actionne les callbacks en fonction
     */
    public static void addArticleAndComposants(AKCommande commande, LMBArticle article, List<DocLineCarac> listCaracs, List<DocLineOptionCompo> compositionsOpt, OnResultAddDocLine onResult){
        // The wrapper forwards every outcome to onResult only when onResult is non-null. For the
        // two "added" outcomes it first calls onArticleWithComposantsAdded, so the components
        // exist before the caller hears of the line.
        commande.addDocLineStdImpl(article, listCaracs, new OnResultAddDocLine("AKCommandeController - addArticleAndComposants") {
            @Override
            public void ADDED(LMBDocLineWithCarac docLineCdc) {
                // Components are added for a quantity of one, with the composition options given
                // by the caller.
                commande.onArticleWithComposantsAdded(article, BigDecimal.ONE, compositionsOpt, docLineCdc);
                if(onResult != null){
                    onResult.ADDED(docLineCdc);
                }
            }

            @Override
            public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject linked, BigDecimal qty, LMBDocLineWithCarac docLine) {
                // Components are again added for a quantity of one on the line passed to this
                // callback. The received qty is only forwarded to onResult.
                commande.onArticleWithComposantsAdded(article, BigDecimal.ONE, compositionsOpt, docLine);
                if(onResult != null){
                    onResult.DONE_MANAGE_ASSOCIATED_ARTICLES(linked, qty, docLine);
                }
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac docLine) {
                if(onResult != null){
                    onResult.UPDATED(docLine);
                }
            }

            @Override
            public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
                if(onResult != null){
                    return onResult.NOT_ADDED_MUST_BE_EDITED(article);
                }
                // Without a caller callback, true is returned.
                return true;
            }

            @Override
            public void NOT_ADDED_PARENT_ARTICLE() {
                if(onResult != null){
                    onResult.NOT_ADDED_PARENT_ARTICLE();
                }
            }

            @Override
            public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac docLine) {
                if(onResult != null){
                    return onResult.NOT_ADDED_PERSONNALISATION(docLine);
                }
                // Without a caller callback, true is returned.
                return true;
            }

            @Override
            public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac docLine) {
                // With no caller callback, this defaults to true.
                if(onResult != null){
                    return onResult.NOT_ADDED_IS_MENU(docLine);
                }
                return true;
            }

            @Override
            public void ASK_SERIAL(LMBDocLineWithCarac docLineCdc) {
                if(onResult != null){
                    onResult.ASK_SERIAL(docLineCdc);
                }
            }

            @Override
            public void NOT_ADDED() {
                if(onResult != null){
                    onResult.NOT_ADDED();
                }
            }

            @Override
            public void NOT_ADDED_CONFLICT() {
                if(onResult != null){
                    onResult.NOT_ADDED_CONFLICT();
                }
            }
        });
    }

    /**
     * Only delegates: the line gets the explicit amount, quantity, description and preparation
     * order plus the order's own tarif id. Nothing is saved here; the outcome arrives through
     * onResultAddDocLine.
     */
    public static void addEncaissementLibre(AKCommande commande, LMBArticle fakeArticle, BigDecimal montant, BigDecimal qty, String description, int ordrePrep, OnResultAddDocLine onResultAddDocLine){
        commande.addDocLineStdImpl(fakeArticle, montant, qty, description, ordrePrep, commande.getIdTarif(), onResultAddDocLine);
    }

    public static void addDocLineInfo(AKCommande commande, String message){
        // The info line gets an empty string as its third argument and is saved straight away.
        commande.addDocLineInfo(new LMBDocLineInfo(commande, message, ""));
        commande.doSaveOrUpdate();
    }

    public static void cancel(AKCommande commande) {
        // The cancel flag is persisted by the save that follows.
        commande.setCancelled();
        commande.doSaveOrUpdate();
    }

    /**
     * Looks first among the order's related bons for one with the requested preparation order. It
     * falls back to getBonPreparationForOrdre only when none matches. estRappel stays true only
     * for order -1. Example: order 2 gives false, order -1 gives true. When no bon is found at
     * all, resultTask is never called.
     */
    public static void printRecallBonPreparation(AKCommande commande, int ordrePreparation, AKAction_Core.PrintBdpResult resultTask) {
        boolean estRappel = true;
        for (LMBBonPreparation cur : commande.getRelatedBons()) {
            if(cur.getOrdrePreparation() == ordrePreparation) {
                // Loads the stored bon by the key of the matching list entry rather than printing
                // the list entry itself.
                LMBBonPreparation bon = UIFront.getById(LMBBonPreparation.class, cur.getKeyValue());
                if(ordrePreparation != -1) {
                    estRappel = false;
                }
                printRecallBdp(bon, estRappel, resultTask);
                // The early return keeps the fallback lookup below from printing a second time.
                return;
            }
        }
        LMBBonPreparation bdp = commande.getBonPreparationForOrdre(ordrePreparation);
        // In this case resultTask gets no callback either.
        if(bdp == null) //Si le bon n'est plus enregistré en base
            return;
        if(ordrePreparation != -1) {
            estRappel = false;
        }
        printRecallBdp(bdp, estRappel, resultTask);
    }


    /**
     * Always groups lines with premierEnvoi false, so each zone is judged by its
     * getImpressionUlterieur mode. The wrapper receives !estRappel: a recall of order -1 builds
     * wrappers with false, any other order with true.
     */
    private static void printRecallBdp(LMBBonPreparation bdp, boolean estRappel, AKAction_Core.PrintBdpResult resultTask) {
        HashMap<Long, List<LMBDocLineBdp>> zonesAvecLignesAssociees = getZonesWithAssociatedLines(bdp, false);

        //Générer les Bon Prep en fonctions des lignes et liaisons avec les papiers
        List<MultiPrintingLine> linesToPrint = new ArrayList<>();
        for (Map.Entry<Long, List<LMBDocLineBdp>> curEntry : zonesAvecLignesAssociees.entrySet()) {
            AKPreparationZone.ZonePreparationParams params = AKPreparationZone.getZonePreparationParams(curEntry.getKey());
            // A zone with no parameters, or in mode tous, prints the whole bdp. Otherwise a new
            // bon built from bdp receives that zone's lines.
            if(params == null || AKPreparationZone.ZoneEnvoiMode.tous.equals(params.getImpressionUlterieur())){
                linesToPrint.addAll(getPrintForZone(bdp, curEntry.getKey(), !estRappel));
            } else {
                LMBBonPreparation bonPrepZone = new LMBBonPreparation(bdp);
                for(LMBDocLineBdp docLineBdp : curEntry.getValue()){
                    bonPrepZone.addLine(docLineBdp);
                }
                linesToPrint.addAll(getPrintForZone(bonPrepZone, curEntry.getKey(), !estRappel));
            }
        }

        //Lancer les tasks
        launchPrintLines(bdp, resultTask, linesToPrint);



    }

    /**
     * A bon whose preparation order is -1 counts as a first send. Zones are then read with their
     * first-send configuration and judged by getImpressionPremierEnvoi; any other order uses
     * getImpressionUlterieur. Unlike the recall path, estUnRappel reaches the wrapper unchanged.
     */
    public static void launchBonPreparationPrint(LMBBonPreparation bdp, boolean estUnRappel, AKAction_Core.PrintBdpResult resultTask) {
        //Déterminer les ids des zones concernées
        boolean premierEnvoi = false;
        if(bdp.getOrdrePreparation() == -1){
            premierEnvoi = true;
        }
        HashMap<Long, List<LMBDocLineBdp>> zonesAvecLignesAssociees = getZonesWithAssociatedLines(bdp, premierEnvoi);

        //Générer les Bon Prep en fonctions des lignes et liaisons avec les papiers
        List<MultiPrintingLine> linesToPrint = new ArrayList<>();
        // The zones come from a HashMap, so the order of the printed zones is not defined.
        for(Map.Entry<Long, List<LMBDocLineBdp>> curEntry : zonesAvecLignesAssociees.entrySet()){
            AKPreparationZone.ZonePreparationParams params = AKPreparationZone.getZonePreparationParams(curEntry.getKey());
            AKPreparationZone.ZoneEnvoiMode modeImpression = null;
            if(params != null) {
                modeImpression = premierEnvoi ? params.getImpressionPremierEnvoi() : params.getImpressionUlterieur();
            }
            // When params is null the first test short-circuits, so the null modeImpression is
            // never compared.
            if(params == null || AKPreparationZone.ZoneEnvoiMode.tous.equals(modeImpression)){
                linesToPrint.addAll(getPrintForZone(bdp, curEntry.getKey(), estUnRappel));
            } else {
                LMBBonPreparation bonPrepZone = new LMBBonPreparation(bdp);
                for(LMBDocLineBdp docLineBdp : curEntry.getValue()){
                    bonPrepZone.addLine(docLineBdp);
                }
                linesToPrint.addAll(getPrintForZone(bonPrepZone, curEntry.getKey(), estUnRappel));
            }
        }

        //Lancer les tasks
        launchPrintLines(bdp, resultTask, linesToPrint);
    }

    /**
     * The single zone id is wrapped in a list to fit getPrintersForZones. A zone with no printer
     * adds nothing, so if no zone has a printer, launchPrintLines reports onZonesEmpty.
     */
    private static List<MultiPrintingLine> getPrintForZone(LMBBonPreparation bdp, Long idZone, boolean estRappel){
        List<Long> idsZones = new ArrayList<>();
        idsZones.add(idZone);
        List<LMBAbstractPrinter> printers = AKPreparationZone.getPrintersForZones(idsZones);
        if(!printers.isEmpty()){
            return printLines(bdp, printers, idZone, estRappel);
        }
        return new ArrayList<>();
    }



    private static List<MultiPrintingLine> printLines(LMBBonPreparation bdp, List<LMBAbstractPrinter> printers, Long idZone, boolean estRappel){
        List<MultiPrintingLine> linesToPrint = new ArrayList<>();

        // One wrapper is shared by all printers of the zone, and each line is labelled with the
        // zone's name.
        AKBonPreparationWrapper wrapper = new AKBonPreparationWrapper(bdp, estRappel);
        for(LMBAbstractPrinter printer : printers){
            linesToPrint.add(new MultiPrintingLine(printer, wrapper, AKPreparationZone.getZoneLib(idZone)));
        }

        return linesToPrint;
    }

    private static void launchPrintLines(LMBBonPreparation bdp, AKAction_Core.PrintBdpResult resultTask, List<MultiPrintingLine> linesToPrint) {
        // With a null resultTask the built lines are dropped. An empty list triggers onZonesEmpty
        // instead of linesToPrint.
        if(resultTask != null){
            if(linesToPrint.size() > 0){
                resultTask.linesToPrint(bdp, linesToPrint);
            } else {
                resultTask.onZonesEmpty();
            }
        }
    }

    /**
     * @return les ids des zones de préparation des articles du bdp
     */
    public static List<Long> getZoneIdsFor(LMBBonPreparation bonPreparation) {
        // Runs one raw SQL query per line to read the article's id_preparation_zone, with 0L as
        // the GetterUtil default. Ids are kept in first-seen order without duplicates, and
        // negative ids are skipped while 0 is kept. It reads the article's single zone column, not
        // getListIdZones as the grouping method does.
        List<Long> zonesIds = new ArrayList<>();
        for(LMBDocLineBdp docLine : (List<LMBDocLineBdp>) bonPreparation.getContentList()){
            Long idZoneArticle = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_preparation_zone FROM articles WHERE id_article = "+docLine.getArticle().getKeyValue()), 0L);
            if(!zonesIds.contains(idZoneArticle) && idZoneArticle > -1){
                zonesIds.add(idZoneArticle);
            }
        }
        return zonesIds;
    }

    /**
     * Maps each zone id to the bon lines whose article shares at least one parameter zone with it;
     * a line can land in several zones. Example: an article with zones [3,5], zone A with [5,7]
     * and zone B with [1] goes only into A. Zones with no matching line get no entry.
     */
    private static HashMap<Long, List<LMBDocLineBdp>> getZonesWithAssociatedLines(LMBBonPreparation bdp, boolean premierEnvoi) {
        HashMap<Long, List<LMBDocLineBdp>> zonesAvecBdps = new HashMap<>();
        //Récupérer les zones et leurs zones paramétrées
        HashMap<Long, List<Long>> zones = AKPreparationZone.getZonesAndListParamsZones(premierEnvoi);
        //Associer les lignes aux zones dont elles partagent une zone paramétrée
        for (LMBDocLineBdp docLine : (List<LMBDocLineBdp>) bdp.getContentList()) {

            List<Long> idsParamsZonesArticle = docLine.getArticle().getListIdZones();
            for (Map.Entry<Long, List<Long>> addZone : zones.entrySet()) {
                // retainAll works in place, so the intersection is taken on a fresh copy. This
                // keeps idsParamsZonesArticle whole for the next zone.
                List<Long> listIdParamsZones = new ArrayList<>();
                listIdParamsZones.addAll(idsParamsZonesArticle);
                listIdParamsZones.retainAll(addZone.getValue());
                if(listIdParamsZones.size() > 0) {
                    if(zonesAvecBdps.containsKey(addZone.getKey())){
                        List<LMBDocLineBdp> docLines = zonesAvecBdps.get(addZone.getKey());
                        // Keeps a line from being listed twice under the same zone.
                        if(!docLines.contains(docLine)) {
                            docLines.add(docLine);
                            zonesAvecBdps.put(addZone.getKey(), docLines);
                        }
                    } else {
                        List<LMBDocLineBdp> docLines = new ArrayList<>();
                        docLines.add(docLine);
                        zonesAvecBdps.put(addZone.getKey(), docLines);
                    }
                }
            }
        }
        return zonesAvecBdps;
    }



    /**
     * Looks up the bon by preparation order and prints a SUPPRESSION correction on the printers of
     * its zones. A missing bon, or a bon with no zone, ends with no callback. Zones without
     * printers trigger onPrintersEmpty.
     */
    public static void printCancelCommande(AKCommande commande, int ordrePreparation, List<LMBDocLineStandard> linesToCancel, AKAction_Core.PrintBdpResult result){
        LMBBonPreparation bonPreparation = commande.getBonPreparationForOrdre(ordrePreparation);
        if(bonPreparation == null) //Si le bon n'est plus enregistré en base
            return;
        List<Long> idZones = getZoneIdsFor(bonPreparation);
        List<LMBAbstractPrinter> printers = AKPreparationZone.getPrintersForZones(idZones);
        if(!printers.isEmpty()) {
            printCorrection(LMBBonPreparation.CorrectionType.SUPPRESSION, bonPreparation, linesToCancel, printers, result);
        } else if(!idZones.isEmpty()){
            if(result != null) {
                result.onPrintersEmpty();
            }
        }
    }

    private static void printCorrection(LMBBonPreparation.CorrectionType correctionType, LMBBonPreparation bonPreparation, List<LMBDocLineStandard> linesToCancel, List<LMBAbstractPrinter> printers, AKAction_Core.PrintBdpResult result) {
        // One wrapper carrying the correction type and the cancelled lines is shared by all
        // printers, each with an empty zone label. Callers pass a non-empty printer list.
        AKCorrectionBonWrapper wrapper = new AKCorrectionBonWrapper(bonPreparation, correctionType, linesToCancel);
        List<MultiPrintingLine> linesToPrint = new ArrayList<>();
        for(LMBAbstractPrinter printer : printers){
            linesToPrint.add(new MultiPrintingLine(printer, wrapper, ""));
        }
        // With a null result the lines are built but never handed out.
        if(result != null){
            result.linesToPrint(bonPreparation, linesToPrint);
        }
    }

    /**
     * Adds qteToAdd to the current quantity: 2 plus 1 gives 3, and a negative value lowers it. The
     * change goes to sendToLMB without a doSaveOrUpdate call here.
     */
    public static void updateDocLineAddQte(AKCommande doc, LMBDocLineCdc docLineCdc, BigDecimal qteToAdd) {
        BigDecimal newQte = docLineCdc.getQuantity().add(qteToAdd);
        doc.updateQtyOf(docLineCdc, newQte);
        doc.sendToLMB();
    }

    /**
     * Applies the edit to the original line and, for a non-menu line, to every standard line with
     * the same article. Saving is disabled during the batch, then one save and one sendToLMB run
     * at the end. The original libellé and comment must be non-null, since equals is called on
     * them.
     */
    public static void updateDocLine(AKCommande newAKC, LMBDocLineCdc originalDocLine, LMBTaxe newTaxe,
                                     String newLibelle, BigDecimal newQty, BigDecimal newPuTtc, Remise newRemise,
                                     String newComment, int newPrepZone, long idTarif) {
        // Positions are computed before any change so that every update targets the same lines.
        List<Integer> positionsToUpdate = getPostitionsOfMenuLines(newAKC, originalDocLine);
        newAKC.enableSave(false);

        // Taxes
        //On récupère l'ancienne Taxe pour la comparer à la nouvelle
        LMBTaxe tvaActualDL = originalDocLine.getTva();

        //Puis on applique la nouvelle
        if(newTaxe != null) {
            // The tax is applied at every position without first comparing it to the old one.
            for (Integer posLine : positionsToUpdate) {
                newAKC.updateTvaOf(posLine, newTaxe);
            }
        } else {
            for (Integer posLine : positionsToUpdate) {
                // A null newTaxe removes the tax from every position.
                newAKC.removeTvaOf(posLine);
            }
        }

        // Libellé
        if (!originalDocLine.getLibelle().equals(newLibelle)) {
            for (Integer posLine : positionsToUpdate) {
                newAKC.updateLibelleOf(posLine, newLibelle);
            }
        }

        // Qté
        if(originalDocLine.getQuantity().compareTo(newQty) != 0){
            // Quantity is updated on the original line only, not on the other positions.
            newAKC.updateQtyOf(originalDocLine, newQty);
        }

        // Pu
        BigDecimal oldPuTtc = originalDocLine.getPuTtc();
        // The old unit price is compared through RoverCashVariable.BigDecimalUtils.equals, and the
        // price is rewritten only when it differs.
        if (!RoverCashVariable.BigDecimalUtils.equals(oldPuTtc, newPuTtc)) {
            for (Integer posLine : positionsToUpdate) {
                newAKC.updatePuOf(posLine, newPuTtc);
            }
        }

        // Envoi des callbacks de mise à jour de Pu et Tvas
        boolean tvaChanged = newTaxe == null ? tvaActualDL != null : !newTaxe.isSameAs(tvaActualDL);
        // Called once, on the original line, even when neither flag is set. Example: an old tax
        // and a null newTaxe give tvaChanged true; two equal taxes give false.
        newAKC.onUpdatePuOrTvaOf(originalDocLine, !RoverCashVariable.BigDecimalUtils.equals(oldPuTtc, newPuTtc), tvaChanged);

        // Remises
        for(Remise m : originalDocLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes)){
            // newRemise is applied once for each existing discount of the three types that differs
            // from it. It is never applied to a line without such discounts, and a null newRemise
            // changes nothing.
            if (newRemise != null && !newRemise.isSameAs(m)) {
                for (Integer posLine : positionsToUpdate) {
                    newAKC.updatePromOf(posLine, newRemise);
                }
            }
        }

        // Commentaire
        if (!originalDocLine.getComment().equals(newComment)) {
            for (Integer posLine : positionsToUpdate) {
                newAKC.updateCommentOf(posLine, newComment);
            }
        }
        // OrdrePreparation

        if(newPrepZone > -1) {
            // Values of -1 or less leave the preparation order and tarif unchanged. Both are set
            // directly on the original line only.
            originalDocLine.setOrdrePreparation(newPrepZone);
        }
        if(idTarif > -1){
            originalDocLine.setIdTarif(idTarif);
        }

        // Sauvegarde et envoi LMB
        newAKC.enableSave(true);
        // The save runs after enableSave(true) so it persists all the batched changes.
        newAKC.doSaveOrUpdate();
        newAKC.sendToLMB();
    }

    /**
     * The first entry is always the index of originalDocLine, which is -1 if it is not in the
     * content list; a menu line gets only that entry. Example: a non-menu line at index 4 with
     * article key 15, and standard lines with key 15 at 1 and 6, gives [4, 1, 6].
     */
    private static List<Integer> getPostitionsOfMenuLines(AKCommande newAKC, LMBDocLineCdc originalDocLine){
        List<Integer> ret = new ArrayList<>();

        int posLineOrigin = newAKC.getContentList().indexOf(originalDocLine);
        ret.add(posLineOrigin);
        if(originalDocLine.isMenu()){
            return ret;
        } else {
            //Rechercher si cet article a déjà été ajouté en ligne standard
            for(int i = 0; i < newAKC.getSize(); i++) {
                LMBDocLine curDocLine = (LMBDocLine) newAKC.getContentList().get(i);
                if(curDocLine instanceof LMBDocLineStandard) {
                    LMBArticle artLigne = curDocLine.getArticle();
                    LMBArticle artCdc = originalDocLine.getArticle();
                    // Articles with a key of 0 or less never match, so lines without a stored
                    // article are not grouped.
                    if (artLigne.getKeyValue() > 0 && artLigne.getKeyValue() == artCdc.getKeyValue()) {
                        ret.add(Integer.valueOf(i));
                    }
                }
            }
        }
        return ret;
    }
}
