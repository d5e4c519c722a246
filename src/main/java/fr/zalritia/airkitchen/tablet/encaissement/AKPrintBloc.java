/*
 * Print-options block used during encaissement. It assembles the option lines and decides what
 * each one queues for printing when validated. The no-detail and receipt lines expand and print
 * only while the main print-ticket toggle is on, and AKPrintTicketLine re-expands the no-detail
 * line each time that toggle changes. The no-detail and preparation-bon lines are built on first
 * request and kept in fields, so getLines and the toggle callback reach the same instances.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.activities.phone.AKTicketOptionManager;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.wrappers.AKTicketSansDetailWrapper;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketToggleFillFieldLine;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;

import java.util.ArrayList;
import java.util.List;

public class AKPrintBloc extends PrintBloc{

    /**
     * Cached by getTicketSansDetail so AKPrintTicketLine can refresh the same instance; null until
     * it is first built.
     */
    private TicketQuantityFillFieldLine sansDetailLine;
    /**
     * Cached by getPrintBonFabricationLine and built through the overridable
     * initBonFabricationLine.
     */
    private PrintBonFabricationLine printBonFabricationLine;
    public AKPrintBloc(Activity activity) {
        // The block is titled with the ticket_de_caisse string and shows the receipt icon.
        super(activity, activity.getString(R.string.ticket_de_caisse), activity.getDrawable(R.drawable.receipt));
    }

    @Override
    protected List<FillFieldLine> getLines() {
        // Lines are added in a fixed order, and getModeleTicketLines can add any number of lines
        // between the send line and the no-detail line.
        List<FillFieldLine> lines = new ArrayList<>();
        lines.add(getPrintTicketLine());
        lines.add(getPrintBonFabricationLine());
        lines.add(getSendTicketLine());
        lines.addAll(getModeleTicketLines());
        lines.add(getTicketSansDetail());
        lines.add(getPrintRecu());
        return lines;
    }

    public TicketQuantityFillFieldLine getTicketSansDetail() {
        if(sansDetailLine == null){
            sansDetailLine = new TicketQuantityFillFieldLine(context, new TicketOptionManager.PrintTicketSansDetailOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET_CADEAU){
                @Override
                public void setExpanded(boolean expanded) {
                    // Opens only when asked to, when the whole block is expanded and when the
                    // print-ticket toggle is on. For example, with the block expanded but printing
                    // off, setExpanded(true) still closes it.
                    super.setExpanded(expanded && AKPrintBloc.this.expanded && (AKPrintBloc.this.getPrintTicketLine().getValue()));
                }

                @Override
                protected void onValidate(LMBImpressionTicketModele model, int quantity) {
                    // Hidden while "Impression" is off: nothing printed then.
                    if (!AKPrintBloc.this.getPrintTicketLine().getValue()) return;
                    // An AKCommande is swapped for its related AKVente, so the wrapper gets the
                    // sale document.
                    if(doc instanceof AKCommande){
                        doc = ((AKCommande) doc).getRelatedAKVente();
                    }
                    // One wrapper is queued per copy, so a quantity of 3 queues three tickets and
                    // 0 queues none.
                    for (int i = 0; i < quantity; ++i) {
                        RCSinglePrinterManager.Queue(new AKTicketSansDetailWrapper(doc));
                    }
                }

                @Override
                protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                    // This line uses the note_de_frais ticket model type.
                    return LMBImpressionTicketModele.ImpressionTicketModelType.note_de_frais;
                }
            };
        }
        return sansDetailLine;
    }

    @Override
    protected PrintTicketLine initPrintTicketLine() {
        // Supplies the subclass whose toggle callback also refreshes the no-detail line.
        return new AKPrintTicketLine();
    }

    /**
     * Unlike the no-detail line, the receipt line is built here without a cache field.
     */
    @Override
    public TicketQuantityFillFieldLine initRecuLine() {
        return new TicketQuantityFillFieldLine(context, new AKTicketOptionManager.AKPrintRecuOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_RECU){
                @Override
                public void setExpanded(boolean expanded) {
                    super.setExpanded(expanded && AKPrintBloc.this.expanded && (AKPrintBloc.this.getPrintTicketLine().getValue()));
                }

                @Override
                public void onValidate(LMBImpressionTicketModele modele, int quantity) {
                    if (!AKPrintBloc.this.getPrintTicketLine().getValue()) return;
                    // Queues one receipt per payment of the document, whatever the quantity. For
                    // example, a document paid in two payments gets two receipts even when
                    // quantity is 1.
                    for(Reglement reglement : doc.getReglements().getList()) {
                        RCSinglePrinterManager.Queue(new RCRecuPaiementWrapper(doc, reglement));
                    }
                }

                @Override
                protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                    // No ticket model type is tied to the receipt line.
                    return null;
                }
            };
    }

    @Override
    protected void initExpandLine() {
        // Clicking the options image asks every line to expand.
        mLayout.findViewById(R.id.encaissement_img_options).setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_OPTION_TICKET) {
            @Override
            public void performClick(View view) {
                expandAllLines();
            }
        });
    }

    /**
     * Built on first call and reused afterwards; subclasses change the line by overriding
     * initBonFabricationLine.
     */
    public PrintBonFabricationLine getPrintBonFabricationLine() {
        if(printBonFabricationLine == null){
            printBonFabricationLine = initBonFabricationLine();
        }
        return printBonFabricationLine;
    }

    protected PrintBonFabricationLine initBonFabricationLine(){
        return new PrintBonFabricationLine();
    }

    /**
     * Toggle line that, on validation, either sends or recalls the preparation bon for the current
     * order.
     */
    public class PrintBonFabricationLine extends TicketToggleFillFieldLine{

        public PrintBonFabricationLine() {
            super(AKPrintBloc.this.context, new TicketOptionManager.PrintBonFabricationOptionManager() {
                @Override
                public boolean getDefaultValue() {
                    // On by default for an AKVente with no bon yet or a bon in correction status,
                    // and off for any other document. It reads the DocHolder's current document,
                    // not this block's doc.
                    LMDocument doc = DocHolder.getInstance().getCurrentDoc();
                    if(doc instanceof AKVente) {
                        LMBBonPreparation bdp = ((AKVente) doc).getBdp();
                        return bdp == null || bdp.getStatus() == LMBBonPreparation.BDPStatus.correction;
                    }
                    return false;
                }
            }, Log_User.Element.ENCAISSEMENT_BON_FABRICATION_TICKET);
        }

        @Override
        protected void onValidate() {
            // Only AKCommande documents do anything on validation.
            if (doc instanceof AKCommande) {
                // With no bon for the command's current preparation ordre, the next order is sent.
                // Otherwise that ordre is recalled.
                if (((AKCommande) doc).getBonPreparationForOrdre(((AKCommande) doc).getOrdrePreparation()) == null) {
                    AKActions_Bridge.sendNextOrder((AKCommande) doc, new AKAction_Core.PrintBdpResult() {
                        @Override
                        public void onPrintersEmpty() {
                            // A missing printer or zone is shown as a short toast here and as a
                            // long one in the recall branch.
                            RCToast.makeText(context, context.getResources().getString(R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onZonesEmpty() {
                            RCToast.makeText(context, context.getResources().getString(R.string.erreur_aucune_zone_associe), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> lines) {
                            // The lines returned for printing are shown in a MultiPrintingPopup.
                            new MultiPrintingPopup(context, lines).show();
                        }

                        @Override
                        public void onDone() {

                        }
                    });
                } else {
                    AKActions_Bridge.recall((AKCommande) doc, ((AKCommande) doc).getOrdrePreparation(), new AKAction_Core.PrintBdpResult() {
                        @Override
                        public void onPrintersEmpty() {
                            RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.erreur_aucune_imprimante_connectee), Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onZonesEmpty() {
                            RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.erreur_aucune_zone_associe), Toast.LENGTH_LONG);
                        }

                        @Override
                        public void linesToPrint(LMBBonPreparation bonPreparation, List<MultiPrintingLine> lines) {
                            new MultiPrintingPopup(context, lines).show();
                        }

                        @Override
                        public void onDone() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Print-ticket toggle that, after the inherited handling, asks the no-detail line to expand.
     * That line's setExpanded override then opens it only when printing is on and the block is
     * expanded, so turning printing off closes it.
     */
    public class AKPrintTicketLine extends PrintTicketLine{
        @Override
        protected void onToggled(boolean checked) {
            super.onToggled(checked);
            // Null until getTicketSansDetail has built the line, and then there is nothing to
            // refresh.
            if(sansDetailLine != null){
                sansDetailLine.setExpanded(true);
            }
        }
    }
}
