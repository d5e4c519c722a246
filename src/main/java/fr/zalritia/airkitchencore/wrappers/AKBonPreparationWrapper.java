/*
 * Builds the printable JSON ticket for a preparation slip. It writes a title chosen from the
 * correction and recall state and the order's preparation stage, then a header with the date, the
 * seller and, for an AKCommande, the table and cover count. After that come the lines, grouped by
 * preparation order, and a cut. isFabrication is set while the title is chosen and read later when
 * the group headers are labelled, so the title step must run before addDocLines.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDocLineBdp;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKBonPreparationWrapper extends LMBWrapper {

    /**
     * Set only during title selection, when the order's preparation stage equals its minimum
     * order. Nothing clears it, so once it is true it stays true for later builds with the same
     * wrapper.
     */
    private boolean isFabrication = false;

    private final boolean isRappel;
    final private LMBBonPreparation bonPreparation;

    public AKBonPreparationWrapper(LMBBonPreparation bonPreparation, boolean isRappel) {
        super();
        this.bonPreparation = bonPreparation;
        this.isRappel = isRappel;
    }

    public AKBonPreparationWrapper(LMBBonPreparation bonPreparation) {
        this(bonPreparation, false);
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Each build starts a new JsonWrapper, so output from any earlier call is dropped.
        jsonWrapper = new JsonWrapper(1, bonPreparation.getKeyValue(), "");


        // Must not be null, because the header line below reads its seller pseudo.
        LMDocument document = bonPreparation.getRelatedDoc(false);

        List<JsonWrapper.TextStyle> textStyles = new ArrayList<>();
        textStyles.add(JsonWrapper.TextStyle.TAILLE3);
        textStyles.add(JsonWrapper.TextStyle.BOLD);
        String titre;
        AKCommande commande = null;
        // For an AKCommande, a correction gives the modification title, and a recall gives the
        // recall title, each with DIRECT for stage 0 or the suite number otherwise. Otherwise the
        // first stage gives FABRICATION and later stages the claim title. For example, stage 2
        // with minimum order 0 and no correction or recall yields reclame_suite_number with 2.
        if (document instanceof AKCommande) {
            commande = (AKCommande) document;
            if (bonPreparation.isCorrection()) {
                titre = context.getString(R.string.display_modification, commande.getOrdrePreparation() == 0 ? context.getString(R.string.direct) : context.getString(R.string.suite_number, commande.getOrdrePreparation()));
            } else {
                if (isRappel) {
                    String ordre = commande.getOrdrePreparation() == 0 ? context.getString(R.string.direct) : context.getString(R.string.suite_number, commande.getOrdrePreparation());
                    titre = context.getString(R.string.display_rappel, ordre);
                } else {
                    if (commande.getOrdrePreparation() == commande.getMinOrder()) {
                        isFabrication = true;
                        titre = context.getString(R.string.fabrication).toUpperCase();
                    } else {
                        titre = context.getString(R.string.reclame_suite_number, commande.getOrdrePreparation());
                    }
                }
            }
        } else {
            // For other documents, correction is tested through getStatus rather than
            // isCorrection, and every title is built around FABRICATION.
            if (bonPreparation.getStatus() == LMBBonPreparation.BDPStatus.correction) {
                titre = context.getString(R.string.display_modification, context.getString(R.string.fabrication).toUpperCase());
            } else if (isRappel) {
                titre = context.getString(R.string.display_rappel, context.getString(R.string.fabrication).toUpperCase());
            } else {
                titre = context.getString(R.string.fabrication).toUpperCase();
            }
        }
        // The title is upper-cased here whatever branch chose it, and printed large and bold.
        jsonWrapper.addLine(new ColLine(titre.toUpperCase()), JsonWrapper.PrintModes.MODE_BTP, textStyles);
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.addLine(new ColLine(LMBDateFormatters.getFrenchDateAndTimeFormatter(false).format(new Date()) + " - " + document.getVendeur().getPseudo(), JsonWrapperReader.TextAlign.LEFT));
        // commande stays null for documents that are not AKCommande, which skips the table and
        // cover lines.
        if(commande != null) {
            if (commande.isSurPlace()) {
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.display_table_and_number, commande.getLibTable()).toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.TAILLE3);
            }
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.display_nb_couverts, GetterUtil.getString(commande.getNbCouvert())).toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.TAILLE3);
        }

        jsonWrapper.addDashLines();

        addDocLines(context);
        jsonWrapper.jumpLine();
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.BON_PREPARATION;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }

    private void addDocLines(Context context) {
        // The source id and key come from the slip's data and are passed to every line's label
        // lookup.
        Long sourceId = bonPreparation.getDataAsLong("source_id");
        String sourceKey = bonPreparation.getDataAsString("source_key");
        List<LMBDocLineBdp> docLines = bonPreparation.getDocLinesWithQteCumulees();
        // Sorts in place by preparation order ascending, which the grouping loop below relies on
        // to print each header once.
        Collections.sort(docLines, (lineA, lineB) -> Integer.compare(lineA.getOrdrePreparation(), lineB.getOrdrePreparation()));

        // -1 means no group yet. With sorted orders 0, 0, 1, 3 the loop prints DIRECT, then a
        // blank line and the header for 1, then a blank line and the header for 3.
        int lastOrdre = -1;
        for (LMBDocLineBdp docLine : docLines) {
            // Menu and component lines are left out entirely, headers included.
            if (!docLine.isMenu() && !docLine.isComposant()) {
                if (lastOrdre == -1 || docLine.getOrdrePreparation() > lastOrdre) {
                    if (lastOrdre != -1) {
                        jsonWrapper.jumpLine();
                    }
                    lastOrdre = docLine.getOrdrePreparation();
                    // Order 0 is labelled DIRECT. Other orders use the suite label when the title
                    // was FABRICATION and the claim label otherwise.
                    String fantom = lastOrdre == 0 ?
                            CommonsCore.getResourceString(context, R.string.direct) :
                            (isFabrication ? CommonsCore.getResourceString(context, R.string.suite_number, lastOrdre) :
                                    CommonsCore.getResourceString(context, R.string.reclame_suite_number, lastOrdre));

                    jsonWrapper.addLine(new ColLine(fantom.toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.BOLD);
                }

                displayLine(context, docLine, sourceId, sourceKey);

                // The line comment is indented four spaces and printed in the normal mode, not in
                // the item's style.
                if (StringUtils.isNotBlank(docLine.getCommentaire())) {
                    jsonWrapper.addLine(new ColLine("    " + docLine.getCommentaire().toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 100f, true), JsonWrapper.PrintModes.MODE_BTP);
                }
                // A blank line follows every printed item.
                jsonWrapper.jumpLine();
            }
        }
    }

    private void displayLine(Context context, LMBDocLineBdp docLine, Long sourceId, String sourceKey) {
        JsonWrapper.PrintModes style;
        JsonWrapper.TextStyle textStyle;
        boolean displayBoth = false;

        String libelle = docLine.getLibWithM(sourceId, sourceKey, false).toUpperCase();

        // The quantity to prepare is put before the upper-cased label as its formatted value
        // followed by "x ".
        String qteString = DisplayUtils.formatFloat(docLine.getQteAPreparer().floatValue()) + "x ";

        String fullLibelle = qteString + libelle;

        // Deleted lines print struck through. Updated and new lines print bold. Any other status
        // prints plain.
        switch (docLine.getStatut()) {
            case deleted:
                style = JsonWrapper.PrintModes.MODE_BARRE;
                textStyle = JsonWrapper.TextStyle.NONE;
                break;
            case updated:
                displayBoth = true;
                style = JsonWrapper.PrintModes.MODE_BTP;
                textStyle = JsonWrapper.TextStyle.BOLD;
                break;
            case new_line:
                style = JsonWrapper.PrintModes.MODE_BTP;
                textStyle = JsonWrapper.TextStyle.BOLD;
                break;
            default:
                style = JsonWrapper.PrintModes.MODE_BTP;
                textStyle = JsonWrapper.TextStyle.NONE;
                break;
        }

        // An updated line whose quantity changed first prints its old quantity with the same label
        // struck through, then the new one bold.
        if (displayBoth && docLine.qteUpdated()) {
            String oldLib = DisplayUtils.formatFloat(docLine.getQteBefore().floatValue()) + "x " + libelle;
            jsonWrapper.addLine(new ColLine(oldLib, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BARRE, JsonWrapper.TextStyle.NONE);
        }

        jsonWrapper.addLine(new ColLine(fullLibelle, JsonWrapperReader.TextAlign.LEFT), style, textStyle);

        // Option text is split on newlines, and each piece is indented and printed in the item's
        // own style, so options of deleted lines are struck too.
        String key = docLine.getDisplayableOptionLine(context, false);
        if (StringUtils.isNotBlank(key)) {
            for (String option : key.split("\\n")) {
                jsonWrapper.addLine(new ColLine("    " + option.toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 100f, true), style, textStyle);
            }
        }
    }
}
