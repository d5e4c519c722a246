/*
 * Refreshes the marketplace modules from the client server. Each received module is written
 * straight to the database, then the configurations are refreshed. The given Runnable runs once at
 * the end whatever happens, so callers can chain their next step on it.
 */
package fr.zalritia.core.marketPlace.modules;

import java.util.List;

import fr.zalritia.core.internet.connecteurs.clientRC.RCGetMessage;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.MarketplaceModule;

/**
 * Relit les modules de la place de marché et leurs configurations sur le serveur clients. En cas
 * de refus ou d'échec, les modules déjà connus restent ; la suite est lancée dans tous les cas.
 */
public class GetAllModules {

    public void execute(final Runnable next) {
        new RCGetMessage<>(new MarketplaceModule(), new RCGetMessage.getListener<MarketplaceModule>() {
            @Override
            public void ok(List<MarketplaceModule> results) {
                // An empty result list still goes on to the config refresh.
                for (MarketplaceModule module : results) {
                    module.save(false);
                }
                // Success and failure both call next, so a config refresh error never stalls the
                // caller.
                MarketplaceConfig.refreshConfigs(new MarketplaceConfig.RefreshConfigListener() {
                    @Override
                    public void onSucceed() {
                        next.run();
                    }

                    @Override
                    public void onFailed() {
                        next.run();
                    }
                });
            }

            @Override
            public void onFailed() {
                // The failure is only logged as a warning, and next still runs so it doesn't block
                // what follows.
                Log_Dev.general.w(GetAllModules.class, "execute", "Modules non récupérés");
                next.run();
            }
        }).execute();
    }
}
