package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamEntry extends U2ValueEntry {
	
	/**
	 * All reading is done by DataEntry.
	 */
	StreamEntry(DataInputStream dis,int type)throws IOException{
		super(dis,type);
	}
}
