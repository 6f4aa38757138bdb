package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Entry holding only the tag and the int value.
*/

public final class ValueInfo extends IndexedInfo {	
	/**
	 * Reads only the int value after the tag.
	 */
	ValueInfo(DataInputStream is, int tag)throws IOException{
		super(is,tag);
	}
}
