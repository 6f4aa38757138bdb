/*
 * Holds a type name and array flag; the one-argument constructor passes false.
 */
package unnamed;

public final class TypeName {
    String name = "";
    boolean isArray = false;

    public TypeName(String name) {
        this(name, false);
    }

    public TypeName(String name, boolean isArray) {
        this.name = name;
        this.isArray = isArray;
    }
}
