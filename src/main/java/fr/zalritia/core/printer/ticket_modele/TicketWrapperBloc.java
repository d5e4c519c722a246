/*
 * Defines the common contract of printable ticket blocks and the BlocType catalogue that builds
 * them. A bloc is obtained from instantiateBloc and configured through setParams, which stores the
 * JSON options and the model type and then calls the manageParams hook. It is rendered by
 * manageJSONWrapper, which appends lines for a document to the given JsonWrapper. toJson is the
 * reverse of manageParams: subclasses with options write them under the keys they read. The three
 * fields are shared by every subclass, and only params and modelType are assigned here.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.json.JSONObject;

/**
 * Classe qui gère un wrapper ou un groupe de wrappers
 * Peut être configurable.
 * Responsable de l'ajout des données à partir d'un document dans un JSONWrapper
 */
public abstract class TicketWrapperBloc {
        /**
         * Each constant names one kind of block; instantiateBloc maps it to a class, and a new
         * constant needs a matching case there or it yields null.
         */
        public enum BlocType {
                Logo,
                LibTicket,
                LibTicketGL,
                LibCommande,
                EnteteTicketRC,
                EnteteTicketAK,
                EnteteTicketGL,
                EnteteCommandeRC,
                LignesArticlesV1,
                LignesArticlesCadeau,
                LignesArticlesGL,
                Total,
                TotalGL,
                Reglements,
                ReglementsGL,
                TVA,
                TVAGL,
                CodeBarreTicket,
                QRCodeTicket,
                Signature,
                SignatureCommande,
                IdentiteEntreprise,
                IdentiteEntrepriseGL,
                Message,
                MessageAM,
                Separateur,
                SautLigne,
                IdentifiantFacture,
                EnteteFacture,
                LignesArticlesFacture,
                TotalFacture,
                ReglementFacture,
                IdentiteEntrepriseFactureGL,
                LignesArticlesFactureGL;

                /**
                 * Builds a new, unconfigured bloc on each call, except for EnteteTicketAK, which
                 * is delegated to the TicketModelManager singleton; LibCommande and LibTicket
                 * share the same class. Returned blocs have null params until setParams is called.
                 */
                public TicketWrapperBloc instantiateBloc() {
                        switch (this) {
                                case Logo: return new LogoTicketWrapperBloc();
                                case LibCommande:
                                case LibTicket: return new LibTicketWrapperBloc();
                                case LibTicketGL: return new LibTicketWrapperBlocGL();
                                case IdentiteEntrepriseFactureGL: return new GLIdentiteEntrepriseFactureWrapperBloc();
                                case IdentifiantFacture: return new GLFactureInfosWrapperBloc();
                                case EnteteFacture: return new EnteteFactureWrapperBloc();
                                case EnteteTicketRC: return new RCEnteteTicketWrapperBloc();
                                case EnteteCommandeRC: return new RCEnteteCommandeWrapperBloc();
                                case EnteteTicketAK: return TicketModelManager.getInstance().instanceEnteteBloc();
                                case EnteteTicketGL: return new GLEnteteTicketWrapperBloc();
                                case LignesArticlesV1: return new LigneArticleV1TicketWrapperBloc();
                                case LignesArticlesCadeau: return new LigneArticleCadeauWrapperBloc();
                                case LignesArticlesGL: return new LigneArticleGLWrapperBloc();
                                case LignesArticlesFacture: return new LigneArticleFactureWrapperBloc();
                                case LignesArticlesFactureGL: return new LigneArticleFactureWrapperBlocGL();
                                case Total : return new TotalTicketWrapperBloc();
                                case TotalGL : return new TotalTicketWrapperBlocGL();
                                case TotalFacture: return new TotalFactureWrapperBlocGL();
                                case Reglements : return new ReglementTicketWrapperBloc();
                                case ReglementsGL : return new ReglementTicketWrapperBlocGL();
                                case ReglementFacture : return new ReglementFactureWrapperBlocGL();
                                case TVA : return new TVATicketWrapperBloc();
                                case TVAGL : return new GLTVATicketWrapperBloc();
                                case CodeBarreTicket: return new CodeBarreTicketWrapperBloc();
                                case QRCodeTicket: return new QRCodeTicketWrapperBloc();
                                case Signature: return new SignatureNFTicketWrapperBloc();
                                case IdentiteEntreprise: return new RCIdentiteEntrepriseTicketWrapperBloc();
                                case IdentiteEntrepriseGL: return new GLIdentiteEntrepriseTicketWrapperBloc();
                                case Message: return new MessageTicketWrapperBloc();
                                case MessageAM: return new MessageAMTicketWrapperBloc();
                                case Separateur: return new SeparateurTicketWrapperBloc();
                                case SautLigne: return new SautLigneTicketWrapperBloc();
                                case SignatureCommande: return new SignatureCommandeWrapperBloc();
                                // Reached only by a constant with no case above; the warning is
                                // logged and the method falls through to return null.
                                default:
                                        Log_Dev.ticket.w(BlocType.class, "instantiateBloc", "Attention, il manque l'instanciation de "+toString());
                                        break;
                        }
                        return null;

                }
        }

        /**
         * Raw options of the bloc, null until setParams; manageParams overrides read from it.
         */
        protected JSONObject params;
        protected LMBImpressionTicketModele.ImpressionTicketModelType modelType;
        /**
         * Not set by setParams: TVATicketWrapperBloc and TotalTicketWrapperBloc assign it from the
         * param argument at the start of manageJSONWrapper, before building lines that may
         * register themselves in it.
         */
        protected LMBModelParam modelParam;

        /**
         * Fields are assigned before manageParams so that an override sees the new options and
         * model type; calling it again replaces the options and re-runs the hook.
         */
        public void setParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modelType){
                this.params = params;
                this.modelType = modelType;
                manageParams();
        }

        /**
         * Changes only the model type; manageParams is not re-run, so values derived from params
         * stay as they were.
         */
        public void setModelType(LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
                this.modelType = modelType;
        }

        /**
         * Default hook for blocs without options, which keep their field defaults.
         */
        public void manageParams(){
                //Do Nothing
        }

        /**
         * Default for blocs without options; overrides return their options under the same keys
         * manageParams reads, so the result can be passed back to setParams.
         */
        public JSONObject toJson(){
                return new JSONObject();
        }

        public abstract BlocType getType();

        /**
         * Appends this bloc's lines for doc; the shown implementations add to the wrapper passed
         * in and return that same object.
         */
        public abstract JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param);

}
