/*
 * Order signature block: prints the NF525 lines first, then, when the document carries a client
 * signature, two blank lines followed by the signature image.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

/**
 * Signature NF525 du ticket (bloc Signature), puis signature du client jointe au document, précédée
 * d'un espace pour signer.
 */
public class SignatureCommandeWrapperBloc extends SignatureNFTicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.SignatureCommande;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // Runs first so the NF525 lines always come before the client signature.
        super.manageJSONWrapper(context, jsonWrapper, doc, param);
        if (doc.hasAttachedSignature()) {
            // Two blank lines leave room above the signature image.
            jsonWrapper.jumpLine(2);
            // Reads the signature from the document's signature_base64 data field.
            jsonWrapper.addSignature(doc.getDataAsString("signature_base64"));
        }
        return jsonWrapper;
    }
}
