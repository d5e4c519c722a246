// Stand-in for ksoap2 (not served on Maven Central): name, type and namespace of a property.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object type;
    public String namespace;
    public Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
