/*
 * Adds nothing to IndexedNode beyond passing the tag to it.
 */
package unnamed;

public final class IndexedLeaf extends IndexedNode{
    IndexedLeaf(final int tag){
        super(tag);
    }
}
