/*
 * Lists the Bluetooth devices already paired with the phone and returns the one the user taps.
 * Each entry holds the device name and, on the next line, its address. A tap ends the screen with
 * RESULT_OK and the address in the "DeviceAddress" extra; any other exit leaves the
 * RESULT_CANCELED set in onCreate.
 */
package calrilor.com.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Set;

public class DeviceListActivity extends AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> deviceListAdapter;
    private LinearLayout loadingLayout, emptyLayout;


    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                try {
                    // Discovery is cancelled first; a SecurityException is only logged, and the
                    // selection goes on.
                    bluetoothAdapter.cancelDiscovery();
                } catch (SecurityException e) {
                    Log.w("TAG", "cancelDiscovery failed", e);
                }
                // For example, "Printer\n00:11:22:33:44:55" gives "00:11:22:33:44:55". Text
                // shorter than 17 characters throws and ends in the catch below.
                String info = ((TextView) v).getText().toString();
                // The MAC address takes the last 17 characters of the entry
                String address = info.substring(info.length() - 17);
                Log.v("TAG", "Device_Address " + address);
                Bundle bundle = new Bundle();
                bundle.putString("DeviceAddress", address);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // If anything above throws, the error is logged and the screen closes with
                // RESULT_CANCELED.
                finish();
            } catch (Exception e) {
                Log.e("TAG", "Device selection failed", e);
                finish();
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.list_device_print);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.list_device_title);
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loadingLayout = findViewById(R.id.layout_loading);
        emptyLayout = findViewById(R.id.android_empty);

        // Set before anything else, so back, up, a missing adapter or a failed selection all
        // return RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        deviceListAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(deviceListAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth support; the empty view is shown and
        // nothing is listed.
        if (bluetoothAdapter == null) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        emptyLayout.setVisibility(View.VISIBLE);
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // The Spanned from Html.fromHtml is joined to a String with +, so the adapter
                // holds plain text of the form name, newline, address. The click listener cuts the
                // address from that form.
                deviceListAdapter.add(Html.fromHtml("<b><font color=#006600>" + device.getName() + "</font></b>") + "\n" + device.getAddress());
                loadingLayout.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter stays null on devices without Bluetooth, where onCreate
        // returned early.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Restarts the screen with its own intent, which rebuilds the paired list; the View parameter
     * gives it the signature a layout onClick handler needs.
     */
    public void refresh(View btnRefresh) {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
