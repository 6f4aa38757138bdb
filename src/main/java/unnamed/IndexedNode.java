/*
 * Verification type holding only a tag, set directly by its constructor.
 */
package unnamed;

public class IndexedNode extends VerificationType {

    IndexedNode(int tag) {
        this.tag = tag;
    }

}
