/*
 * Turns a generic operation result into one of three check-control outcomes and passes both to the
 * subclass's onControleChequeResult. SUCCESS always maps to OK; any other type maps to KO only
 * when the extras hold "controle" = "KO", and otherwise to DEGRADE.
 */
package fr.zalritia.tpe.operationResult;

import fr.zalritia.tpe.PaymentDevice;

/**
 * Lecture du résultat d'un contrôle de chèque : accepté (OK), refusé par le serveur (KO)
 * ou contrôle impossible (DEGRADE).
 */
public abstract class OnControleChequeResult implements OperationListener {

    public enum ControleCheque {
        OK, KO, DEGRADE
    }

    protected final PaymentDevice device;

    public OnControleChequeResult(PaymentDevice device) {
        this.device = device;
    }

    @Override
    public void onResult(OperationResult operationResult) {
        ControleCheque controle;
        if (operationResult.type == OperationResult.Type.SUCCESS) {
            controle = ControleCheque.OK;
        } else if ("KO".equals(operationResult.getExtras().get("controle"))) {
            controle = ControleCheque.KO;
        } else {
            controle = ControleCheque.DEGRADE;
        }
        onControleChequeResult(operationResult, controle);
    }

    public abstract void onControleChequeResult(OperationResult or, ControleCheque controleCheque);
}
