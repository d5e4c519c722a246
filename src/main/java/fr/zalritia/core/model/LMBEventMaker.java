/*
 * Supplies what a back-office event needs from its source object: model name, parameters, the EDI
 * map, reference and ref type.
 */
package fr.zalritia.core.model;

import java.util.Map;

/**
 * Source d'un message sortant vers le back-office (LMBEvent) : nom du modèle, paramètres et
 * référence de l'objet.
 */
public interface LMBEventMaker {

    Map<String, Object> getParams();

    Map<String, Object> getMapForEDI();

    String getEvtModelName();

    String getRefLmb();

    int getIdRefType();
}
