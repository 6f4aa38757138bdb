package unnamed;

/**
 * Ein Node, der nur einen Integer enthält.
 */
public final class IntIndexEntry extends IndexedNode {
  /**
   * Initialisiert den Inhalt mit einem Integer
   */
  IntIndexEntry(int content) {
    super(content);
  }
}
