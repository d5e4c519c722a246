// Stand-in for ksoap2 (not served on Maven Central): base of SOAP nodes, holding their attributes.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeContainer {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        // Unknown name gives null here, while ksoap2 throws RuntimeException.
        return attributes.get(name);
    }

    public int getAttributeCount() {
        return attributes.size();
    }
}
