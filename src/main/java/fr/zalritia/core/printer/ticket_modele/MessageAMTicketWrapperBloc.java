/*
 * Prints like MessageTicketWrapperBloc, under its own BlocType.
 */
package fr.zalritia.core.printer.ticket_modele;

/**
 * Message d'animation commerciale configuré dans le modèle, centré en pied de ticket.
 */
public class MessageAMTicketWrapperBloc extends MessageTicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.MessageAM;
    }
}
