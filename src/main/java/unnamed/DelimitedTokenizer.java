/*
 * Splits a string into tokens separated by any character from a delimiter set, also serving as an
 * Enumeration of strings. hasMoreTokens skips delimiters and caches where the next token starts in
 * tokenStart, and nextToken uses that cached start or skips delimiters itself, then scans to the
 * next delimiter and returns the substring. maxDelimiterChar lets the scans accept any character
 * above the highest delimiter without searching the set. When the delimiter string holds a
 * high-surrogate char, lookups go through delimiterCodePoints instead of indexOf.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class DelimitedTokenizer implements Enumeration {

    /**
     * Index just past the last returned token; the next skip starts here.
     */
    private int position;

    /**
     * Start of the next token found by hasMoreTokens, or -1 when nextToken must skip delimiters on
     * its own.
     */
    private int tokenStart;

    private int length;

    private String text;

    private String delimiters;

    private boolean returnDelimiters;

    private boolean hasPeeked;

    /**
     * Highest char value in the delimiter set, so anything above it cannot be a delimiter; 0 when
     * the set is null.
     */
    private int maxDelimiterChar;

    private boolean hasSurrogates = false;

    /**
     * Delimiter values used for matching only when hasSurrogates is set.
     */
    private int[] delimiterCodePoints;

    /**
     * Returns 2 for values above 0xFFFF and 1 otherwise.
     */
    private static int charWidth(int ch) {
        if (ch >= 0x10000) {
            return 2;
        }
        return 1;
    }

    /**
     * Computes maxDelimiterChar and counts the delimiter entries; for delimiters ", ;" the count
     * is 3 and the maximum is 0x3B, the value of ';'.
     */
    private void scanDelimiters() {
        if (this.delimiters == null) {
            this.maxDelimiterChar = 0;
            return;
        }
        int ch;
        int maxChar = 0;
        int count = 0;
        int pos = 0;
        int offset = 0;
        while (offset < this.delimiters.length()) {
            ch = this.delimiters.charAt(offset);

            // high surrogate range
            if (('\ud800' <= ch) && (ch <= '\udbff')) {
                ch = this.delimiters.charAt(offset);
                this.hasSurrogates = true;
            }

            if (maxChar < ch) {
                maxChar = ch;
            }
            offset += charWidth(ch);
            count++;
        }

        this.maxDelimiterChar = maxChar;

        // The array is built only after a high surrogate is seen; otherwise matching uses indexOf
        // on the delimiter string.
        if (this.hasSurrogates) {
            this.delimiterCodePoints = new int[count];

            for (int i = 0; i < count; i++) {
                ch = this.delimiters.charAt(pos);
                this.delimiterCodePoints[i] = ch;
                pos += charWidth(ch);
            }
        }
    }


    /**
     * Resets scan state and precomputes delimiter data; str must not be null because its length is
     * read here.
     */
    private DelimitedTokenizer(String str, String delim, boolean returnDelims) {
        this.position = 0;
        this.tokenStart = -1;
        this.hasPeeked = false;

        this.text = str;
        this.length = str.length();
        this.delimiters = delim;
        this.returnDelimiters = false;

        scanDelimiters();
    }


    public DelimitedTokenizer(String str, String delim) {
        this(str, delim, false);
    }

    /**
     * Returns the first index at or after startPos holding a non-delimiter, or the length when
     * only delimiters remain; for text " a" with delimiter " ", starting at 0 gives 1.
     */
    private int skipDelimiters(int startPos) {
        if (this.delimiters == null) {
            throw new NullPointerException();
        }

        int ch;
        int position = startPos;
        while (!this.returnDelimiters && position < this.length) {
            if (!this.hasSurrogates) {
                ch = this.text.charAt(position);
                // The range test runs first, so characters above every delimiter skip the indexOf
                // search.
                if ((ch > this.maxDelimiterChar) || (this.delimiters.indexOf(ch) < 0)) {
                    break;
                }
                position++;

            } else {
                ch = this.text.charAt(position);
                if (ch > this.maxDelimiterChar || !isDelimiter(ch)) {
                    break;
                }
                position += charWidth(ch);
            }
        }
        return position;
    }

    /**
     * Returns the index of the first delimiter at or after startPos, or the length; the token runs
     * from startPos up to that index.
     */
    private int scanToken(int startPos) {

        int position = startPos;

        while (position < this.length) {

            int ch;
            if (!this.hasSurrogates) {
                ch = this.text.charAt(position);
                if ((ch > this.maxDelimiterChar)
                        || (this.delimiters.indexOf(ch) < 0)) {
                    position++;
                } else {
                    break;
                }
            } else {

                ch = this.text.charAt(position);
                if (ch > this.maxDelimiterChar || !isDelimiter(ch)) {
                    position += charWidth(ch);
                } else {
                    break;
                }
            }
        }

        if (this.returnDelimiters && (startPos == position)) {
            int ch;
            if (!this.hasSurrogates) {
                ch = this.text.charAt(position);
                if ((ch <= this.maxDelimiterChar) && (this.delimiters.indexOf(ch) >= 0)) {
                    position++;
                }
            } else {
                ch = this.text.charAt(position);
                if (ch <= this.maxDelimiterChar && isDelimiter(ch)) {
                    position += charWidth(ch);
                }
            }
        }
        return position;
    }

    private boolean isDelimiter(int codePoint) {
        for (int i = 0; i < this.delimiterCodePoints.length; i++) {
            if (this.delimiterCodePoints[i] == codePoint) {
                return true;
            }
        }
        return false;
    }


    /**
     * Caches the start so the following nextToken need not skip delimiters again; repeated calls
     * rescan from the same position.
     */
    public final boolean hasMoreTokens() {
        this.tokenStart = skipDelimiters(this.position);
        if (this.tokenStart < this.length) {
            return true;
        }
        return false;
    }

    /**
     * For "a,,b" with delimiter "," the first call returns "a" and leaves position at 1; the next
     * skips both commas to index 3 and returns "b". Throws NoSuchElementException once only
     * delimiters remain.
     */
    public final String nextToken() {

        this.position = (this.tokenStart >= 0) ? this.tokenStart : skipDelimiters(this.position);

        // Clearing the cache makes the following call skip delimiters from the new position.
        this.hasPeeked = false;
        this.tokenStart = -1;
        if (this.position >= this.length) {
            throw new NoSuchElementException();
        }
        int start = this.position;
        this.position = scanToken(this.position);
        return this.text.substring(start, this.position);
    }

    @Override
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    @Override
    public final Object nextElement() {
        return nextToken();
    }
}
