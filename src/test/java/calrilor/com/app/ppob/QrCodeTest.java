package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import calrilor.com.app.scanner.GenerateQr;

public class QrCodeTest extends PpobTest {

    @Test
    public void theMembersQrCodeReadsBackAsTheUsername() throws Exception {
        signIn("budi", "rahasia");
        phone.click("menu_ppob");
        phone.click("scanner");
        phone.current(GenerateQr.class);

        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.view("img_qr_code")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("budi", QrImages.read(pixels, qr.getWidth(), qr.getHeight()).getText());
    }
}
