package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Part of the host stand-in (Robolectric plays the phone). Robolectric's ImageDecoder (legacy graphics) has no
 * stand-in for the file-descriptor entry that Android 15 takes when an ImageView shows a picture by its Uri
 * (ImageView.setImageURI with a file:// Uri, as after the image cropper): the entry returned null and the view
 * threw. This adds that entry: it reads the picture's bytes from the descriptor (left open: its owner closes it) and
 * hands them to Robolectric's byte-array entry; the rest is Robolectric's. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class PhoneImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return nCreate(data, 0, data.length, preferAnimation, src);
    }
}
