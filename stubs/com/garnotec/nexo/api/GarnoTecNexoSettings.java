// Stand-in for the GarnoTec Nexo session settings (service, sale and operator ids).
package com.garnotec.nexo.api;

public class GarnoTecNexoSettings {
    public final String serviceId;
    public final String saleId;
    public final String operatorId;

    public GarnoTecNexoSettings(String serviceId, String saleId, String operatorId) {
        this.serviceId = serviceId;
        this.saleId = saleId;
        this.operatorId = operatorId;
    }
}
