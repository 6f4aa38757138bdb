/*
 * Pairs a name with a boolean flag, which is false unless given; both fields are package-visible.
 */
package unnamed;

public final class NamedFlag {
	String name= "";
	boolean flag= false;

	public NamedFlag(String name, boolean flag){
		this.name= name;
		this.flag= flag;
	}

	public NamedFlag(String name) {
	    this(name, false);
    }
}
