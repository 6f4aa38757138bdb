/*
 * Wraps a string for reading by index; isAtEnd is true once the index reaches or passes the
 * length.
 */
package unnamed;

public class CharSource {

    private final String text;

    public char charAt(int pos) {
        return this.text.charAt(pos);
    }

    public boolean isAtEnd(int t) {

        if (t >= this.text.length()) {
            return true;
        }

        return false;
    }

    public CharSource(String s) {
        this.text = s;
    }
}
