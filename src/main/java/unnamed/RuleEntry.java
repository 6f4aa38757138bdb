package unnamed;

/**
* Entry made of a key, a label and a value.
*/
public final class RuleEntry {
    NamedFlag key= null;
    /**
     * Defaults to empty rather than null until the constructor sets it.
     */
    String label= "";
    NamedFlag value= null;

    public RuleEntry(NamedFlag key, String label, NamedFlag value) {
      this.key= key;
      this.label= label;
      this.value= value;
    }
}
