/* Stand-in for the bundler library (not served): helper of the generated *Bundler classes. */
package in.workarounds.bundler.annotations;

public class Utils {

    /**
     * Returns value as the field's type, or defaultValue when value is null. typeName is the
     * field's declared type (generic arguments are ignored); a value of another type fails with a
     * ClassCastException naming the field and ownerClass.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String field, Object value, String typeName, T defaultValue, String ownerClass) {
        if (value == null)
            return defaultValue;
        String rawType = typeName.replaceAll("<.*", "").trim();
        try {
            if (!Class.forName(rawType).isInstance(value))
                throw new ClassCastException(ownerClass + "." + field + ": expected " + typeName
                        + " but the bundle holds " + value.getClass().getName());
        } catch (ClassNotFoundException unknownType) {
            throw new ClassCastException(ownerClass + "." + field + ": unknown type " + typeName);
        }
        return (T) value;
    }
}
