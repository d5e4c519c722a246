// Stand-in for the cash machine SOAP type RequireEventType: keeps the element's fields by name, read from and
// written back to the SOAP node.
package com.valvidex.fcc.service;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RequireEventType implements KvmSerializable {
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public void loadFromSoap(Object soapObject, ExtendedSoapSerializationEnvelope envelope) {
        if (!(soapObject instanceof SoapObject)) return;
        SoapObject soap = (SoapObject) soapObject;
        for (int i = 0; i < soap.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            soap.getPropertyInfo(i, info);
            names.add(info.name);
            values.add(info.value);
        }
    }

    public Object get(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    @Override
    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public int getPropertyCount() {
        return values.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        values.set(index, value);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = names.get(index);
        info.type = PropertyInfo.class;
        info.namespace = "";
    }
}
