package calrilor.com.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calrilor.com.app.AppTest;
import calrilor.com.app.DeviceListActivity;
import calrilor.com.app.PrintBt;
import calrilor.com.app.newppob.Detail;
import host.Phone;
import stubserver.Merchant;
import stubserver.Txn;

public class PrintTest extends AppTest {

    private static final String DOTS = "................................";

    /** budi buys pulsa and prints its receipt from the purchase's detail on his paired printer, then disconnects. */
    @Test
    public void aPurchaseReceiptIsPrintedOnThePairedPrinter() {
        Phone.Printer printer = phone.pairPrinter("RPP02N", "00:11:22:AA:BB:CC");
        buyPulsa();
        Txn txn = server.store().transactions().get(0);
        phone.click("printfloatbutton");
        assertEquals(txn.struk, phone.text("txt_struk"));

        DateTimeFormatter minute = DateTimeFormatter.ofPattern("d/M/yyyy H:mm");
        String printedFrom = LocalDateTime.now().format(minute);
        phone.click("mPrint");
        phone.current(DeviceListActivity.class);
        phone.item("paired_devices", 0, false);
        phone.current(PrintBt.class);
        assertEquals("Sudah terhubung ke printer..", phone.latestToast());

        Merchant acme = server.store().merchant("acme");
        String before = "\u001B!\u0003" + line(0x20, 1, acme.nama_merchant.toUpperCase()) + line(3, 1, acme.web_merchant)
                + line(3, 1, DOTS) + line(8, 0, txn.struk);
        String after = line(3, 1, DOTS) + line(3, 1, server.store().memberByUid("budi").nama)
                + line(3, 1, "Solusi pembayaran dalam satu aplikasi") + "\n\n";
        Matcher printed = Pattern.compile(Pattern.quote(before) + "(.{31})\n" + Pattern.quote(after))
                .matcher(new String(printer.received(), StandardCharsets.ISO_8859_1));
        assertTrue(printed.matches());
        String printedTime = printed.group(1).replaceAll(" +", " ");
        assertTrue(printedTime, printedTime.equals(printedFrom) || printedTime.equals(LocalDateTime.now().format(minute)));

        phone.click("dis");
        assertFalse(printer.connected());
        phone.view("scan");
    }

    /** With the printer switched off the connection fails: the app says so, and print opens the device list again. */
    @Test
    public void aPrinterSwitchedOffIsReportedAndPickedAgain() throws IOException {
        phone.pairPrinter("RPP02N", "00:11:22:AA:BB:CC");
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Robolectric's socket throws its connect exception only once closed
        socket.close();
        shadowOf(socket).setConnectException(new IOException("printer off"));
        buyPulsa();
        phone.click("printfloatbutton");
        phone.click("mPrint");
        phone.item("paired_devices", 0, false);
        phone.current(PrintBt.class);
        assertEquals("Gagal terhubung ke printer..", phone.latestToast());
        assertNull(phone.dialog());

        phone.click("mPrint");
        phone.current(DeviceListActivity.class);
    }

    /** The print screen's checks: a phone without Bluetooth, and Bluetooth left off when the phone asks. */
    @Test
    public void withoutBluetoothTheReceiptIsNotPrinted() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        buyPulsa();
        phone.click("printfloatbutton");
        phone.click("scan");
        assertEquals("Bluetooth tidak aktif", phone.latestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        phone.up();
        phone.click("printfloatbutton");
        phone.click("scan");
        assertTrue(phone.leftApp().get(0).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        phone.deliverResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("Gagal aktifkan bluetooth", phone.latestToast());
        phone.current(PrintBt.class);
    }

    /** budi buys pulsa 10.000 from the payment menu and lands on the purchase's detail. */
    private void buyPulsa() {
        signIn("budi", "rahasia");
        phone.click("menu_ppob");
        phone.click("pulsa1");
        phone.type("txt_phone_number", "081234567890");
        phone.waitFor(1300);
        phone.item("recycler_view", 1, false);
        phone.click("bayar");
        phone.current(Detail.class);
    }

    /** One receipt line as PrintBt's printLine sends it: ESC ! mode, ESC a alignment, the text, a line feed. */
    private static String line(int mode, int align, String text) {
        return "\u001B!" + (char) mode + "\u001Ba" + (char) align + text + "\n";
    }
}
