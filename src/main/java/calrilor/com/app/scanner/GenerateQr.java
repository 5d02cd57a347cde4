/*
 * Shows the logged-in username as text and as a 480-pixel square QR code. onCreate reads the name
 * from SessionPrefs, sets a toolbar whose back arrow finishes the screen, and passes the name to
 * qrCode, which copies ZXing's BitMatrix into an ARGB bitmap one pixel at a time. If encoding
 * throws WriterException, the stack trace is printed and no image is set.
 */
package calrilor.com.app.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import calrilor.com.app.R;
import calrilor.com.app.utils.SessionPrefs;

/**
 * The member's own QR code: the login username drawn as a QR code, for another member's scanner
 * to read. Opened from the payment menu with request code 123.
 */
public class GenerateQr extends AppCompatActivity {

    /**
     * Width and height asked of the ZXing writer and given to the bitmap, so the loops read each
     * matrix position into exactly one pixel.
     */
    private static final int SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("QR Code Saya");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String username = SessionPrefs.getLoginUsername(this);
        ((TextView) findViewById(R.id.txt_qr_username)).setText(username);
        try {
            ((ImageView) findViewById(R.id.img_qr_code)).setImageBitmap(qrCode(username));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text as a black-on-white QR code bitmap.
     */
    private static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major index: pixel (x, y) sits at y * SIZE + x, e.g. (3, 2) lands at 963;
                // BitMatrix.get takes x first.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // A stride of SIZE makes each run of SIZE array entries fill one bitmap row.
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return bitmap;
    }
}
