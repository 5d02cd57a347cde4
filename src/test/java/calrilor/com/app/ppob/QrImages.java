package calrilor.com.app.ppob;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR images for the tests: read with zxing, as a camera would read a shown code.
 */
final class QrImages {
    private QrImages() {
    }

    /** What a QR reader makes of the image. */
    static Result read(int[] pixels, int width, int height) throws Exception {
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
    }
}
