package unnamed;

/**
* A field reference to add to the constant pool: the field's type, its name and its owner class.
*/
public final class FieldSignature {
    /**
     * These fields are package-private and mutable. The constructor stores null arguments as
     * given, replacing the empty-name default.
     */
    NamedFlag type= null;
    /**
     * Defaults to empty rather than null until the constructor sets it.
     */
    String name= "";
    NamedFlag owner= null;

    public FieldSignature(NamedFlag type, String name, NamedFlag owner) {
      this.type= type;
      this.name= name;
      this.owner= owner;
    }
}
