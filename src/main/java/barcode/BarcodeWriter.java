package barcode;

import java.util.Map;

import app.barcode.AztecWriter;
import linear.EAN13Writer;
import linear.EAN8Writer;
import linear.ITFWriter;
import linear.UPCAWriter;
import linear.UPCEWriter;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat requested and encodes the barcode with the supplied contents.
 *
 */
public final class BarcodeWriter implements Writer
{

    /**
     * A new format-specific writer is created on every call. Contents, format, size and hints are
     * passed on unchanged.
     */
    @Override
    public common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException
    {
        Writer writer;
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
                writer = new qrcode.QRCodeWriter();
                break;
            case CODE_39:
                writer = new linear.Code39Writer();
                break;
            case CODE_93:
                writer = new linear.Code93Writer();
                break;
            case CODE_128:
                writer = new linear.Code128Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new pdf417.PDF417Writer();
                break;
            case CODABAR:
                writer = new linear.CodabarWriter();
                break;
            case DATA_MATRIX:
                writer = new datamatrix.DataMatrixWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            // Formats without a case here fail with IllegalArgumentException, not WriterException,
            // so callers catching only WriterException will not see it.
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // Any WriterException from the chosen writer reaches the caller unchanged.
        return writer.encode(contents, format, width, height, hints);
    }
}
