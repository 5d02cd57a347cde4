/*
 * Connects to a paired Bluetooth receipt printer and prints the receipt text stored in the
 * session. The scan button either asks the system to turn Bluetooth on (request code 2) or opens
 * DeviceListActivity (request code 1); onActivityResult takes the chosen address, shows a progress
 * dialog and runs this activity's run() on a new thread to open an RFCOMM socket. A successful
 * connect sends a message to handler, which switches the buttons to their connected state and
 * calls printReceipt on the UI thread, while a failure clears socket and reports it. printReceipt
 * writes the merchant header, the editable receipt text, the date and time and a footer to the
 * static outputStream through printLine, writeText and resetPrinter. The socket is closed by the
 * disconnect button, by onBackPressed and by onDestroy.
 */
package calrilor.com.app;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import calrilor.com.app.printer.PrinterCommands;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class PrintBt extends AppCompatActivity implements Runnable {
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice device;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in run().
     */
    private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;
    private Context context;
    private EditText receiptText;
    private FancyButton scanButton;
    /**
     * Static, so every instance of this activity shares the last stream taken from a socket;
     * printLine, writeText and resetPrinter all write to it and assume printReceipt has set it.
     */
    private static OutputStream outputStream;
    private FancyButton printButton;
    private FancyButton disconnectButton;
    private SessionState session;
    private ProgressDialog progressDialog;

    /**
     * A Handler that Performs the Printing of the Receipt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            progressDialog.dismiss();
            scanButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.VISIBLE);
            Toast.makeText(PrintBt.this, "Sudah terhubung ke printer..", Toast.LENGTH_SHORT).show();
            printReceipt();
        }
    };

    /**
     * Pads the space between two strings on one receipt line.
     */
    private String padLine(String left, String right) {
        // Fills the gap so the line is 31 characters: an 8-character left and a 5-character right
        // get 31 − 13 = 18 spaces between them. Text of 31 or more characters is returned joined
        // with no space added.
        String resultStr = left + right;
        if (resultStr.length() < 31) {
            int noOfSpaceToBeAdded = 31 - (left.length() + right.length());
            resultStr = left + new String(new char[noOfSpaceToBeAdded]).replace("\0", " ") + right;
        }

        return resultStr;
    }

    /**
     * Closes Bluetooth Socket.
     */
    private void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
            Log.d("TAG", "SocketClosed");
        } catch (IOException ioException) {
            Log.d("TAG", "CouldNotCloseSocket");
        }
    }

    /**
     * Writes text to the bluetooth thermal printer in bytes format.
     */
    private void writeText(String str) {
        try {
            // getBytes() uses the platform's default charset, and no style or alignment command is
            // sent, so the printer keeps whatever the previous printLine set.
            outputStream.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one line in the Receipt.
     */
    private void printLine(String str, int lineSize, int lineAlignment) {
        byte[] normal = {0x1B, 0x21, 0x03};
        byte[] condensed = {0x1B, 0x21, 0x08};
        byte[] bold = {0x1B, 0x21, 0x20};
        byte[] bold_condensed = {0x1B, 0x21, 0x10};
        try {
            // Sizes 0 to 3 pick one of the four command arrays; any other value sends none, so the
            // last size stays in effect.
            switch (lineSize) {
                case 0:
                    outputStream.write(normal);
                    break;
                case 1:
                    outputStream.write(condensed);
                    break;
                case 2:
                    outputStream.write(bold);
                    break;
                case 3:
                    outputStream.write(bold_condensed);
            }
            // 0 is left, 1 is center and 2 is right; other values also leave the previous
            // alignment unchanged.
            switch (lineAlignment) {
                case 0:
                    outputStream.write(PrinterCommands.alignLeft);
                    break;
                case 1:
                    outputStream.write(PrinterCommands.alignCenter);
                    break;
                case 2:
                    outputStream.write(PrinterCommands.alignRight);
            }
            outputStream.write(str.getBytes());
            // The byte 10 after the text ends the line, so each printLine call prints its own
            // line.
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists all Paired Devices of Android Device.
     */
    private void listPairedDevices() {

        // Only logs the bonded devices; the actual choice is made in DeviceListActivity.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        if (devices.size() > 0) {

            for (BluetoothDevice device : devices) {
                Log.v("TAG", "PairedDevices: " + device.getName() + "  " + device.getAddress());
            }
        }
    }

    /**
     * Returns the current date and time.
     */
    private String[] getDateTime() {
        String[] dateAndTime = new String[2];
        Calendar c = Calendar.getInstance();

        int d = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so one is added to print the calendar month number; day
        // and month are not zero-padded.
        int m = c.get(Calendar.MONTH) + 1;
        int y = c.get(Calendar.YEAR);

        int h = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        dateAndTime[0] = d + "/" + m + "/" + y;
        // Minutes are zero-padded, so 9:05 prints as "9:05".
        dateAndTime[1] = h + ":" + (min < 10 ? "0" : "") + min;

        return dateAndTime;
    }

    /**
     * Writes a line feed to the printer.
     */
    private void resetPrinter() {
        try {
            outputStream.write(PrinterCommands.lineFeed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigates back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Calls the superclass version directly, so this class's onBackPressed, and the socket
        // close in it, is skipped; onDestroy still closes the socket.
        super.onBackPressed();
        return true;
    }

    /**
     * Print Receipt.
     */
    protected void printReceipt() {
        // With no connected socket, printing first sends the user to pick a device, and printing
        // then happens from the handler once the connection succeeds.
        if (socket == null) {
            listPairedDevices();

            Intent connectIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(connectIntent, 1);
        } else {
            OutputStream opstream = null;
            try {
                opstream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {
                try {
                    // The one-second pause runs on whichever thread called printReceipt, which
                    // here is the UI thread, from the handler or the print button.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = socket.getOutputStream();
                byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
                outputStream.write(printformat);

                // Receipt layout: merchant name in capitals with size 2 and centered, merchant web
                // address, a 32-dot divider, then the session receipt text at size 1 and
                // left-aligned.
                printLine(SessionPrefs.getNamaMerchant(context).toUpperCase(), 2, 1);
                printLine(SessionPrefs.getWebMerchant(context), 0, 1);
                printLine(new String(new char[32]).replace("\0", "."), 0, 1);
                printLine(receiptText.getText().toString(), 1, 0);

                String[] dateAndTime = getDateTime();
                // Date and time share one padded line, written without a size or alignment
                // command, and resetPrinter then ends it.
                writeText(padLine(dateAndTime[0], dateAndTime[1]));
                resetPrinter();

                printLine(new String(new char[32]).replace("\0", "."), 0, 1);
                printLine(SessionPrefs.getNamaUser(context), 0, 1);
                printLine("Solusi pembayaran dalam satu aplikasi", 0, 1);
                // The two line feeds after the footer leave blank paper below the last line.
                resetPrinter();
                resetPrinter();

                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects to the chosen printer device or handles the Bluetooth enable request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // DeviceListActivity must return the address under the "DeviceAddress" extra;
                    // a missing extra gives a null address to getRemoteDevice.
                    String address = data.getExtras().getString("DeviceAddress");
                    Log.v("TAG", "Coming incoming address " + address);
                    device = bluetoothAdapter.getRemoteDevice(address);
                    // The dialog can be cancelled by the user, but the connect thread keeps
                    // running; run() or the handler dismisses it.
                    progressDialog = ProgressDialog.show(this, "Connecting...", device.getName() + " : " + device.getAddress(), false, true);
                    Thread connectThread = new Thread(this);
                    connectThread.start();
                }
                break;
            case 2:
                // Request code 2 is the system prompt to turn Bluetooth on; only after the user
                // agrees does the device list open.
                if (resultCode == RESULT_OK) {
                    listPairedDevices();
                    Intent connectIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, 1);
                } else {
                    Toast.makeText(this, "Gagal aktifkan bluetooth", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Called to Dispose the Bluetooth Socket.
     */
    @Override
    public void onBackPressed() {

        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        // RESULT_CANCELED is reported to the calling activity whether or not anything was printed.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Variables & Print Button & Scan Button Handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        context = this;
        session = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Print Struk");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        receiptText = findViewById(R.id.txt_struk);
        receiptText.setTypeface(Typeface.MONOSPACE);
        receiptText.setText(session.getReceiptText());

        scanButton = findViewById(R.id.scan);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent connectIntent;

                // A null adapter means the device has no Bluetooth, so the user only gets a toast
                // and nothing is started.
                if (bluetoothAdapter == null) {
                    Toast.makeText(PrintBt.this, "Bluetooth tidak aktif", Toast.LENGTH_SHORT).show();
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        connectIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(connectIntent, 2);
                    } else {
                        listPairedDevices();

                        connectIntent = new Intent(PrintBt.this, DeviceListActivity.class);
                        startActivityForResult(connectIntent, 1);
                    }
                }
            }
        });

        printButton = findViewById(R.id.mPrint);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printReceipt();
            }
        });

        disconnectButton = findViewById(R.id.dis);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing leaves the field set to the closed socket, so a later printReceipt takes
                // its non-null branch rather than reopening the device list.
                if (socket != null)
                    closeSocket(socket);

                scanButton.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.GONE);
                printButton.setVisibility(View.GONE);
            }
        });

        // Initial button state depends only on whether Bluetooth is on, not on whether a socket is
        // connected, so print and disconnect appear as soon as the adapter is enabled.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            scanButton.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
            printButton.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called to Dispose the Bluetooth Socket.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    /**
     * Connects to the selected printer in the background.
     */
    @Override
    public void run() {
        try {
            // Runs on the thread started in onActivityResult; connect() blocks until it succeeds
            // or throws.
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            // Discovery is cancelled before connecting because an active scan slows down the
            // connection.
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            handler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d("TAG", "CouldNotConnectToSocket", eConnectException);
            closeSocket(socket);
            socket = null;
            // The dialog and toast must be touched on the UI thread, so the failure path posts
            // them back there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(PrintBt.this, "Gagal terhubung ke printer..", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
    }
}
