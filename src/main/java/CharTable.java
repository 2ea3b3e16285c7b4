/**
 * Widens single-byte chars to Unicode. The text is Latin-1, whose codes are their own Unicode
 * values, so no table is needed.
 */
public final class CharTable {
    /**
     * Values pass through unchanged, including any above 255.
     */
    public static short toUnicode(short ch) {
        return ch;
    }
}
