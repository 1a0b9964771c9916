/*
 * Turns a string into an Aztec symbol and scales it into a bit matrix of at least the requested
 * size. encode reads the character set, error-correction percentage and layer count from the
 * hints, falling back to no charset, 33 and 0. encodeAztec then rejects any format other than
 * AZTEC and hands the encoder's symbol to renderMatrix, which enlarges each module by one
 * whole-number factor and centres the result.
 */
package app.barcode;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;

import barcode.Writer;

import barcode.EncodeHint;

import com.google.zxing.aztec.encoder.AztecCode;

import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {
   private static BitMatrix encodeAztec(String contents, BarcodeFormat format, int width, int height, Charset charset, int errorCorrection, int layers) {
      if (format == BarcodeFormat.AZTEC) {
         return renderMatrix(Encoder.encode(contents, errorCorrection, layers, charset), width, height);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("Can only encode AZTEC, but got ");
         message.append(format);
         throw new IllegalArgumentException(message.toString());
      }
   }

   private static BitMatrix renderMatrix(AztecCode code, int width, int height) {
      BitMatrix input = code.getMatrix();
      if (input != null) {
         int inputWidth = input.getWidth();
         int inputHeight = input.getHeight();
         // A requested size smaller than the symbol is raised to the symbol's size, so the scale
         // factor below is at least 1.
         int outputWidth = Math.max(width, inputWidth);
         int outputHeight = Math.max(height, inputHeight);
         // Example: a 23x23 symbol asked for at 100x80 gives multiple min(4, 3) = 3, left padding
         // (100 - 69) / 2 = 15 and top padding (80 - 69) / 2 = 5.
         int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
         int leftPadding = (outputWidth - inputWidth * multiple) / 2;
         int topPadding = (outputHeight - inputHeight * multiple) / 2;
         BitMatrix output = new BitMatrix(outputWidth, outputHeight);

         for(int inputY = 0; inputY < inputHeight; ++inputY) {
            int inputX = 0;

            for(int outputX = leftPadding; inputX < inputWidth; outputX += multiple) {
               if (input.get(inputX, inputY)) {
                  output.setRegion(outputX, topPadding, multiple, multiple);
               }

               ++inputX;
            }

            // topPadding doubles as the top of the current output row, moving down one scaled
            // module per input row.
            topPadding += multiple;
         }

         return output;
      } else {
         throw new IllegalStateException();
      }
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
      Charset charset = null;
      int errorCorrection = 33;
      int layers = 0;
      if (hints != null) {
         EncodeHint hint = EncodeHint.CHARACTER_SET;
         if (hints.containsKey(hint)) {
            // Hint values pass through toString, so strings and numbers both work; an unknown
            // charset name makes Charset.forName throw.
            charset = Charset.forName(hints.get(hint).toString());
         }

         hint = EncodeHint.ERROR_CORRECTION;
         if (hints.containsKey(hint)) {
            errorCorrection = Integer.parseInt(hints.get(hint).toString());
         }

         hint = EncodeHint.AZTEC_LAYERS;
         if (hints.containsKey(hint)) {
            layers = Integer.parseInt(hints.get(hint).toString());
         }
      }

      return encodeAztec(contents, format, width, height, charset, errorCorrection, layers);
   }
}
