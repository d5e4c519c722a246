// Stand-in for the cash machine's SOAP envelope: builds a typed object from a SOAP node by calling the
// type's loadFromSoap(Object, ExtendedSoapSerializationEnvelope).
package com.valvidex.fcc.service;

import org.ksoap2.serialization.AttributeContainer;

public class ExtendedSoapSerializationEnvelope {

    public Object get(AttributeContainer soap, Class<?> type, boolean typeFromSoap) {
        try {
            Object obj = type.getDeclaredConstructor().newInstance();
            type.getMethod("loadFromSoap", Object.class, ExtendedSoapSerializationEnvelope.class).invoke(obj, soap, this);
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + type.getName(), e);
        }
    }
}
