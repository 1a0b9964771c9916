/*
 * Links are immutable, and append never changes the link it is called on, so several encoding
 * states can share one earlier chain. Because next() walks back from the newest link, the links
 * must be written in reverse of that walk to come out in input order.
 */
package app.encoding;

import com.google.zxing.common.BitArray;

/**
 * The bits an EncodingState has produced, as a chain linked newest first. Each link is either a
 * code of a few bits or a run of raw input bytes (a binary shift). EMPTY starts every chain.
 */
abstract class BitChunk {

  /**
   * A Code of zero bits, so it writes nothing.
   */
  static final BitChunk EMPTY = new Code(null, 0, 0);

  private final BitChunk previous;

  BitChunk(BitChunk previous) {
    this.previous = previous;
  }

  /** The link written before this one, or null after EMPTY. */
  final BitChunk next() {
    return previous;
  }

  /** Adds a code: the lowest bitCount bits of value. */
  final BitChunk append(int value, int bitCount) {
    return new Code(this, value, bitCount);
  }

  /** Adds byteCount raw bytes of the input, starting at start. */
  final BitChunk appendRaw(int start, int byteCount) {
    return new RawBytes(this, start, byteCount);
  }

  /** Writes this link's bits; text is the input the raw bytes come from. */
  abstract void writeTo(BitArray buffer, byte[] text);

  private static final class Code extends BitChunk {
    private final int value;
    private final int bitCount;

    Code(BitChunk previous, int value, int bitCount) {
      super(previous);
      this.value = value;
      this.bitCount = bitCount;
    }

    @Override
    void writeTo(BitArray buffer, byte[] text) {
      buffer.appendBits(value, bitCount);
    }
  }

  private static final class RawBytes extends BitChunk {
    private final int start;
    private final int byteCount;

    RawBytes(BitChunk previous, int start, int byteCount) {
      super(previous);
      this.start = start;
      this.byteCount = byteCount;
    }

    @Override
    void writeTo(BitArray buffer, byte[] text) {
      // A zero byteCount writes nothing, not even a header.
      for (int i = 0; i < byteCount; i++) {
        // The 5-bit binary shift code (31) and the length come before the first byte. Up to 62
        // bytes, the length is 5 bits and a second header comes before byte 31; past 62 bytes, one
        // header holds the length minus 31 in 16 bits.
        if (i == 0 || (i == 31 && byteCount <= 62)) {
          // Example: 40 bytes writes 31 and 31 before byte 0, then 31 and 9 before byte 31, ten
          // bits per header; 70 bytes writes 31 in 5 bits and 39 in 16 bits, once. With 31 bytes
          // or fewer, i never reaches 31 and only one header is written.
          buffer.appendBits(31, 5);
          if (byteCount > 62) {
            buffer.appendBits(byteCount - 31, 16);
          } else if (i == 0) {
            buffer.appendBits(Math.min(byteCount, 31), 5);
          } else {
            buffer.appendBits(byteCount - 31, 5);
          }
        }
        buffer.appendBits(text[start + i], 8);
      }
    }
  }
}
