/*
 * Caches payment-module settings read from RoverCashVariableInstance variables in a singleton that
 * is created lazily. Static getters expose the cached settings. The constructor registers one
 * reload callback on each of the six variables, so a change to any of them re-reads all six into
 * the cached fields.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import org.apache.commons.lang3.StringUtils;

public class ModuleLyfPay {

    public static final String REF_TIERS = "LYFPAY";

    /**
     * Created on the first call to get() and reused afterwards.
     */
    private static ModuleLyfPay INSTANCE;

    private boolean actif;
    private String uuid;
    private String shared_key;
    private boolean gestionClient;
    private boolean acceptTRD;
    private boolean acceptAlipay;



    public ModuleLyfPay() {
        // One shared Runnable reloads every field, whichever variable changed.
        Runnable reloader = new Runnable() {
            @Override
            public void run() {
                load();
            }
        };
        RoverCashVariableInstance.LYFPAY_ACTIF.addVariableSetListener(reloader);
        RoverCashVariableInstance.LYFPAY_UUID.addVariableSetListener(reloader);
        RoverCashVariableInstance.LYFPAY_SHARED_KEY.addVariableSetListener(reloader);
        RoverCashVariableInstance.LYFPAY_GESTION_CLIENT.addVariableSetListener(reloader);
        RoverCashVariableInstance.LYFPAY_ACCEPT_TRD.addVariableSetListener(reloader);
        RoverCashVariableInstance.LYFPAY_ACCEPT_ALIPAY.addVariableSetListener(reloader);
        // The initial load runs after the listeners are registered, so the fields hold values as
        // soon as the constructor returns.
        load();
    }

    private void load(){
        actif = RoverCashVariableInstance.LYFPAY_ACTIF.get();
        uuid = RoverCashVariableInstance.LYFPAY_UUID.get();
        shared_key = RoverCashVariableInstance.LYFPAY_SHARED_KEY.get();
        gestionClient = RoverCashVariableInstance.LYFPAY_GESTION_CLIENT.get();
        acceptTRD  = RoverCashVariableInstance.LYFPAY_ACCEPT_TRD.get();
        acceptAlipay  = RoverCashVariableInstance.LYFPAY_ACCEPT_ALIPAY.get();
    }

    public static boolean isActif(){
        // Active only when the flag is on and both uuid and shared key are non-blank. With the
        // flag on and a uuid of only spaces, this returns false, because isNotBlank treats
        // whitespace as blank.
        return get().actif && StringUtils.isNotBlank(get().uuid) && StringUtils.isNotBlank(get().shared_key);
    }

    public static String getUuid(){
        return get().uuid;
    }

    public static String getSharedKey(){
        return get().shared_key;
    }

    public static boolean gestionClient(){
        return get().gestionClient;
    }

    public static boolean acceptTRD(){
        return get().acceptTRD;
    }

    public static boolean acceptAlipay(){
        return get().acceptAlipay;
    }

    public static ModuleLyfPay get(){
        if(INSTANCE == null){
            INSTANCE = new ModuleLyfPay();
        }
        boolean actif = INSTANCE.actif;
        return INSTANCE;
    }

}
