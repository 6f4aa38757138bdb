package unnamed;

public final class MethodSignature {

    TypeName returnType;
    String name = "";
    TypeName ownerType;
    TypeName parameters[];

    /**
     * The parameters array is stored as passed, not copied.
     */
    public MethodSignature(TypeName ownerType, TypeName returnType, String name, TypeName parameters[]) {
        this.returnType = returnType;
        this.name = name;
        this.ownerType = ownerType;
        this.parameters = parameters;
    }

}
