package com.zf.utils;

/**
 * Class that encodes and decodes binary data from a Base64 string. The
 * operations in this class are thread-safe.
 */
public class Base64Codec {

  /**
   * Line separator for encoding. Note that the decoding process is the
   * non-chunking version.
   */
  private final static String lineSeparator = System.getProperty("line.separator");
  /**
   * The order A-Z, a-z, 0-9, '+', '/' makes each index equal to the 6-bit value the char encodes.
   */
  private final static char encodeTable[] = new char[64];

  static {
    int idx = 0;
    for (char c = 'A'; c <= 'Z'; c = (char) (c + 1)) {
      encodeTable[idx++] = c;
    }
    for (char c = 'a'; c <= 'z'; c = (char) (c + 1)) {
      encodeTable[idx++] = c;
    }
    for (char c = '0'; c <= '9'; c = (char) (c + 1)) {
      encodeTable[idx++] = c;
    }
    encodeTable[idx++] = '+';
    encodeTable[idx++] = '/';
  }

  private final static byte decodeTable[];

  static {
    // (byte)0xff is -1 and marks every ASCII char outside the alphabet; decodeRange rejects any
    // negative lookup. The table covers only 0..127, so larger chars are rejected before the
    // lookup.
    decodeTable = new byte[128];
    for (int i = 0; i < decodeTable.length; i++) {
      decodeTable[i] = (byte) 0xff;
    }
    for (int i = 0; i < 64; i++) {
      decodeTable[encodeTable[i]] = (byte) i;
    }
  }

  // can never be instantiated
  private Base64Codec() {
    // empty
  }

  /**
   * Decodes a Base64 encoded string into a byte array.
   *
   * @param val Base64 encoded data.
   * @return Decoded byte array.
   */
  public static byte[] decode(String val) {

    return decodeChars(val.toCharArray());
  }

  /**
   * Decodes a Base64 encoded char array data into a byte array.
   *
   * @param data Base64 encoded chars.
   * @return Decoded byte array.
   */
  public static byte[] decodeChars(char[] data) {

    return decodeRange(data, 0, data.length);
  }

  /**
   * Decodes a Base64 encoded char array data into a byte array for the given
   * offset and length.
   *
   * @param data Base64 encoded chars.
   * @param offset Offset in array.
   * @param len Length of chars in array.
   * @return Decoded byte array.
   */
  public static byte[] decodeRange(char[] data, int offset, int len) {
    // The check runs before padding is stripped, so input must be whole 4-char groups including
    // any '='.
    if (len % 4 != 0) {
      throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
    }
    while (len > 0 && data[offset + len - 1] == '=') {
      len--;
    }
    // Three bytes come from every four chars left after stripping '='. For example, "QUI=" leaves
    // 3 chars, so olen is 2.
    int olen = len * 3 / 4;
    byte out[] = new byte[olen];
    int idx = offset;
    int oidx = 0;
    while (idx < offset + len) {
      char i0 = data[idx++];
      char i1 = data[idx++];
      // Chars missing from a short final group are read as 'A' (value 0); the olen checks below
      // drop the bytes they would add.
      char i2 = idx < offset + len ? data[idx++] : 'A';
      char i3 = idx < offset + len ? data[idx++] : 'A';
      if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
      }
      byte b0 = decodeTable[i0];
      byte b1 = decodeTable[i1];
      byte b2 = decodeTable[i2];
      byte b3 = decodeTable[i3];
      if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
      } else {
        // These lines pack four 6-bit values into three bytes.
        int o0 = (b0 << 2) | (b1 >>> 4);
        int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
        int o2 = ((b2 & 3) << 6) | b3;
        out[oidx++] = (byte) o0;
        if (oidx < olen) {
          out[oidx++] = (byte) o1;
        }
        if (oidx < olen) {
          out[oidx++] = (byte) o2;
        }
      }
    }
    return out;
  }

  /**
   * Decodes the given Base64 encoded String, skipping all whitespaces.
   *
   * @param data Base64 encoded data.
   * @return The decoded byte[] data without any whitespaces.
   * @see Base64Codec#decode(String)
   */
  public static byte[]  decodeIgnoringWhitespace(String data) {
    // The buffer is sized for the whole input, but only the first c slots are filled. Only CR, LF,
    // tab and space are skipped; any other stray char reaches decodeRange and is rejected.
    char[] chars = new char[data.length()];
    int c = 0;
    for (int a = 0;
         a < data.length();
         a++) {
      char dataChar = data.charAt(a);
      switch (dataChar) {
        case '\r':
        case '\n':
        case '\t':
        case ' ':
          break;
        default:
          chars[c++] = dataChar;
      }
    }
    return decodeRange(chars, 0, c);
  }

  /**
   * Decodes a Base64 encoded string into a string.
   *
   * @param val Base64 encoded data.
   * @return Decoded string.
   */
  public static String decodeToString(String val) {

    // new String(byte[]) uses the platform default charset.
    return new String(decode(val));
  }

  /**
   * Encodes a byte array data into a char array.
   *
   * @param data Data to encode.
   * @return Encoded byte data as a char array.
   */
  public static char[] encodeBytes(byte[] data) {

    return encodeRange(data, 0, data.length);
  }

  /**
   * Encodes a byte array data into a char array with the given length.
   *
   * @param data Data to encode.
   * @param length Length of array to encode.
   * @return Encoded byte data as a char array.
   */
  public static char[] encodeBytesLength(byte[] data, int length) {

    return encodeRange(data, 0, length);
  }

  /**
   * Encodes a byte array data into a char array for the given offset and
   * length.
   *
   * @param data Data to encode.
   * @param offset Offset inside the array.
   * @param len Length of array to encode.
   * @return Encoded byte data as a char array.
   */
  public static char[] encodeRange(byte[] data, int offset, int len) {
    // olen counts the significant chars without padding, e.g. len 1 gives 2 and len 2 gives 3.
    // Positions at or past olen become '='. The array rounds up to whole groups, so len 1 gives 4
    // chars.
    int olen = (len * 4 + 2) / 3;
    char out[] = new char[((len + 2) / 3) * 4];
    int idx = offset;
    int oidx = 0;
    while (idx < offset + len) {
      int i0 = data[idx++] & 0xff;
      int i1 = idx < offset + len ? data[idx++] & 0xff : 0;
      int i2 = idx < offset + len ? data[idx++] & 0xff : 0;
      int o0 = i0 >>> 2;
      int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
      int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
      int o3 = i2 & 0x3f;

      out[oidx++] = encodeTable[o0];
      out[oidx++] = encodeTable[o1];
      out[oidx] = oidx < olen ? encodeTable[o2] : '=';
      oidx++;
      out[oidx] = oidx < olen ? encodeTable[o3] : '=';
      oidx++;
    }
    return out;
  }

  /**
   * Encodes a byte array data into a string. A line separator is inserted after
   * every 76 chars.
   *
   * @param val Value to encode.
   * @return Base64 encoded string.
   */
  public static String encodeLines(byte[] val) {

    return encodeWrapped(val, 0, val.length, 76, lineSeparator);
  }

  /**
   * Base64 encodes a byte array and wraps each generated line at the given line
   * length with a custom line separator.
   *
   * @param val Value to encode.
   * @param offset Offset inside the array.
   * @param len Length of array to encode.
   * @param wrap Length for wrapping. If wrap * 3 / 4 &lt;= 0, an
   * IllegalArgumentException is thrown.
   * @param lineSeparator A line separator to wrap the lines.
   * @return Base64 encoded string.
   */
  public static String encodeWrapped(byte[] val, int offset, int len, int wrap, String lineSeparator) {
    // chunks is the number of input bytes per line. A wrap of 76 gives 57 bytes, a multiple of 3,
    // so only the last line can carry '='.
    int chunks = ((wrap * 3) / 4);
    if (chunks <= 0) {
      throw new IllegalArgumentException();
    }

    // The separator follows every line, including the last; len 0 gives "".
    int lines = (len + chunks - 1) / chunks;
    int olen = ((len + 2) / 3) * 4 + lines * lineSeparator.length();
    StringBuilder w = new StringBuilder(olen);

    int index = 0;
    while (index < len) {
      int len0 = Math.min(len - index, chunks);
      w.append(encodeRange(val, offset + index, len0));
      w.append(lineSeparator);
      index += len0;
    }
    return w.toString();
  }

  /**
   * Encodes a string into a Base64 string.
   *
   * @param val Value to encode.
   * @return Base64 encoded data.
   */
  public static String encodeToString(String val) {

    // getBytes() uses the platform default charset.
    return new String(encodeBytes(val.getBytes()));
  }
}
