/*
 * Charset implementation whose decoder and encoder work one byte per char. Bytes below 0x80 map to
 * the same char code, and higher bytes index HIGH at byte minus 0x80. Encoding reverses this by
 * searching the table. Both loops return OVERFLOW when the output buffer is full and UNDERFLOW
 * when the input is used up, as the CharsetDecoder and CharsetEncoder contract expects.
 */
package sk.solnevik.fm.languages;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Code page 852 (Latin-2, DOS), used by the fiscal module, for runtimes that do not provide CP852.
 * Bytes 0x00-0x7F are ASCII; the table holds the characters of bytes 0x80-0xFF. Characters
 * outside the code page are replaced by '?'.
 */
public class Cp852Charset extends Charset {

	/**
	 * Exactly 128 chars, one per byte 0x80-0xFF in order; a char's index here is its byte minus
	 * 0x80.
	 */
	private static final String HIGH =
		"\u00C7\u00FC\u00E9\u00E2\u00E4\u016F\u0107\u00E7" +
		"\u0142\u00EB\u0150\u0151\u00EE\u0179\u00C4\u0106" +
		"\u00C9\u0139\u013A\u00F4\u00F6\u013D\u013E\u015A" +
		"\u015B\u00D6\u00DC\u0164\u0165\u0141\u00D7\u010D" +
		"\u00E1\u00ED\u00F3\u00FA\u0104\u0105\u017D\u017E" +
		"\u0118\u0119\u00AC\u017A\u010C\u015F\u00AB\u00BB" +
		"\u2591\u2592\u2593\u2502\u2524\u00C1\u00C2\u011A" +
		"\u015E\u2563\u2551\u2557\u255D\u017B\u017C\u2510" +
		"\u2514\u2534\u252C\u251C\u2500\u253C\u0102\u0103" +
		"\u255A\u2554\u2569\u2566\u2560\u2550\u256C\u00A4" +
		"\u0111\u0110\u010E\u00CB\u010F\u0147\u00CD\u00CE" +
		"\u011B\u2518\u250C\u2588\u2584\u0162\u016E\u2580" +
		"\u00D3\u00DF\u00D4\u0143\u0144\u0148\u0160\u0161" +
		"\u0154\u00DA\u0155\u0170\u00FD\u00DD\u0163\u00B4" +
		"\u00AD\u02DD\u02DB\u02C7\u02D8\u00A7\u00F7\u00B8" +
		"\u00B0\u00A8\u02D9\u0171\u0158\u0159\u25A0\u00A0";

	public Cp852Charset() {
		super("CP852", new String[] { "IBM852" });
	}

	public boolean contains(Charset cs) {
		// Only itself and US-ASCII count as contained, since ASCII is mapped unchanged.
		return cs instanceof Cp852Charset || "US-ASCII".equals(cs.name());
	}

	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1, 1) {
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining())
						return CoderResult.OVERFLOW;
					// The mask turns the signed byte into 0-255; e.g. byte -1 becomes 0xFF and
					// reads HIGH index 127.
					int b = in.get() & 0xFF;
					out.put(b < 0x80 ? (char) b : HIGH.charAt(b - 0x80));
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1, 1, new byte[] { (byte) '?' }) {
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					char c = in.get();
					int i = c < 0x80 ? c : HIGH.indexOf(c);
					if (i < 0) {
						// The char is pushed back so the position sits on it when
						// unmappableForLength(1) is returned, as the coder contract requires.
						in.position(in.position() - 1);
						return CoderResult.unmappableForLength(1);
					}
					if (!out.hasRemaining()) {
						// The same push-back on a full output lets the next call retry this char.
						in.position(in.position() - 1);
						return CoderResult.OVERFLOW;
					}
					// For a table char, i is its index; e.g. index 10 is written as byte 0x8A.
					out.put((byte) (c < 0x80 ? c : i + 0x80));
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}
