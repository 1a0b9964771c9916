package app.aztec;

import java.nio.charset.Charset;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

/**
 * Builds Aztec symbols with zxing's encoder.
 */
public final class AztecEncoder {
   private AztecEncoder() {
   }

   /**
    * eccPercent is the minimum share of error correction words; layers 0 picks the smallest
    * symbol that fits. A null charset means ISO-8859-1 with no ECI.
    */
   public static AztecCode encode(String data, int eccPercent, int layers, Charset charset) {
      return Encoder.encode(data, eccPercent, layers, charset);
   }
}
