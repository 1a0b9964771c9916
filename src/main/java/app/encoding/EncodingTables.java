/*
 * Each table is indexed by mode number, in MODE_NAMES order. A TRANSITION entry is read as value
 * >> 16 for the bit count and the low 16 bits for the codes, written from the high end. For
 * example, UPPER -> MIXED -> PUNCT is 10 bits: 29 then 30, five bits each. DIGIT -> UPPER -> LOWER
 * is 9 bits: 14 in four, then 28 in five. Diagonal entries are 0, a latch of zero length.
 */
package app.encoding;

import java.util.Arrays;

/**
 * Aztec mode tables. Modes: 0 upper, 1 lower, 2 digit, 3 mixed, 4 punct.
 */
final class EncodingTables {

  /**
   * Names only; the indexes match the mode numbers, so MODE_NAMES[2] is "DIGIT".
   */
  static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * TRANSITION[from][to]: the latch codes from one mode to another, with their length in bits
   * above bit 16 and the codes in the low 16 bits.
   */
  static final int[][] TRANSITION = {
      {
          0,
          (5 << 16) + 28,              // UPPER -> LOWER
          (5 << 16) + 30,              // UPPER -> DIGIT
          (5 << 16) + 29,              // UPPER -> MIXED
          (10 << 16) + (29 << 5) + 30, // UPPER -> MIXED -> PUNCT
      },
      {
          (9 << 16) + (30 << 4) + 14,  // LOWER -> DIGIT -> UPPER
          0,
          (5 << 16) + 30,              // LOWER -> DIGIT
          (5 << 16) + 29,              // LOWER -> MIXED
          (10 << 16) + (29 << 5) + 30, // LOWER -> MIXED -> PUNCT
      },
      {
          (4 << 16) + 14,              // DIGIT -> UPPER
          (9 << 16) + (14 << 5) + 28,  // DIGIT -> UPPER -> LOWER
          0,
          (9 << 16) + (14 << 5) + 29,  // DIGIT -> UPPER -> MIXED
          (14 << 16) + (14 << 10) + (29 << 5) + 30, // DIGIT -> UPPER -> MIXED -> PUNCT
      },
      {
          (5 << 16) + 29,              // MIXED -> UPPER
          (5 << 16) + 28,              // MIXED -> LOWER
          (10 << 16) + (29 << 5) + 30, // MIXED -> UPPER -> DIGIT
          0,
          (5 << 16) + 30,              // MIXED -> PUNCT
      },
      {
          (5 << 16) + 31,              // PUNCT -> UPPER
          (10 << 16) + (31 << 5) + 28, // PUNCT -> UPPER -> LOWER
          (10 << 16) + (31 << 5) + 30, // PUNCT -> UPPER -> DIGIT
          (10 << 16) + (31 << 5) + 29, // PUNCT -> UPPER -> MIXED
          0,
      },
  };

  /** SHIFT[from][to]: the code that shifts one character into another mode, -1 where none. */
  static final int[][] SHIFT = new int[6][6];

  static {
    // Every pair starts at -1, and only the six assignments below give a pair a shift code.
    for (int[] table : SHIFT) {
      Arrays.fill(table, -1);
    }
    SHIFT[0][4] = 0;
    SHIFT[1][4] = 0;
    SHIFT[1][0] = 28;
    SHIFT[3][4] = 0;
    SHIFT[2][4] = 0;
    SHIFT[2][0] = 15;
  }

  private EncodingTables() {}
}
