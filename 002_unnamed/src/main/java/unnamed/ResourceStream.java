package unnamed;

/**
* InputStream reading a resource of the application.
*/
public final class ResourceStream extends StreamWrapper {

	public ResourceStream(String stream){
		// Resolves the path against Object's class, so a leading '/' is needed to name a root
		// resource.
		super((new Object()).getClass().getResourceAsStream(stream));
		(new Object()).getClass().getResourceAsStream(stream);
	}

}
