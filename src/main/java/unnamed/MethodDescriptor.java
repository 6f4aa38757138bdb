package unnamed;

/**
 * A method reference "owner/name(params)return" (or dotted) taken apart.
 */
public final class MethodDescriptor {
	/** the owner, as written */
	public String className;
	public String methodName;
	/** the parameter descriptors between the parentheses, run together */
	public String paramTypes;
	/** the return descriptor */
	public String returnType;

	public MethodDescriptor(String reference) {
		int open = reference.indexOf('(');
		int close = reference.indexOf(')', open);
		// The owner ends at the last '/' or '.' before '('. "a/B.m(I)V" gives owner "a/B", name
		// "m", parameters "I" and return "V".
		int dot = Math.max(reference.lastIndexOf('/', open), reference.lastIndexOf('.', open));
		className = reference.substring(0, dot);
		methodName = reference.substring(dot + 1, open);
		paramTypes = reference.substring(open + 1, close);
		returnType = reference.substring(close + 1);
	}
}
