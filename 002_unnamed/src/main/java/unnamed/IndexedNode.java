package unnamed;

/**
 * Keeps only the tag it is given.
 */
public class IndexedNode extends ElementValue {

    IndexedNode(int tag) {
        this.tag = tag;
    }

}
