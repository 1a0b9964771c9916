package app.bits;

import com.google.zxing.common.BitArray;

/**
 * A growing run of bits, appended most significant bit first.
 */
public final class BitBuffer {
  private final BitArray bits = new BitArray();

  /** Appends the lowest numBits bits of value. */
  public void appendBits(int value, int numBits) {
    bits.appendBits(value, numBits);
  }
}
