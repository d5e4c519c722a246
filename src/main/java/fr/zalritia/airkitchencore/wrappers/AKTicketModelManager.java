/*
 * Gives the shared model manager this application's ticket settings: the register ticket type, the
 * header block class and the default block layout. The header is always the AK variant, so the
 * covers and table options are available both in newly created headers and in the default model.
 */
package fr.zalritia.airkitchencore.wrappers;

import fr.zalritia.core.printer.ticket_modele.CodeBarreTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.LibTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.LigneArticleV1TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.LogoTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.MessageAMTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.RCIdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.ReglementTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SautLigneTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SeparateurTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SignatureCommandeWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TVATicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TotalTicketWrapperBloc;

import java.util.ArrayList;
import java.util.List;

public class AKTicketModelManager extends TicketModelManager {

    @Override
    public LMBImpressionTicketModele.ImpressionTicketModelType getCaisseTicketModelType() {
        // This type matches the one the default model is registered with below.
        return LMBImpressionTicketModele.ImpressionTicketModelType.ticket_AK;
    }


    @Override
    public TicketWrapperBloc instanceEnteteBloc() {
        // A new block is created on each call, so every caller gets its own switches, both
        // starting on.
        return new AKEnteteTicketWrapperBloc();
    }

    @Override
    protected LMBImpressionTicketModele getDefaultTicketModel() {
        // The order of this list is the print order. It runs logo, label, header, separator,
        // article lines, separator, totals, payments, separator, VAT, barcode, order signature,
        // company identity and message. Line-break blocks sit between most of the sections.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LogoTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new LibTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        // The AK header is used here, so covers and table show by default.
        blocs.add(new AKEnteteTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new SeparateurTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new LigneArticleV1TicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new SeparateurTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new TotalTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new ReglementTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new SeparateurTicketWrapperBloc());
        blocs.add(new TVATicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new CodeBarreTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new SignatureCommandeWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new MessageAMTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        // Registers the default model under the fixed ref DEFAULT_TICKET_AK with the ticket_AK
        // type.
        return LMBImpressionTicketModele.instanceDefaultModel("Ticket AK par d\u00e9fault", "DEFAULT_TICKET_AK", LMBImpressionTicketModele.ImpressionTicketModelType.ticket_AK, blocs);
    }


}
