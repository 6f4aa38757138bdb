/*
 * Holds a method's owner type, return type, name and parameter types; the constructor stores the
 * given references as is.
 */
package unnamed;

public final class MethodSignature {

    NamedFlag returnType;
    String name = "";
    NamedFlag ownerType;
    NamedFlag parameters[];

    public MethodSignature(NamedFlag ownerType, NamedFlag returnType, String name, NamedFlag parameters[]) {
        this.returnType = returnType;
        this.name = name;
        this.ownerType = ownerType;
        this.parameters = parameters;
    }

}
