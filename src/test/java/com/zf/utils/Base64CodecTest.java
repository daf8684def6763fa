/*
 * Checks the project's Base64 decoder and its line-wrapping encoder: strict decoding of whole
 * four-character groups, a variant that skips whitespace, and wrapped output that decodes back to
 * its input.
 */
package com.zf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64CodecTest {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void decodesWholeGroupsWithAndWithoutPadding() {
        assertArrayEquals(ascii("AB"), Base64Codec.decode("QUI="));
        assertArrayEquals(ascii("A"), Base64Codec.decode("QQ=="));
        assertArrayEquals(ascii("ABC"), Base64Codec.decode("QUJD"));
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, Base64Codec.decode("+/8="));
        assertEquals("hello world", Base64Codec.decodeToString("aGVsbG8gd29ybGQ="));
    }

    @Test
    public void rejectsPartialGroupsAndForeignCharacters() {
        // Three characters don't make a whole group, '-' is outside the alphabet that "+/8=" above
        // uses, and a non-ASCII letter is rejected too.
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode("QUI"));
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode("QU-="));
        assertThrows(IllegalArgumentException.class, () -> Base64Codec.decode("QU\u00e9="));
        assertThrows("whitespace is only skipped by decodeIgnoringWhitespace",
                IllegalArgumentException.class, () -> Base64Codec.decode("QU I"));
    }

    @Test
    public void ignoringWhitespaceSkipsOnlySpaceTabAndLineBreaks() {
        assertArrayEquals(ascii("hello world"),
                Base64Codec.decodeIgnoringWhitespace(" aGVs\tbG8g\r\nd29y bGQ=\n"));
        // A form feed is not among the skipped characters, so it still fails.
        assertThrows(IllegalArgumentException.class,
                () -> Base64Codec.decodeIgnoringWhitespace("aGVs\fbG8="));
    }

    @Test
    public void encodedLinesDecodeBack() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // i * 7 passes 127 from i = 19 (133), so the cast wraps and the data includes negative
            // bytes.
            data[i] = (byte) (i * 7);
        }
        String wrapped = Base64Codec.encodeWrapped(data, 0, data.length, 76, "\n");
        // 100 bytes make 34 groups of four, or 136 characters, which at 76 per line gives one full
        // line and one of 60.
        assertEquals(2, wrapped.split("\n").length);
        assertArrayEquals(data, Base64Codec.decodeIgnoringWhitespace(wrapped));
    }
}
