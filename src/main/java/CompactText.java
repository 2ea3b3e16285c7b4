/**
 * Stores a String with one byte per char as long as possible, otherwise with two bytes per char
 */
public final class CompactText {
    public CompactText() {
    }

    /**
     * Keeps only the low byte of each char, so chars above 255 lose their high byte; length is
     * cast to short, so strings past 32767 chars wrap.
     */
    public CompactText(String s) {
        mode = 1;
        offset = 0;
        length = (short) s.length();
        data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) s.charAt(i);
        }
    }

    /**
     * Mode 0 reads two bytes per char, high byte first; mode 1 reads one byte, masked to 0..255 so
     * bytes above 127 do not turn negative.
     */
    public final short charAt(int charIndex) {
        short ret = 0;
        if (getMode() == 0) {
            ret = (short) ((data[offset + (charIndex << 1)] & 255) << 8);
            ret = (short) (ret | (data[offset + (charIndex << 1) + 1] & 255));
        } else {
            ret = (short) (data[offset + charIndex] & 255);
        }
        return ret;
    }

    public final CompactText concat(CompactText ct) {
        byte mode1 = (byte) getMode();
        byte mode2 = (byte) ct.getMode();
        CompactText ret = new CompactText();
        ret.length = (short) (length + ct.length);
        ret.offset = 0;
        // The result stays single byte only when both parts are single byte, or both two byte; any
        // mix widens everything to two bytes.
        if (mode1 == mode2 || mode2 == 1) {
            ret.mode = mode1;
        } else {
            ret.mode = 0;
        }
        // Two byte mode needs twice as many bytes as chars, e.g. 5 chars take 10 bytes.
        ret.data = new byte[ret.mode == 0 ? ret.length << 1
                : ret.length];
        // The first copy returns the bytes written so the second part starts right after it in the
        // shared buffer.
        int written = copyChars(data, offset, ret.data, 0, length,
                mode1, ret.mode);
        copyChars(ct.data, ct.offset, ret.data, written,
                ct.length, mode2, ret.mode);
        return ret;
    }

    /**
     * Copies chars between buffers, widening single byte chars to two bytes when needed
     *
     * @return number of bytes the copied chars take in the destination
     */
    private static int copyChars(byte[] source, int sourceOffset, byte[] target,
                                 int destinationOffset,
                                 short copyLength, int sourceMode,
                                 int destinationMode) {
        // Counted in destination bytes, so a 3 char copy into two byte mode reports 6.
        int byteCount = destinationMode == 0 ? copyLength
                << 1 : copyLength;
        if (sourceMode == destinationMode || (sourceMode == 1
                && destinationMode != 0)) {
            System.arraycopy(source, sourceOffset, target,
                    destinationOffset, byteCount);
        } else {
            // Widening path: each source byte becomes a high byte and a low byte; bytes above 127
            // are mapped through CharTable first.
            for (int i = sourceOffset; i < sourceOffset + copyLength;
                 i++) {
                short ch = (short) (source[i] & 255);
                if (ch > 127) {
                    ch = CharTable.toUnicode(ch);
                }
                target[destinationOffset++] = (byte) (ch >> 8);
                target[destinationOffset++] = (byte) ch;
            }
        }
        return byteCount;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append((char) charAt(i));
        }
        return sb.toString();
    }

    public final int getMode() {
        // The top bit of mode is ignored, so only the low seven bits choose the encoding.
        return mode & 127;
    }

    /**
     * Shares the data array instead of copying, so later writes to data show through in every
     * substring.
     */
    public final CompactText substring(int startIndex, int endIndex) {
        CompactText ret = new CompactText();
        ret.mode = (byte) getMode();
        int bytesPerChar = ret.mode == 0 ? 2 : 1;
        ret.length = (short) (endIndex - startIndex);
        ret.offset = offset + (startIndex * bytesPerChar);
        ret.data = data;
        return ret;
    }

    public final CompactText concatString(String s) {
        return concat(new CompactText(s));
    }

    public final int indexOf(CompactText ct, int startIndex) {
        for (int i = startIndex; i < length; i++) {
            // The match is found when the last char of ct agrees; an empty ct never matches and
            // yields -1, and the compare stops at the end of this text.
            for (int j = 0; j < ct.length && i + j < length
                    && charAt(i + j) == ct.charAt(j);
                 j++) {
                if (j == ct.length - 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * CompactText data
     */
    public byte[] data;
    public int offset;
    public short length;

    /**
     * 0 = 2 Byte/char ; 1 = single byte/char
     */
    public byte mode;
}
