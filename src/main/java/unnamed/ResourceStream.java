package unnamed;

/**
* InputStream reading a resource of the application.
*/
public final class ResourceStream extends StreamWrapper {

	public ResourceStream(String name){
		// Resolves the path against this class, whose loader holds the application's resources
		// (Object's may not), so a leading '/' is needed to name a root resource.
		super(ResourceStream.class.getResourceAsStream(name));
		(new Object()).getClass().getResourceAsStream(name);
	}

}
