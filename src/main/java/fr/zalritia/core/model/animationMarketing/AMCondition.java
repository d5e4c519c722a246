/*
 * Resolves a marketing-animation condition type from its database id: reads its ref in
 * am_conditions_types, maps it by name to an AMConditionsEnum constant and copies that constant's
 * checker into an immutable holder.
 */
package fr.zalritia.core.model.animationMarketing;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.QueryExecutor;

/**
 * Type de condition d'animation (am_conditions_types) et son contrôle.
 */
public class AMCondition {

    public final long idConditionType;
    public final AMConditionsEnum type;
    public final IConditions conditionsCheck;

    private AMCondition(long idConditionType, AMConditionsEnum type) {
        this.idConditionType = idConditionType;
        this.type = type;
        this.conditionsCheck = type.conditionsCheck;
    }

    /**
     * Condition du type d'id donné ; null si le type est inconnu de la caisse.
     */
    public static AMCondition get(Long idConditionType) {
        String ref = QueryExecutor.rawSelectValue("SELECT ref_am_condition_type FROM am_conditions_types WHERE id_am_condition_type = " + idConditionType);
        // valueOf throws on a null ref (id not found) or on a name with no enum constant; both
        // cases yield null, so callers must test the result.
        try {
            return new AMCondition(idConditionType, AMConditionsEnum.valueOf(ref));
        } catch (Exception e) {
            return null;
        }
    }
}
