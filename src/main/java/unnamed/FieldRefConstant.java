/*
 * Field reference entry that passes either its stream or its class and name-and-type indexes to
 * the ConstantRef constructor, adding only its tag and text form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FieldRefConstant extends ConstantRef {
  FieldRefConstant(DataInputStream in) throws IOException {
    super(in);
  }

  FieldRefConstant(int classIdx, int natIdx) {
    super(classIdx, natIdx);
  }

  public final int getTag() {
    return 9;
  }

  public final String toString() {
    return "FieldRef : class=" + this.getClassIndex() +
           " : nameandtype=" + this.getNameAndTypeIndex();
  }
}
