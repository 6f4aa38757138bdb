package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SameFrameExtended extends OffsetDeltaFrame {
	
	/**
	 * A same_frame_extended (tag 251); all reading is done by OffsetDeltaFrame.
	 */
	SameFrameExtended(DataInputStream dis,int type)throws IOException{
		// Reads the two-byte delta after tag 251, the same layout OffsetDeltaFrame reads.
		super(dis,type);
	}
}
