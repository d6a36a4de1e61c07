/* Stand-in for dav4android (not served): the properties a resource holds, by name. */
package at.bitfire.dav4android;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyCollection {

    private final Map<Property.Name, Property> properties = new LinkedHashMap<>();

    public Property get(Property.Name name) {
        return properties.get(name);
    }

    public void set(Property.Name name, Property property) {
        if (property == null)
            properties.remove(name);
        else
            properties.put(name, property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Property> T find(Class<T> type) {
        for (Property property : properties.values())
            if (type.isInstance(property))
                return (T) property;
        return null;
    }

    /** Copies the other collection's properties in; with replace, its values win over ours. */
    public void merge(PropertyCollection other, boolean replace) {
        for (Map.Entry<Property.Name, Property> entry : other.properties.entrySet())
            if (replace || !properties.containsKey(entry.getKey()))
                properties.put(entry.getKey(), entry.getValue());
    }

    public int size() {
        return properties.size();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
