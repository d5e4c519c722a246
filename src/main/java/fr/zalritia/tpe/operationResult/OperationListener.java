/*
 * Single callback through which a finished operation delivers its result.
 */
package fr.zalritia.tpe.operationResult;

/** Reçoit le résultat d'une opération demandée à un terminal de paiement. */
public interface OperationListener {
    void onResult(OperationResult operationResult);
}
