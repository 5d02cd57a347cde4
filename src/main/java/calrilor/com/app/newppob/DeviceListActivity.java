/*
 * Lists the Bluetooth devices already bonded to this phone and returns the one the user picks to
 * the calling activity. onCreate sets RESULT_CANCELED as the default and fills a list with one
 * entry per device, the name above the address. A tap cuts the address from the entry and returns
 * it in the "DeviceAddress" extra with RESULT_OK. Leaving any other way keeps the cancelled
 * result.
 */
package calrilor.com.app.newppob;

import android.app.Activity;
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

import calrilor.com.app.R;

public class DeviceListActivity extends AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> deviceAdapter;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    /**
     * The address is cut from the end of the entry text. For example, "Printer\n00:11:22:33:44:55"
     * yields "00:11:22:33:44:55". If anything fails, the error is logged and the list stays open.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            try {
                // Discovery is cancelled before returning so it does not keep running after the
                // choice.
                bluetoothAdapter.cancelDiscovery();


                String info = ((TextView) view).getText().toString();
                // the MAC address is the last 17 characters of the entry
                String address = info.substring(info.length() - 17);

                Log.v("TAG", "Device_Address " + address);

                Bundle data = new Bundle();


                data.putString("DeviceAddress", address);

                Intent result = new Intent();

                result.putExtras(data);

                setResult(Activity.RESULT_OK, result);

                finish();
            } catch (Exception e) {
                Log.e("TAG", "Could not return the selected device", e);
            }
        }

    };


    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the system back key, so the cancelled default result is returned.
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
        // Set before the list is filled, so any exit without a tap reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        deviceAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView DeviceListView = findViewById(R.id.paired_devices);
        DeviceListView.setAdapter(deviceAdapter);
        DeviceListView.setOnItemClickListener(deviceClickListener);
        BluetoothAdapter adb = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter = adb;
        // The default adapter is null on a device without Bluetooth. That case and an empty bonded
        // set both show only the empty layout.
        Set<BluetoothDevice> pairedDevices = adb != null ? adb.getBondedDevices() : null;
        emptyLayout.setVisibility(View.VISIBLE);
        if (pairedDevices != null && pairedDevices.size() > 0) {

            for (BluetoothDevice dv : pairedDevices) {
                // Each entry must end with the device address, because the click listener takes
                // its last 17 characters.
                String strDeviceName = Html.fromHtml("<b><font color=#006600>" + dv.getName() + "</font></b>") + "\n" + dv.getAddress();
                deviceAdapter.add(strDeviceName);
                loadingLayout.setVisibility(View.GONE);

            }
            // The empty layout is hidden only after at least one device has been added.
            emptyLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (bluetoothAdapter != null) {
            // Stops any discovery still running; the adapter is null if the device has no
            // Bluetooth or onCreate never got that far.
            bluetoothAdapter.cancelDiscovery();
        }

    }

    /**
     * Takes a View so it can serve as a click handler. It rebuilds the list by finishing this
     * activity and starting it again with the same intent.
     */
    public void refresh(View view) {
        Intent intent = getIntent();
        finish(); // call this to finish the current activity
        startActivity(intent);
    }
}
