package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;

import java.util.List;

import calrilor.com.app.newppob.FormBeliTokenPln;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;

public class ScanTest extends PpobTest {

    /** The camera gives no frames here: the decoder's answer for a real QR image goes to the screen's callback. */
    @Test
    public void aScannedCustomerIdFillsTheForm() throws Exception {
        shadowOf(phone.app()).grantPermissions(Manifest.permission.CAMERA);
        openForm("tokenpln1");
        phone.click("fab_add");
        phone.click("scanner");
        phone.current(ScanActivity.class);
        phone.scan("14234567890");

        phone.current(FormBeliTokenPln.class);
        assertEquals("14234567890", phone.text("txt_phone_number"));
        List<String> scans = ScanResultStore.getInstance(phone.app()).getList("result_list");
        assertEquals("14234567890", scans.get(scans.size() - 1));
    }
}
