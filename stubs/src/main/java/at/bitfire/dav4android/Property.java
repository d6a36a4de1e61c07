/* Stand-in for dav4android (not served): a WebDAV property; its Name is the XML element name (namespace + local name). */
package at.bitfire.dav4android;

import java.util.Objects;

public interface Property {

    final class Name {
        public final String namespace;
        public final String name;

        public Name(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).namespace.equals(namespace) && ((Name) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(namespace, name);
        }

        @Override
        public String toString() {
            return namespace + name;
        }
    }
}
