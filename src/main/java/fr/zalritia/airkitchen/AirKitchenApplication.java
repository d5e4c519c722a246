/*
 * Android application class that plugs AirKitchen's concrete parts into the AbstractApplication
 * base. Most protected getters build a new manager, factory or theme object on each call. The
 * model and activity bridges are instead shared static instances, so every caller sees the same
 * class mapping. It also gives the payment terminal layer the current or a looked-up seller and
 * the till reference. printTicket adds a date, till and seller footer to a ticket before sending
 * it to RCSinglePrinterManager.
 */
package fr.zalritia.airkitchen;

import fr.zalritia.airkitchen.activities.AKTestImpressionPopupActivity;
import fr.zalritia.airkitchen.activities.phone.AKPFicheArticle;
import fr.zalritia.airkitchen.activities.phone.AKPPaiementActivity;
import fr.zalritia.airkitchen.activities.phone.AKPhoneWebViewActivity;
import fr.zalritia.airkitchen.activities.phone.PRetourActivity;
import fr.zalritia.airkitchen.activities.phone.PhoneTableActivity;
import fr.zalritia.airkitchen.activities.phone.login.AKLoginPortraitActivity;
import fr.zalritia.airkitchen.reglements.AKReglementUtils;
import fr.zalritia.airkitchen.tablet.AKWebViewActivity;
import fr.zalritia.airkitchen.tablet.SynchronizeApplicationActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.annuaire.ClientsActivity;
import fr.zalritia.airkitchen.tablet.articlesEdition.AKMainArticleEditionActivity;
import fr.zalritia.airkitchen.tablet.caisse.AKCaisseActivity;
import fr.zalritia.airkitchen.tablet.catalogue.AKFicheArticleActivity;
import fr.zalritia.airkitchen.tablet.configuration.AKConnecteurStateActivity;
import fr.zalritia.airkitchen.tablet.configuration.ConfigurationActivityNew;
import fr.zalritia.airkitchen.tablet.configuration.ModulesActivity;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.airkitchen.tablet.historique.vendeur.HistoriqueVendeurActivity;
import fr.zalritia.airkitchen.tablet.maintenance.AkTestMenu;
import fr.zalritia.airkitchencore.AKActionAccess_Bridge;
import fr.zalritia.airkitchencore.AKGlobalMigrationManager;
import fr.zalritia.airkitchencore.AKUtils_Bridge;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.akFactory.AKFactoryBuilder;
import fr.zalritia.airkitchencore.config.AKCatalogueMode;
import fr.zalritia.airkitchencore.config.AKVariableValueManager;
import fr.zalritia.airkitchencore.migration.AK_CommonsMigrationManager;
import fr.zalritia.airkitchencore.migration.AK_DBMigrationManager;
import fr.zalritia.airkitchencore.modele.AKClient;
import fr.zalritia.airkitchencore.modele.AKHistoriqueVendeurHolder;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.wrappers.AKSyntheseVentesWrapper;
import fr.zalritia.airkitchencore.wrappers.AKTicketModelManager;
import fr.zalritia.commons.AbstractApplication;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.popup.RetourActivity;
import fr.zalritia.commons.process.articleEffet.CommonsArticleEffetListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.database.DBMigrationManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.migration.CommonsMigrationManager;
import fr.zalritia.core.migration.GlobalMigrationManager;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.utils.logging.Log_User;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AirKitchenApplication extends AbstractApplication {

    /**
     * Relative path of the bundled base database, handed to the base class through getBaseDbPath.
     */
    private static final String BASE_DB_PATH = "database/base_akv3.db";
    /**
     * Lowest server version accepted, parsed into an LMBVersionning.Version by
     * getMinVersionAllowed.
     */
    public static final String MIN_AK_LMB_VERSION_ALLOWED = "8.5";

    @Override
    public void onCreate() {
        // Base setup runs first, then the seller-history singleton is fetched only for the side
        // effect of the call; the returned instance is discarded.
        super.onCreate();
        AKHistoriqueVendeurHolder.getInstance();
    }

    /**
     * Each call builds a new AKActionAccess_Bridge, as most getters below do; the activity and
     * model bridges are the exception and return shared static instances.
     */
    @Override
    protected ActionAccess getActionAccess() {
        return new AKActionAccess_Bridge();
    }

    @Override
    protected ApplicationInitializer getApplicationInitialiser() {
        return new AKInitialiser();
    }

    @Override
    protected AppNotificationManager addAppNotificationManager() {
        return new AKNotificationManager();
    }

    @Override
    protected LMBVersionning.Version getMinVersionAllowed() {
        return new LMBVersionning.Version(MIN_AK_LMB_VERSION_ALLOWED);
    }

    @Override
    protected VariableValueManager getVariableValueManager() {
        return new AKVariableValueManager();
    }

    @Override
    protected FactoryBuilder getFactoryBuilder() {
        return new AKFactoryBuilder();
    }

    @Override
    protected TicketModelManager getTicketModelManager() {
        return new AKTicketModelManager();
    }

    @Override
    protected MigrationManager.MigrationManagerGetter getMigrationManagerGetter() {
        // Anonymous getter that creates a fresh migration manager per call, one each for the
        // database, global and commons migration levels.
        return new MigrationManager.MigrationManagerGetter() {
            @Override
            public DBMigrationManager getDBMigrationManager() {
                return new AK_DBMigrationManager();
            }

            @Override
            public GlobalMigrationManager getGlobalMigrationManager() {
                return new AKGlobalMigrationManager();
            }

            @Override
            public CommonsMigrationManager getCommonsMigrationManager() {
                return new AK_CommonsMigrationManager();
            }
        };
    }

    @Override
    protected String getApplicationName() {
        return AKUtils_Bridge.getApplicationName();
    }

    @Override
    protected RCCommons.AppTheme getAppTheme() {
        return new AKTheme();
    }

    @Override
    protected ReglementUtils getReglementsUtils() {
        return new AKReglementUtils();
    }

    @Override
    protected LMBUUID getLMBUuid() {
        return new LMBUUID.AKUUID();
    }

    @Override
    protected ActivityBridge getActivityBridge() {
        // Returns the static bridge declared further down; static fields are set when the class
        // loads, so it is ready before any instance method runs.
        return AKActivityBridge;
    }

    @Override
    protected ModelBridge getModelBridge() {
        return AKModelBridge;
    }

    @Override
    protected ArticleEffetListener getArticleEffetListener() {
        return new CommonsArticleEffetListener();
    }

    @Override
    public RCTpe.Vendeur getVendeur() {
        try {
            LMBVendeur lmbVendeur = VendeurHolder.getInstance().getCurrent();
            RCTpe.Vendeur vendeur = new RCTpe.Vendeur();
            vendeur.id = String.valueOf(lmbVendeur.getKeyValue());
            vendeur.pseudo = lmbVendeur.getPseudo();
            return vendeur;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public RCTpe.Vendeur getVendeurByID(String strVendeurID) {
        try {
            // Long.parseLong throws NumberFormatException for a non-numeric id such as "abc",
            // which the catch below turns into a null result, as it does any failed lookup.
            LMBVendeur lmbVendeur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, Long.parseLong(strVendeurID)));
            RCTpe.Vendeur vendeur = new RCTpe.Vendeur();
            vendeur.id = String.valueOf(lmbVendeur.getKeyValue());
            vendeur.pseudo = lmbVendeur.getPseudo();
            return vendeur;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getCaisseRefInterne() {
        // Read from the variable instance on each call, so a changed till reference is seen at
        // once.
        return RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
    }

    @Override
    public String printTicket(String ticket) {
        // Only a non-blank ticket gets a footer; a blank or null one skips it and is printed and
        // returned as received.
        if (StringUtils.isNotBlank(ticket)) {
            // The footer starts with a newline, then the current date and time in the French
            // format, then another newline.
            ticket = ticket.concat("\n" + LMBDateFormatters.getFrenchDateAndTimeFormatter(false).format(new Date()));
            ticket = ticket.concat("\n");

            String refCaisse = RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
            LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();

            // Example: ticket "Total 12", refCaisse "C1" and a logged-in seller give "Total
            // 12\n<date>\n" + till line + " - " + seller line; with no seller the separator is
            // left out, and with a blank reference only the seller line follows the date.
            if (StringUtils.isNotBlank(refCaisse)) {
                ticket = ticket.concat(getApplicationContext().getResources().getString(R.string.document_wrapper_caisse, refCaisse));
                ticket = ticket.concat(vendeur != null ? " - " : "");
            }
            if(vendeur != null){
                ticket = ticket.concat(getApplicationContext().getResources().getString(R.string.document_wrapper_galeries_vendeur, vendeur.getPseudo()));
            }
        }
        // The decorated text is both printed and returned, so the caller gets exactly what went to
        // the printer.
        RCSinglePrinterManager.Print(ticket);
        return ticket;
    }

    /**
     * Tells shared code which concrete model classes stand for article, client, order, sale,
     * article category and catalogue mode.
     */
    private static ModelBridge AKModelBridge = new ModelBridge() {
        @Override
        public Class<? extends LMBMetaModel> getArticle() {
            return AKArticle.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getClient() {
            return AKClient.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getCommande() {
            return AKCommande.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getVente() {
            return AKVente.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getCategArticle(){return AKArticleCategorie.class;}

        @Override
        public Class<? extends CatalogueMode> getCatalogueMode() {
            return AKCatalogueMode.class;
        }
    };

    /**
     * Maps each screen role to a concrete activity class; several roles choose between a tablet
     * and a phone screen through CommonsCore.isTabMode(), checked on every call.
     */
    private static ActivityBridge AKActivityBridge = new AbstractBridge() {

        @Override
        protected Class getTabletAccueilActivityClass() {
            return AccueilActivity.class;
        }

        @Override
        protected Class getPhoneAccueilActivityClass() {
            // Even on the phone path, a device reported as pad gets the table screen instead of
            // the phone home screen.
            return AKUtils_Bridge.getDeviceType() == TabletDevice.DeviceType.pad ?
                    PhoneTableActivity.class :
                    AKPhoneAccueilActivity.class;
        }

        @Override
        public Class getLoginActivity() {
            if (CommonsCore.isTabMode()) {
                // Tablet mode keeps the login screen chosen by AbstractBridge.
                return super.getLoginActivity();
            } else {
                return AKLoginPortraitActivity.class;
            }
        }

        @Override
        public Class getCaisseActivity() {
            return AKCaisseActivity.class;
        }

        @Override
        public Class getEditOrCreateArticeActivity() {
            return AKMainArticleEditionActivity.class;
        }

        @Override
        public Class getMaintenanceActivity() {
            return AkTestMenu.class;
        }

        @Override
        public Class getWebViewActivity() {
            if (CommonsCore.isTabMode()) {
                return AKWebViewActivity.class;
            } else {
                return AKPhoneWebViewActivity.class;
            }
        }

        @Override
        public Class getLaunchActivity() {
            return AKLaunchActivity.class;
        }

        @Override
        public Class getSynchroActivity() {
            return SynchronizeApplicationActivity.class;
        }

        @Override
        public Class getHistoriqueVendeurActivity() {
            return HistoriqueVendeurActivity.class;
        }

        @Override
        public Class getModulesActivity() {
            return ModulesActivity.class;
        }

        @Override
        public Class getEncaissementActivity() {
            if (CommonsCore.isTabMode()) {
                return EncaissementActivity.class;
            } else {
                return AKPPaiementActivity.class;
            }
        }

        @Override
        public Class getFicheArticleActivity() {
            if (CommonsCore.isTabMode()) {
                return AKFicheArticleActivity.class;
            } else {
                return AKPFicheArticle.class;
            }
        }

        @Override
        public Class getRetourActivity() {
            if (CommonsCore.isTabMode()) {
                return RetourActivity.class;
            } else {
                return PRetourActivity.class;
            }
        }

        @Override
        public Class getConfigurationsActivity() {
            return ConfigurationActivityNew.class;
        }

        @Override
        public Class getHistoriqueActivity() {
            return HistoriqueActivity.class;
        }

        @Override
        public Class getClientsActivity() {
            return ClientsActivity.class;
        }

        @Override
        public Class getConnecteurStateActivity() {
            return AKConnecteurStateActivity.class;
        }

        @Override
        public Class getTestImpressionActivity() {
            return AKTestImpressionPopupActivity.class;
        }

        @Override
        public Class getVariableInstanceChildClass() {
            return AKVariablesInstances.class;
        }

        @Override
        public SyntheseVentesWrapper getSyntheseVenteWrapper(Date date_A, Date date_DE) {
            return new AKSyntheseVentesWrapper(date_A, date_DE);
        }
    };

    @Override
    protected String getBaseDbPath() {
        return BASE_DB_PATH;
    }

    @Override
    protected String getNumCertification() {
        // Fixed certification number, returned to the base class as a string.
        return "18/0277";
    }

    @Override
    public Log_Dev.ILog_Dev getLog_Dev() {
        // Returns the core module's shared tpe logger, whereas getLog_User builds a new user
        // logger on every call.
        return fr.zalritia.core.logger.Log_Dev.tpe;
    }

    @Override
    public Log_User.ILog_User getLog_User() {
        return new fr.zalritia.core.logger.Log_User();
    }
}
