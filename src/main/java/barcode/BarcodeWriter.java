/*
 * Picks a zxing writer for the requested barcode format and hands it the encoding, returning
 * whatever bit matrix that writer produces. The four-argument encode forwards to the five-argument
 * one, so both entry points go through the same format switch. A fresh writer instance is created
 * on every call, so no state is kept or shared between calls.
 */
package barcode;

import java.util.Map;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat requested and encodes the barcode with the supplied contents.
 *
 */
public final class BarcodeWriter implements Writer
{

    /**
     * Encodes with no hints.
     */
    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException
    {
        // Passing null hints means the chosen writer receives no encoding options at all.
        return encode(contents, format, width, height, null);
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException
    {
        Writer writer;
        // Each listed format maps to exactly one writer class; for example, QR_CODE builds a
        // QRCodeWriter and EAN_13 an EAN13Writer.
        switch (format)
        {

            case EAN_8:
                writer = new EAN8Writer();
                break;
            case UPC_E:
                writer = new UPCEWriter();
                break;
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case UPC_A:
                writer = new UPCAWriter();
                break;
            case QR_CODE:
                writer = new com.google.zxing.qrcode.QRCodeWriter();
                break;
            case CODE_39:
                writer = new com.google.zxing.oned.Code39Writer();
                break;
            case CODE_93:
                writer = new com.google.zxing.oned.Code93Writer();
                break;
            case CODE_128:
                writer = new com.google.zxing.oned.Code128Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new com.google.zxing.pdf417.PDF417Writer();
                break;
            case CODABAR:
                writer = new com.google.zxing.oned.CodaBarWriter();
                break;
            case DATA_MATRIX:
                writer = new com.google.zxing.datamatrix.DataMatrixWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            default:
                // A format with no case here fails with an unchecked IllegalArgumentException
                // rather than the declared WriterException, so callers that catch only
                // WriterException will not see it.
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // The format is forwarded unchanged together with contents, size and hints, so the
        // delegate sees exactly what the caller asked for.
        return writer.encode(contents, format, width, height, hints);
    }
}
