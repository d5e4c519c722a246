// Stand-in for ksoap2 (not served on Maven Central): a SOAP element with ordered named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ksoap2's SoapObject, this one does not implement KvmSerializable.
 */
public class SoapObject extends AttributeContainer {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public Object getProperty(String name) {
        for (PropertyInfo p : properties) {
            if (p.name.equals(name)) return p.value;
        }
        // A missing name gives null in this stub, unlike ksoap2, which throws a RuntimeException.
        return null;
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo p : properties) {
            if (p.name.equals(name)) return true;
        }
        return false;
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.value = p.value;
    }
}
