package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;

/**
 * Encodes data into a barcode.
 */
public interface Writer
{

    /**
     * encode the contents into barcode
     *
     * @param contents data to encode
     * @param format 编码格式
     * @param width  条码宽度
     * @param height 条码高度
     * @param hints encoding options
     * @return the encoded barcode matrix
     * @throws WriterException 数据异常
     */
    com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException;
}
