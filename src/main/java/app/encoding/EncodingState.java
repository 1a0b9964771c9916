/*
 * Builds an encoded bit sequence step by step: each call returns a new immutable state that holds
 * the bits so far, the current mode, the number of bytes in an open raw segment and a running bit
 * count. The bits are a chain of BitChunk links that runs from newest to oldest. Raw bytes are
 * recorded by position and read from the input only when toBits walks the chain in reverse.
 * TRANSITION entries in EncodingTables pack a code length in their top 16 bits and the code in
 * their low 16.
 */
package app.encoding;

import com.google.zxing.common.BitArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoder state machine, representing a bit array in a given encoding mode. This is immutable.
 */
final class EncodingState {

  /**
   * Empty chain, mode 0, no open segment and zero bits.
   */
  static final EncodingState INITIAL = new EncodingState(BitChunk.EMPTY, 0, 0, 0);

  private final BitChunk bits;
  private final int mode;
  /**
   * Number of bytes in the open raw segment; 0 means none is open.
   */
  private final int count;
  private final int bitCount;
  /**
   * Derived from count by segmentCost and read only by isCheaperThan.
   */
  private final int cost;

  /**
   * Step function of open bytes: 1 to 31 gives 10, 32 to 62 gives 20, and 63 or more gives 21, so
   * a count of 40 gives 20.
   */
  private static int segmentCost(int count) {
    if (count > 2 * 31) return 21;
    if (count > 31) return 20;
    if (count > 0) return 10;
    return 0;
  }

  private EncodingState(BitChunk bits, int mode, int count, int bitCount) {
    this.bits = bits;
    this.mode = mode;
    this.count = count;
    this.bitCount = bitCount;
    this.cost = segmentCost(count);
  }

  EncodingState appendSymbol(int symbol) {
    BitChunk bits = this.bits;
    int mode = this.mode;
    int bitCount = this.bitCount;

    // In modes 4 and 2 the state first latches to mode 0, writing the table code and adding its
    // length to the bit count.
    if (mode == 4 || mode == 2) {
      // latch back to mode 0 first
      int entry = EncodingTables.TRANSITION[mode][0];
      int codeLength = entry >> 16;
      bits = bits.append(entry & 0xffff, codeLength);
      bitCount += codeLength;
      mode = 0;
    }

    // Bits added for this byte, depending on how many bytes the shift already holds.
    int shiftCost;
    // The first byte of a segment adds 18, the second adds 8, the 32nd adds 18 again and the 63rd
    // adds 9.
    switch (this.count) {
      case 0:
      case 31:
        shiftCost = 18;
        break;
      case 62:
        shiftCost = 9;
        break;
      default:
        shiftCost = 8;
        break;
    }

    EncodingState next = new EncodingState(bits, mode, this.count + 1, bitCount + shiftCost);
    // When the open segment reaches 2078 bytes it is closed at once, ending just after symbol, so
    // symbol must be the index of the byte just added.
    return next.count == 2047 + 31 ? next.flushSegment(symbol + 1) : next;
  }

  EncodingState appendEci(int eciIndex) {
    EncodingState state = this.appendShift(4, 0);

    BitChunk bits = state.bits;
    int bitCount = this.bitCount;
    int codeLength;

    // A negative index writes three zero bits. Otherwise three bits give the digit count and each
    // decimal digit is written in four bits as digit + 2, so 26 gives length 2, then 4 and 8, for
    // 11 bits in all.
    if (eciIndex < 0) {
      codeLength = 3;
      bits = bits.append(0, codeLength);
    } else if (eciIndex <= 999999) { // 6 digits
      byte[] eciDigits = Integer.toString(eciIndex).getBytes(StandardCharsets.ISO_8859_1);
      codeLength = 3;
      bits = bits.append(eciDigits.length, 3);
      for (byte eciDigit : eciDigits) {
        bits = bits.append(eciDigit - (byte) '0' + 2, 4);
      }
      codeLength += 4 * eciDigits.length;
    } else {
      throw new IllegalArgumentException("ECI code must be between 0 and 999999");
    }
    return new EncodingState(bits, this.mode, 0, bitCount + codeLength);
  }

  EncodingState flushSegment(int end) {
    if (count == 0) {
      return this;
    }
    // The raw chunk covers the count bytes that end just before end, so count 3 and end 10 cover
    // indices 7 to 9.
    BitChunk next = bits.appendRaw(end - this.count, this.count);
    return new EncodingState(next, mode, 0, bitCount);
  }

  int getCount() { return count; }

  int getBitCount() { return bitCount; }

  int getMode() { return mode; }

  /** Returns true if this state, latched into the other's mode, needs no more bits than the other. */
  boolean isCheaperThan(EncodingState other) {
    int size = bitCount;
    int[] transitions = EncodingTables.TRANSITION[mode];
    size += transitions[other.mode] >> 16;

    // Example: bitCount 100 with a latch of 5, this.count 0 and other.count 40 (cost 20) gives
    // 125, so this state wins only if other.bitCount is at least 125.
    if (this.count < other.count) {
      size += other.cost - cost;
    } else if (this.count > other.count && other.count > 0) {
      // penalty for the other's open binary shift
      size += 10;
    }
    return size <= other.bitCount;
  }

  EncodingState switchMode(int mode, int op) {
    BitChunk bits = this.bits;
    int bitCount = this.bitCount;
    // A latch code is written only when the target mode differs. op then takes 4 bits in mode 2
    // and 5 otherwise, and the open-segment count resets to 0.
    if (mode != this.mode) {
      int entry = EncodingTables.TRANSITION[this.mode][mode];
      int codeLength = entry >> 16;
      bits = bits.append(entry & 0xffff, codeLength);
      bitCount += codeLength;
    }

    int codeLength = mode == 2 ? 4 : 5;
    bits = bits.append(op, codeLength);

    return new EncodingState(bits, mode, 0, bitCount + codeLength);
  }

  EncodingState appendShift(int mode, int op) {
    BitChunk bits = this.bits;

    // The width of the shift code follows the current mode, op always takes 5 bits, and the mode
    // is unchanged afterwards.
    int codeLength = this.mode == 2 ? 4 : 5;
    bits = bits.append(EncodingTables.SHIFT[this.mode][mode], codeLength);
    bits = bits.append(op, 5);

    return new EncodingState(bits, this.mode, 0, bitCount + codeLength + 5);
  }

  BitArray toBits(byte[] bytes) {
    // The open segment is closed at the end of the input, so it is taken as the last count bytes.
    EncodingState state = this.flushSegment(bytes.length);
    List all = new ArrayList();
    // Chunks are collected newest first and then written oldest first, so the output runs in
    // append order; each chunk reads its raw bytes from bytes.
    for (BitChunk bits = state.bits; bits != null; bits = bits.next()) {
      all.add(bits);
    }
    BitArray res = new BitArray();
    for (int i = all.size() - 1; i >= 0; i--) {
      BitChunk bits = (BitChunk) all.get(i);
      bits.writeTo(res, bytes);
    }
    return res;
  }

  @Override
  public String toString() {
    return String.format("%s bits=%d bytes=%d", EncodingTables.MODE_NAMES[mode], bitCount, count);
  }

}
