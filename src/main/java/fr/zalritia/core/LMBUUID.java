/*
 * Builds string ids made of a prefix, a two-digit type code, the till id and a random part.
 * generateUUID asks the object for its type and delegates to whichever generator is installed.
 * Subclasses change only the prefix, as AKUUID does.
 */
package fr.zalritia.core;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.WithLmUuid;

import java.util.Locale;
import java.util.UUID;

/**
 * Builds the LM uuids of the objects shared with the back office: an application prefix, the
 * object type code, the till id and a random part. The application installs its own generator at
 * start (setInstance).
 */
public class LMBUUID {

    public enum ID_TYPE {
        ID_TYPE_ARTICLE_PHOTO(1),
        ID_TYPE_BLC_LINE(2),
        ID_TYPE_CAISSE_APPORT(3),
        ID_TYPE_CAISSE_CONTROLE(4),
        ID_TYPE_CAISSE_PRELEVEMENT(5),
        ID_TYPE_CATEG_CLIENT(6),
        ID_TYPE_COMMANDE_LINE(7),
        ID_TYPE_DEVIS(8),
        ID_TYPE_DEVIS_LINE(9),
        ID_TYPE_FACTURE(10),
        ID_TYPE_FACTURE_LINE(11),
        ID_TYPE_PIECE(12),
        ID_TYPE_POLE_PERIPHERIQUE(13),
        ID_TYPE_TABLE(14),
        ID_TYPE_TARIF_GRILLE(15),
        ID_TYPE_TIROIR_CAISSE(16);

        private final int code;

        ID_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Defaults to the plain generator until setInstance replaces it; every later generateUUID call
     * then uses the replacement.
     */
    private static LMBUUID INSTANCE = new LMBUUID();

    public static void setInstance(LMBUUID lmbuuid) {
        INSTANCE = lmbuuid;
    }

    public static String generateUUID(WithLmUuid object) {
        return INSTANCE.generate(object.getTypeObjectIdForLmUuid());
    }

    protected String getPrefix() {
        return "RC";
    }

    protected String generate(ID_TYPE type) {
        String idCaisse = RoverCashVariableInstance.CAISSE_ID.get();
        // Example: FACTURE (code 10) on till "3" gives "RC10-3-" followed by the 32 hex digits of
        // a random UUID with its dashes removed. %02d pads code 1 to "01", a null or empty till id
        // becomes "0", and Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "%s%02d-%s-%s", getPrefix(), type.getCode(),
                idCaisse == null || idCaisse.isEmpty() ? "0" : idCaisse,
                UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Generator of the AirKitchen application.
     */
    public static class AKUUID extends LMBUUID {
        @Override
        protected String getPrefix() {
            return "AK";
        }
    }
}
