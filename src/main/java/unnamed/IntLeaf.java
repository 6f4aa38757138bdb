/*
 * Verification type whose constructor value becomes its tag through IndexedNode.
 */
package unnamed;

public final class IntLeaf extends IndexedNode {
	
	IntLeaf(int value){
		super(value);
	}
}
