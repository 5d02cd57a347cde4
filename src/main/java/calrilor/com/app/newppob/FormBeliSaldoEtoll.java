/*
 * Runs the e-toll balance top-up screen: the user enters a destination number, picks a product
 * from a list supplied by the server, then taps a price row to go on to Checkout. At the end of
 * onCreate, ProductLoadTask posts the stored credentials with product type "10" to the ?get=produk
 * endpoint. It fills the shared productTypes and productNames lists, stores the first product in
 * SessionState and chains a PriceLoadTask, which posts ?get=price for session.getProductId() and
 * refills priceItems for the RecyclerView. Choosing another spinner entry stores that product and
 * starts a new PriceLoadTask. A floating menu fills the number field from a contact, a favourite
 * or a scan, and tapping a price row writes the price id, nominal and price into the session
 * before Checkout starts.
 */
package calrilor.com.app.newppob;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.IdNameItem;
import calrilor.com.app.adapter.NominalAdapter;
import calrilor.com.app.adapter.NominalItem;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

/**
 * Holds the views and the lists it shares with its two inner AsyncTasks. productTypes and
 * productNames are filled in the same loop, so a spinner position maps straight to a product id.
 */
public class FormBeliSaldoEtoll extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Filled by ProductLoadTask with id/name pairs in server order; the spinner listener indexes
     * it by the selected position.
     */
    final List<IdNameItem> productTypes = new ArrayList<IdNameItem>();
    /**
     * Spinner labels, in the same order as productTypes, uppercased and with '-' replaced by
     * spaces.
     */
    final List<String> productNames = new ArrayList<String>();
    /**
     * The one list that the adapter, the row click handler and every PriceLoadTask all use; each
     * price load clears it and refills it on the UI thread.
     */
    private List<NominalItem> priceItems = new ArrayList<NominalItem>();
    private NominalAdapter productAdapter;
    private CardView productCard;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private RecyclerView recyclerView;
    private RelativeLayout priceBox;
    private LinearLayout emptyLayout;
    private SessionState session;
    private ProgressBar progressBar;
    private ProgressBar secondProgressBar;
    private LinearLayout orderLayout;
    private Context context;
    private NumberFormat currencyFormat;
    private MyTextView infoHeader;
    private MaterialSpinner spinner;
    private DottedProgressBar dottedProgressBar;
    private CardView priceCard;
    private MaterialEditText phoneNumberInput;
    private int animationType = ViewAnimator.RIGHT_LEFT;
    private LinearLayout priceListBox;
    private View backDrop;
    /**
     * True while the floating menu is open. toggleFabMenu flips it, and each menu action calls
     * toggleFabMenu after starting its screen, which closes the menu again.
     */
    private boolean expanded = false;
    private View contactLayout;
    private View favoriteLayout;
    private View scannerLayout;

    /**
     * Opens or closes the three menu rows together with the backdrop, so tapping the backdrop also
     * closes the menu; rotateIcon receives the new state to turn the main button's icon.
     */
    private void toggleFabMenu(View fabView) {
        expanded = !expanded;
        ViewAnimations.rotateIcon(fabView, expanded);

        if (expanded) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            backDrop.setVisibility(View.VISIBLE);
            ViewAnimations.slideIn(scannerLayout);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            backDrop.setVisibility(View.GONE);
            ViewAnimations.slideOut(scannerLayout);
        }
    }

    /**
     * Setting the type to phone entries makes the picker return a phone data row, which is why
     * onActivityResult can read the data1 column from it. Request code 1 is not checked on return,
     * because results are dispatched by result code.
     */
    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK,
            ContactsContract.Contacts.CONTENT_URI);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 1);
    }

    /**
     * The favourites screen has to reply with result code 99 or 100 and a NOMOR extra, because
     * those are the codes onActivityResult checks for.
     */
    private void openFavorites() {
        Intent i = new Intent(context, NomorFavorit.class);
        startActivityForResult(i, 99);
    }

    /**
     * When this screen returns result code 101, onActivityResult reads the newest entry of the
     * scanner's stored result_list.
     */
    private void openScanner() {
        Intent intent = new Intent(context, ScanActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Goes back to MainActivity with CLEAR_TOP, which removes the activities above it, and passes
     * issplash=true; returning true marks the up event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(context, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("issplash", true);
        startActivity(intent);
        return true;
    }

    /**
     * On API 23 and later the picker opens only once READ_CONTACTS is granted. Otherwise the
     * permission is requested with code 11, and onRequestPermissionsResult opens the picker. Below
     * API 23 the permission is granted at install time, so the picker opens directly.
     */
    public void checkContactPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readbook = ContextCompat.checkSelfPermission(FormBeliSaldoEtoll.this, "android.permission.READ_CONTACTS");

            if (readbook != PackageManager.PERMISSION_GRANTED) {
                // If the user has declined before, a dialog explains the request first, and the
                // request is made when the dialog is dismissed, however that happens.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(FormBeliSaldoEtoll.this, "android.permission.READ_CONTACTS")) {
                    androidx.appcompat.app.AlertDialog.Builder alertName = new androidx.appcompat.app.AlertDialog.Builder(context);
                    alertName.setTitle("Contacts access needed");
                    alertName.setMessage("please confirm Contacts access");
                    alertName.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{"android.permission.READ_CONTACTS"},
                                11);
                        }
                    });
                    alertName.show();
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(FormBeliSaldoEtoll.this, new String[]{"android.permission.READ_CONTACTS"},
                        11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
        data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch uses resultCode, not requestCode: RESULT_OK is treated as a contact pick, 99 or
        // 100 as a favourite, and 101 as a scan.
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            // Runs two queries on the same URI: one limited to data1 for the number, and one with
            // all columns for display_name, which is shown in a toast.
            Cursor phoneCursor = getContentResolver().query(contactData, new String[]{"data1"}, null, null, null);
            Cursor nameCursor = getContentResolver().query(contactData, null, null, null, null);
            phoneCursor.moveToFirst();
            nameCursor.moveToFirst();
            String contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
            String contactName = nameCursor.getString(nameCursor.getColumnIndex("display_name"));
            phoneCursor.close();
            nameCursor.close();
            // Turns the number into local form. For example, '+62 812-3456' is stripped to
            // '628123456', and the 62 prefix is then replaced, giving '08123456'. A bare '8123456'
            // gets a leading 0 in the next step instead. Input shorter than two characters is
            // compared whole.
            String formatNumber = contactNumber.replace("+", "");
            formatNumber = formatNumber.replace(" ", "");
            formatNumber = formatNumber.replace("-", "");
            String angkapertama = formatNumber.length() >= 2 ? formatNumber.substring(0, 2) : formatNumber;
            if (angkapertama.equals("62")) {
                formatNumber = "0" + formatNumber.substring(2);
            }

            String angkapertama2 = formatNumber.length() >= 1 ? formatNumber.substring(0, 1) : formatNumber;
            if (angkapertama2.equals("8")) {
                formatNumber = "0" + formatNumber;
            }
            // The field ends up holding formatNumber either way. The final append leaves the
            // cursor after the number, and because the watcher waits for the text to stop
            // changing, the session receives only this last value.
            phoneNumberInput.setText(formatNumber);
            phoneNumberInput.setText("");
            MessageHelper messageHelper = new MessageHelper(context);
            messageHelper.showToast(contactName);
            if (!TextUtils.isEmpty(formatNumber)) {
                phoneNumberInput.append(formatNumber);
            }

        } else if (resultCode == 99 || resultCode == 100) {
            String getNumber = data.getStringExtra("NOMOR");
            phoneNumberInput.setText(getNumber);
        } else if (resultCode == 101) {
            // Takes the last element, so the scanner must have added at least one result to
            // result_list before returning 101.
            ArrayList<String> scanResults = calrilor.com.app.scanner.ScanResultStore
                .getInstance(context)
                .getList("result_list");
            String getNumber = scanResults.get(scanResults.size() - 1);
            phoneNumberInput.setText(getNumber);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(calrilor.com.app.R.layout.form_beli_saldo_etoll);
        context = this;
        // The same singleton that both tasks fetch again inside doInBackground and onPostExecute;
        // values written here are what they send.
        session = SessionState.getInstance(this);
        Toolbar toolbar = findViewById(calrilor.com.app.R.id.toolbar);
        toolbar.setTitle("Topup Etoll");
        toolbar.setNavigationIcon(calrilor.com.app.R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(calrilor.com.app.R.id.spinner);
        productCard = findViewById(calrilor.com.app.R.id.card_product);
        loadingLayout = findViewById(calrilor.com.app.R.id.layout_loading);
        loadingLayout2 = findViewById(calrilor.com.app.R.id.layout_loading2);
        recyclerView = findViewById(calrilor.com.app.R.id.recycler_view);
        priceBox = findViewById(calrilor.com.app.R.id.boxPrice);
        emptyLayout = findViewById(calrilor.com.app.R.id.android_empty);
        progressBar = findViewById(calrilor.com.app.R.id.progressBar2);
        dottedProgressBar = findViewById(calrilor.com.app.R.id.rotateloading);
        infoHeader = findViewById(calrilor.com.app.R.id.txt_info_header);
        priceCard = findViewById(calrilor.com.app.R.id.view2);
        orderLayout = findViewById(calrilor.com.app.R.id.urutan3);
        priceListBox = findViewById(calrilor.com.app.R.id.boxListPrice);

        phoneNumberInput = findViewById(calrilor.com.app.R.id.txt_phone_number);

        // The typed number reaches the session only after 1200 ms without changes. ProductLoadTask
        // sends session.getDestinationNumber() as nomorTujuan. Text set from code (contact, favourites, scanner,
        // the NOMOR extra) also passes through this watcher.
        phoneNumberInput.addTextChangedListener(
            new DebouncedTextWatcher(1200L) {
                @Override
                public void onDebouncedTextChanged(Editable text) {
                    session.setDestinationNumber(text.toString());
                }
            });

        // getCurrentFocus can be null this early in onCreate, and in that case no keyboard is
        // requested.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        backDrop = findViewById(calrilor.com.app.R.id.back_drop);
        FloatingActionButton fabContact = findViewById(calrilor.com.app.R.id.contact);
        FloatingActionButton fabFavorite = findViewById(calrilor.com.app.R.id.favorite);
        FloatingActionButton fabScanner = findViewById(calrilor.com.app.R.id.scanner);
        ImageView fab = findViewById(calrilor.com.app.R.id.fab_add);

        contactLayout = findViewById(calrilor.com.app.R.id.lyt_contact);
        favoriteLayout = findViewById(calrilor.com.app.R.id.lyt_favorite);
        // The menu rows and the backdrop start hidden to match expanded=false, so the first tap on
        // fab opens them.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        backDrop.setVisibility(View.GONE);
        scannerLayout = findViewById(calrilor.com.app.R.id.lyt_scanner);
        ViewAnimations.hideInstantly(scannerLayout);

        // Toggles the menu, then hides the keyboard whichever way the menu moved; the backdrop
        // handler below does the same.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFabMenu(fab);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Each action starts its screen first and then toggles the menu. Because the action rows
        // are visible only while the menu is expanded, that toggle closes it.
        fabContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkContactPermission();
                toggleFabMenu(fab);
            }
        });
        fabFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFavorites();
                toggleFabMenu(fab);
            }
        });

        fabScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                toggleFabMenu(fab);
            }
        });

        // Prefills the number when the caller passed NOMOR; the field then feeds the session like
        // any other text change.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String statusString = extras.getString("NOMOR");
            phoneNumberInput.setText(statusString);
        }

        // Rupiah currency format for the in_ID locale, handed to each PriceLoadTask that the
        // spinner starts.
        final NumberFormat idFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // Because both lists come from the same loop, the position selects the matching product.
        // It replaces the product that ProductLoadTask set from index 0, and the prices reload for
        // it.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                IdNameItem selectedProduct = productTypes.get(position);
                session.setProductName(selectedProduct.getName());
                session.setProductId(selectedProduct.getId());
                PriceLoadTask task = new PriceLoadTask(context, recyclerView, productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout, progressBar, progressBar, dottedProgressBar, priceItems, productAdapter, idFormat);
                task.execute();
            }
        });

        // Rows come from the shared priceItems list, so the position indexes it directly. Nothing
        // is stored unless the number field is non-empty, and the check reads the field itself,
        // not the debounced session value.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!phoneNumberInput.getText().toString().isEmpty()) {
                    NominalItem priceProduct = priceItems.get(position);
                    session.setPriceId(priceProduct.getId());
                    session.setNominal(priceProduct.getTitle());
                    session.setProductPrice(priceProduct.getPrice());
                    // A row counts as available only if its description equals this HTML string
                    // exactly. Any other text shows the outage toast and keeps the user on this
                    // screen.
                    if (priceProduct.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        Intent intent = new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true);
                        startActivity(intent);
                    } else {
                        MessageHelper messageHelper = new MessageHelper(context);
                        messageHelper.showToast("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    MessageHelper messageHelper = new MessageHelper(context);
                    messageHelper.showToast("Isi nomor ID E-Toll");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // ProductLoadTask sends the bank value as idJenisProduk.
        session.setProductTypeId("10");
        session.setConfirmFlag("no");
        // Stays hidden until ProductLoadTask has names to show.
        spinner.setVisibility(View.GONE);
        // loadingLayout goes into the constructor's orderLayout slot and priceCard into its
        // loadingCard slot, so inside the task those field names refer to these views.
        ProductLoadTask task = new ProductLoadTask(context, spinner, recyclerView, productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout, progressBar, secondProgressBar, dottedProgressBar, productTypes, productNames, priceItems, productAdapter, priceCard, infoHeader);
        task.execute();
    }

    /**
     * Only request code 11 is handled. A denial leaves the screen as it is, with no message.
     */
    @Override
    public void onRequestPermissionsResult(int
                                               requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }


    /**
     * Fetches the product list for the session's product type and number. Its list fields hold the
     * activity's own productTypes, productNames and priceItems objects, so clearing or filling
     * them here changes what the spinner listener and the RecyclerView read.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekProduk";
        private String response = "";
        private SessionState session;

        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView productCard, loadingCard;
        private LinearLayout orderLayout, emptyLayout;
        private RelativeLayout loadingLayout2, priceBox;
        private ProgressBar progressBar, secondProgressBar;
        private DottedProgressBar dottedProgressBar;
        List<IdNameItem> productTypes = new ArrayList<IdNameItem>();
        List<String> productNames = new ArrayList<String>();
        List<NominalItem> priceItems = new ArrayList<NominalItem>();
        private NominalAdapter productAdapter;
        private MyTextView infoHeader;

        public ProductLoadTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView,
                               CardView productCard, LinearLayout orderLayout,
                               RelativeLayout loadingLayout2, RelativeLayout priceBox,
                               LinearLayout emptyLayout, ProgressBar progressBar,
                               ProgressBar secondProgressBar, DottedProgressBar dottedProgressBar,
                               List<IdNameItem> productTypes, List<String> productNames,
                               List<NominalItem> priceItems, NominalAdapter productAdapter,
                               CardView loadingCard, MyTextView infoHeader) {


            // Assign variables from constructor parameters
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.orderLayout = orderLayout;
            this.loadingLayout2 = loadingLayout2;
            this.priceBox = priceBox;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.secondProgressBar = secondProgressBar;
            this.dottedProgressBar = dottedProgressBar;
            this.productTypes = productTypes;
            this.productNames = productNames;
            this.priceItems = priceItems;
            this.productAdapter = productAdapter;
            this.loadingCard = loadingCard;
            this.infoHeader = infoHeader;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Assign context from the outer class
            context = FormBeliSaldoEtoll.this;

            // The constructor's context has just been replaced with the enclosing activity, so
            // both tasks resolve preferences and the session through the same object.
            session = SessionState.getInstance(context);

            // Gabungkan URL
            String url = SessionPrefs.getVpnUrl(context) + context.getString(calrilor.com.app.R.string.produk_prabayar_url) + "?get=produk";

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("username", SessionPrefs.getLoginUsername(context));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(context));
            postDataParams.put("password", SessionPrefs.getLoginPassword(context));
            // nomorTujuan is the session value, which can lag behind the field by the watcher's
            // 1200 ms delay.
            postDataParams.put("nomorTujuan", session.getDestinationNumber());
            postDataParams.put("idJenisProduk", session.getProductTypeId());
            postDataParams.put("merchant", SessionPrefs.getMerchant(context));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(context));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Only the parameter names are logged, never the credentials
            Log.d(logTag, "" + postDataParams.keySet());
            try {
                // Mendapatkan data
                HttpClient httpClient = new HttpClient();
                // A JSONException leaves response holding the server's raw text instead of "ok",
                // so onPostExecute takes the failure branch. This covers a reply that is not an
                // array and an entry missing id or nama_produk.
                response = httpClient.request(url, postDataParams);

                // Konversi string JSON ke array JSON
                JSONArray dataArray = new JSONArray(response);

                // Clear previous data
                productTypes.clear();
                productNames.clear();

                // If parsing stops midway, the lists keep the entries added so far, but the
                // failure branch never reads them.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    // Add data to appropriate arrays
                    IdNameItem product = new IdNameItem(
                        dataObject.getInt("id"),
                        dataObject.getString("nama_produk")
                    );
                    productTypes.add(product);
                    // The label is derived from the same field as the IdNameItem name, so
                    // 'abc-def' is stored as the name 'abc-def' and shown as 'ABC DEF'.
                    productNames.add(dataObject.getString("nama_produk").toUpperCase().replace("-", " "));
                }
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Update UI if response is "ok" and at least one product came back
            if (response == "ok" && !productTypes.isEmpty()) {
                // Retrieve the product at position 0 after data is loaded
                context = FormBeliSaldoEtoll.this;
                session = SessionState.getInstance(context); // Get session instance
                // Index 0 becomes the default product, so prices can load before the user touches
                // the spinner.
                IdNameItem initialProduct = productTypes.get(0); // Get the first item
                session.setProductName(initialProduct.getName());      // Set label from first item
                session.setProductId(initialProduct.getId()); // Set product id from first item

                // Update the spinner
                spinner.setItems(productNames); // Update spinner with product names
                spinner.setVisibility(View.VISIBLE); // Show the spinner
                orderLayout.setVisibility(View.GONE); // Hide orderLayout

                // Chains straight into the price load for that default product, passing the
                // loading layout it received in the same orderLayout slot.
                PriceLoadTask priceLoadTask = new PriceLoadTask(context, recyclerView, productCard, orderLayout, loadingLayout2, priceBox, emptyLayout, progressBar, progressBar, dottedProgressBar, priceItems, productAdapter, currencyFormat);
                priceLoadTask.execute();
            } else {
                // Handle failure case
                MessageHelper messageHelper = new MessageHelper(context);
                // Reached on a parse failure and on an empty array alike; both show the same
                // not-found dialog.
                messageHelper.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                // The qualified name is the activity's urutan3 view, while the unqualified
                // orderLayout on the next line is the loading layout this task was given.
                FormBeliSaldoEtoll.this.orderLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE); // Hide orderLayout
                spinner.setVisibility(View.GONE); // Hide the spinner
            }
        }

        @Override
        protected void onPreExecute() {
            // Clear previous data and reset UI before new load
            super.onPreExecute();
            // Runs on the UI thread before the request, so the lists behind the spinner are empty
            // and the loading views are shown while the request runs.
            productTypes.clear();
            productNames.clear();
            orderLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads the price rows for session.getProductId() and rebuilds the RecyclerView adapter on
     * success. The task declares neither priceListBox nor animationType, so its writes to them
     * change the activity's fields.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekNominal";
        private String response = "";
        private SessionState session;

        private RecyclerView recyclerView;
        private CardView productCard;
        private LinearLayout orderLayout, emptyLayout;
        private RelativeLayout loadingLayout2, priceBox;
        private ProgressBar progressBar, secondProgressBar;
        private DottedProgressBar dottedProgressBar;
        List<NominalItem> priceItems = new ArrayList<NominalItem>();
        private NominalAdapter productAdapter;
        private NumberFormat currencyFormat;
        private List<NominalItem> loadedItems = new ArrayList<NominalItem>();

        public PriceLoadTask(Context context, RecyclerView recyclerView,
                             CardView productCard, LinearLayout orderLayout,
                             RelativeLayout priceBox,
                             RelativeLayout loadingLayout2, LinearLayout emptyLayout,
                             ProgressBar progressBar, ProgressBar secondProgressBar,
                             DottedProgressBar dottedProgressBar, List<NominalItem> priceItems,
                             NominalAdapter productAdapter, NumberFormat currencyFormat) {


            // Assign variables from constructor parameters
            this.priceItems = new ArrayList<NominalItem>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.orderLayout = orderLayout;
            this.priceBox = priceBox;
            this.loadingLayout2 = loadingLayout2;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.secondProgressBar = secondProgressBar;
            this.dottedProgressBar = dottedProgressBar;
            this.priceItems = priceItems;
            this.productAdapter = productAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliSaldoEtoll.this;

            session = SessionState.getInstance(context);

            // Gabungkan URL
            String url = SessionPrefs.getVpnUrl(context) + context.getString(calrilor.com.app.R.string.produk_prabayar_url) + "?get=price";

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("username", SessionPrefs.getLoginUsername(context));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(context));
            postDataParams.put("password", SessionPrefs.getLoginPassword(context));
            // The product id is read when the task runs, so it is whichever value the spinner or
            // ProductLoadTask stored last.
            postDataParams.put("idProduk", String.valueOf(session.getProductId()));
            postDataParams.put("merchant", SessionPrefs.getMerchant(context));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(context));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Only the parameter names are logged, never the credentials
            Log.d(logTag, "" + postDataParams.keySet());
            try {
                // Mendapatkan data
                HttpClient httpClient = new HttpClient();
                response = httpClient.request(url, postDataParams);

                // Konversi string JSON ke array JSON
                JSONArray dataArray = new JSONArray(response);

                // Entries are collected in a task-local list and copied into the shared list on
                // the UI thread in onPostExecute.
                loadedItems.clear();

                // id arrives as a JSON string and is parsed with Integer.parseInt, and
                // nominal_produk fills two of the constructor arguments.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    // Add data to appropriate arrays
                    NominalItem pricing = new NominalItem(
                        Integer.parseInt(dataObject.getString("id")),
                        dataObject.getString("nominal_produk"),
                        dataObject.getString("keterangan_produk"),
                        dataObject.getString("harga_produk"),
                        dataObject.getString("nominal_produk"),
                        dataObject.getString("icon_produk")
                    );
                    loadedItems.add(pricing);
                }

                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty array still counts as success: the list box is shown with no rows, and
            // emptyLayout stays hidden.
            if (response == "ok") {
                // Update UI if response is "ok"
                priceItems.clear();
                priceItems.addAll(loadedItems);
                priceListBox.setVisibility(View.VISIBLE);
                context = FormBeliSaldoEtoll.this;
                session = SessionState.getInstance(context);
                // This writes the activity's animationType, so every adapter built here gets 2
                // rather than the initial 4.
                animationType = ViewAnimator.FADE_IN;
                // Every successful load builds a new adapter over the shared list and sets a new
                // LinearLayoutManager, instead of updating the old adapter.
                productAdapter = new NominalAdapter(context,session, priceItems, animationType);
                recyclerView.setAdapter(productAdapter);
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(FormBeliSaldoEtoll.this.getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                FormBeliSaldoEtoll.this.orderLayout.setVisibility(View.VISIBLE);
                dottedProgressBar.setVisibility(View.GONE);
                dottedProgressBar.stopProgress();
                priceBox.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

            } else {
                // Reached on a parse failure: the shared list is emptied, the list box and urutan3
                // are hidden, and emptyLayout is shown in their place.
                loadingLayout2.setVisibility(View.VISIBLE);
                priceItems.clear();
                dottedProgressBar.stopProgress();
                priceBox.setVisibility(View.GONE);
                priceListBox.setVisibility(View.GONE);
                FormBeliSaldoEtoll.this.orderLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list and hides the list box, so no earlier rows show while
            // loading. The dotted bar keeps running until either branch of onPostExecute stops it.
            priceItems.clear();
            loadingLayout2.setVisibility(View.VISIBLE);
            priceBox.setVisibility(View.VISIBLE);
            dottedProgressBar.setVisibility(View.VISIBLE);
            dottedProgressBar.startProgress();
            priceListBox.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
