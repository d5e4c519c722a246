/*
 * Wraps a sale discount code or a Remise for an editing screen. The static getComposant factories
 * choose a subclass from the code's discount type, or wrap a Remise in RemiseComposant. Each
 * subclass supplies its info text, its unit (percent or currency symbol) and its checkValue rule
 * for the entered text held in value. value starts from the code's configured values and is
 * replaced through setValue. setInputDevise must be called before setSpecificDetails, which
 * disables the input for fixed codes and Remise wrappers.
 */
package fr.zalritia.commons.utils;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.InputDeviseLockable;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Composant associé à une VenteCodeRemise : fournit le libellé, les informations et la devise de la remise,
 * ainsi que la vérification de la valeur saisie.
 */
public abstract class VenteCodeRemiseComposant {
    protected Context context;
    protected VenteCodeEditionListener listener;
    protected VenteCodeRemise venteCodeRemise;
    /**
     * Entered discount as text; it stays '0.0' unless a constructor reads a configured value or
     * setValue replaces it.
     */
    protected String value = "0.0";
    protected InputDeviseLockable inputDevise;
    public static VenteCodeRemiseComposant getComposant(Context c, VenteCodeRemise vcr){
        VenteCodeRemiseComposant composant = null;
        // Variable, free and list types each come in amount and rate forms. Every other type gets
        // the fixed component, whose checkValue always returns true.
        switch (vcr.getTypeRemise()){
            case montant_variable:
            case taux_variable:{
                composant = new VenteCodeRemiseVariable(c, vcr);
                break;
            }
            case montant_libre:
            case taux_libre:{
                composant = new VenteCodeRemiseLibre(c, vcr);

                break;
            }
            case montant_liste:
            case taux_liste:{
                composant = new VenteCodeRemiseListe(c, vcr);
                break;
            }
            default:
                // Par défaut, remise fixe
                composant = new VenteCodeRemiseFixe(c, vcr);
                break;
        }
        return composant;
    }
    public static RemiseComposant getComposant(Context c, Remise r){
        // The wrapper has no VenteCodeRemise, so getVenteCodeRemise returns null for it. It
        // overrides the methods that would otherwise read one.
        RemiseComposant remiseComposant = new RemiseComposant(c, null);
        remiseComposant.setRemise(r);
        return remiseComposant;
    }

    public VenteCodeRemiseComposant(Context context, VenteCodeRemise vcr) {
        this.context = context;
        this.venteCodeRemise = vcr;
    }

    public InputDeviseLockable getInputDevise() {
        return inputDevise;
    }

    public void setInputDevise(InputDeviseLockable inputDevise) {
        this.inputDevise = inputDevise;
    }

    public VenteCodeRemise getVenteCodeRemise() {
        return venteCodeRemise;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public abstract String getInfos();

    public String getLib() {
        return venteCodeRemise.getDataAsString("lib");
    }
    public String getCodeRemise() {
        return venteCodeRemise.getDataAsString("code_remise");
    }

    public boolean isSameAs(VenteCodeRemiseComposant comp){
        // isInstance accepts this class or a subclass of it, so a fixed component passes the check
        // made by a variable one, but not the reverse. The key values of both codes are then
        // compared with ==.
        if(!this.getClass().isInstance(comp))
            return false;
        else {
            return this.getVenteCodeRemise().getKeyValue() == comp.getVenteCodeRemise().getKeyValue();
        }
    }

    public void setSpecificDetails() { }

    public String getDevise(){
        // Rate rules show '%', and any other rule shows the currency symbol from LMBPriceDisplay.
        boolean isTaux = venteCodeRemise.getRegle() == VenteCodeRemise.Regle.taux;

        if(isTaux){
            return "%";
        }else{
            return LMBPriceDisplay.getDisplayableSymboleDevise();
        }
    }

    public static class VenteCodeRemiseFixe extends VenteCodeRemiseVariable{
        public VenteCodeRemiseFixe(Context context, VenteCodeRemise vcr) {
            super(context, vcr);
            // The first configured value is the fixed discount; the super constructor has already
            // stored it as the minimum.
            value = GetterUtil.getString(vcr.getValues().get(0));
        }

        @Override
        public String getInfos() {
            boolean isTaux = venteCodeRemise.getRegle() == VenteCodeRemise.Regle.taux;
            String devise = isTaux ? "%" : LMBPriceDisplay.getDisplayableSymboleDevise();
            // Formatted with two decimals in the app locale, so '5' becomes '5.00' or '5,00'
            // before the unit is appended.
            String value = String.format(RoverCashLanguage.getCurrentLocale(), "%.2f", GetterUtil.getFloat(this.value));
            return context.getResources().getString(isTaux ? R.string.vente_code_remise_fixe_tx : R.string.vente_code_remise_fixe_amt, value+devise);
        }

        @Override
        public void setSpecificDetails() {
            // Disables the input; inputDevise must already be set.
            inputDevise.setEnabled(false);
        }

        @Override
        public boolean checkValue() {
            return true;
        }
    }

    public static class VenteCodeRemiseVariable extends VenteCodeRemiseComposant{
        /**
         * Both bounds default to zero, so a code with a single configured value keeps maxValue at
         * 0.
         */
        private BigDecimal minValue = new BigDecimal(0);
        private BigDecimal maxValue = new BigDecimal(0);
        public VenteCodeRemiseVariable(Context context, VenteCodeRemise vcr) {
            super(context, vcr);
            List<BigDecimal> values = vcr.getValues();
            // An empty or null value list throws here; the exception is printed, and value stays
            // '0.0'.
            try {
                minValue = values.get(0);
                if(values.size()>1)
                    maxValue = values.get(1);
                this.value = GetterUtil.getString(minValue);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public String getInfos() {
            boolean isTaux = venteCodeRemise.getRegle() == VenteCodeRemise.Regle.taux;
            String devise = isTaux ? "%" : LMBPriceDisplay.getDisplayableSymboleDevise();
            String minVal = String.format(RoverCashLanguage.getCurrentLocale(), "%.2f", GetterUtil.getFloat(minValue));
            String maxVal = String.format(RoverCashLanguage.getCurrentLocale(), "%.2f", GetterUtil.getFloat(maxValue));
            return context.getResources().getString(isTaux ? R.string.vente_code_remise_encadre_tx : R.string.vente_code_remise_encadre_amt, minVal+devise, maxVal+devise);
        }
        @Override
        public boolean checkValue(){

            BigDecimal actValue = GetterUtil.getBigDecimal(value);

            if(venteCodeRemise.getTypeRemise() == VenteCodeRemise.TypeRemise.montant_libre){
                return true;
            }
            if(venteCodeRemise.getTypeRemise() == VenteCodeRemise.TypeRemise.taux_libre){
                return actValue.compareTo(new BigDecimal(100)) > 0 ? false : true;
            }
            // Re-reads the text through getValue, so a subclass overriding getValue decides what
            // is checked.
            value = getValue();
            actValue = GetterUtil.getBigDecimal(value);
            return actValue.compareTo(minValue) < 0 || actValue.compareTo(maxValue) > 0 ? false : true;
        }

    }

    /**
     * Inherits the min and max read from the configured values, but checkValue ignores them for
     * montant_libre and taux_libre.
     */
    public static class VenteCodeRemiseLibre extends VenteCodeRemiseVariable{
        public VenteCodeRemiseLibre(Context context, VenteCodeRemise vcr) {
            super(context, vcr);
        }

        @Override
        public String getInfos() {
            VenteCodeRemise.Regle regle = venteCodeRemise.getRegle();
            // Any rule other than montant gets the free-rate text.
            return context.getResources().getString(regle == VenteCodeRemise.Regle.montant ? R.string.vente_code_montant_libre : R.string.vente_code_taux_libre);
        }

    }
    public static class VenteCodeRemiseListe extends VenteCodeRemiseComposant{

        public VenteCodeRemiseListe(Context context, VenteCodeRemise vcr) {
            super(context, vcr);
            // Starts on the first list entry, and checkValue keeps the base result of true.
            this.value = GetterUtil.getString(vcr.getValues().get(0));
        }

        @Override
        public String getInfos() {
            boolean isTaux = venteCodeRemise.getRegle() == VenteCodeRemise.Regle.taux;
            return context.getResources().getString(isTaux ? R.string.vente_code_remise_liste_taux_tx : R.string.vente_code_remise_liste_taux_amt);
        }

    }

    /**
     * Default check, kept by list components and Remise wrappers: any value is accepted.
     */
    public boolean checkValue(){
        return true;
    }

    public interface VenteCodeEditionListener{
        /**
         * Receives the component, the entered value and whether the code is to be removed.
         */
        void onValidated(VenteCodeRemiseComposant vcrc, String value, boolean deleteCode);
    }

    public static class RemiseComposant extends VenteCodeRemiseComposant{

        /**
         * Set through setRemise after construction, as the factory does; the overrides below read
         * it.
         */
        private Remise remise;

        public RemiseComposant(Context context, VenteCodeRemise vcr) {
            super(context, vcr);
        }


        public void setRemise(Remise remise) {
            this.remise = remise;
        }

        public Remise getRemise() {
            return remise;
        }

        @Override
        public boolean isSameAs(VenteCodeRemiseComposant comp){
            // Only another Remise wrapper can match, and equality is decided by Remise.isSameAs.
            if(!(comp instanceof RemiseComposant))
                return false;
            else {
                return this.getRemise().isSameAs(((RemiseComposant)comp).getRemise());
            }
        }

        @Override
        public String getInfos() {
            return remise.getInfos(context);
        }

        @Override
        public String getLib() {
            return remise.getLib(context);
        }

        @Override
        public String getCodeRemise() {
            return remise.getCodeRemise();
        }

        @Override
        public String getDevise() {
            // TAUX remises show '%', and any other type shows the currency symbol.
            return remise.getType().equals(Remise.Type.TAUX) ? "%" : LMBPriceDisplay.getDisplayableSymboleDevise();
        }

        @Override
        public void setSpecificDetails() {
            // Disables the input for Remise wrappers; inputDevise must already be set.
            inputDevise.setEnabled(false);
        }
    }
}
