/*
 * Runs a top-up purchase screen. On creation it stores the product type in the shared session
 * state and starts a product-load task, which fetches the product list, fills the spinner, selects
 * the first product and then starts a price-load task that fills the recycler with price rows.
 * Choosing another spinner entry reloads prices for that product. Tapping a price row copies its
 * values into the session and opens checkout when the row's status markup reports a normal
 * product. The destination number comes from typing, a picked contact, the favourites screen, the
 * scanner or an incoming NOMOR extra. Both tasks fill the activity's own lists, so spinner and row
 * positions index exactly what the tasks loaded.
 */
package calrilor.com.app.newppob;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter2.Nominal;
import calrilor.com.app.adapter2.NominalAdapter;
import calrilor.com.app.adapter2.Payment;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliLinkAz extends AppCompatActivity {
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    private Context appContext;
    private CardView productCard, filterCard;
    private RecyclerView productRecycler;
    private MyTextView infoHeader;
    private SessionState sessionManager;
    private MaterialSpinner productSpinner;
    private View backdrop;
    private View contactLayout, favoriteLayout, scannerLayout;
    private MaterialEditText phoneNumberInput;
    private RelativeLayout priceBox, loadingLayout2;
    private LinearLayout loadingLayout;
    private LinearLayout productListLayout, priceListLayout, emptyLayout;
    private ProgressBar progressBar, secondProgressBar;
    private DottedProgressBar loadingIndicator;
    private NumberFormat currencyFormat;
    private NominalAdapter adapter;
    /**
     * Price rows shown by the recycler. Every PriceLoadTask started here receives this same list,
     * and the row tap handler indexes it by adapter position, so its order must match what the
     * adapter displays.
     */
    private List<Payment> productList = new ArrayList<>();
    /**
     * Products offered in the spinner, filled by ProductLoadTask in the same order as
     * productNames, so a spinner position selects the matching entry here.
     */
    final List<Nominal> productTypes = new ArrayList<>();
    /**
     * Spinner labels, one per entry of productTypes, built uppercased with hyphens turned into
     * spaces.
     */
    final List<String> productNames = new ArrayList<>();
    /**
     * Animation style handed to each new NominalAdapter; PriceLoadTask switches it to fade-in
     * before building the adapter.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    /**
     * True while the picker menu is open. Only toggleFabMenu flips it, so every open and close
     * must go through that method to keep the icon rotation and the layouts in step.
     */
    private boolean fabMenuOpen = false;

    /**
     * Flips the menu state, rotates the button icon to match, and slides the three picker layouts
     * in or out. The backdrop is shown while the menu is open and hidden when it closes.
     */
    private void toggleFabMenu(View v) {
        fabMenuOpen = !fabMenuOpen;
        ViewAnimations.rotateIcon(v, fabMenuOpen);

        if (fabMenuOpen) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            ViewAnimations.slideIn(scannerLayout);
            backdrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            ViewAnimations.slideOut(scannerLayout);
            backdrop.setVisibility(View.GONE);
        }
    }

    /**
     * Restricts the picker to phone-number entries, so the returned URI is a phone row carrying
     * both NUMBER and DISPLAY_NAME, which onActivityResult reads.
     */
    private void pickContact() {
        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        in.setType(Phone.CONTENT_TYPE);
        startActivityForResult(in, REQUEST_CODE_PICK_CONTACTS);
    }

    /**
     * Opens the favourites screen; its chosen number is read back as the NOMOR extra in
     * onActivityResult.
     */
    private void openFavorites() {
        Intent in = new Intent(appContext, NomorFavorit.class);
        startActivityForResult(in, 99);
    }

    /**
     * Opens the scanner; onActivityResult reads the result from ScanResultStore rather than from
     * the returned intent.
     */
    private void openScanner() {
        Intent in = new Intent(appContext, ScanActivity.class);
        startActivityForResult(in, 101);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to the main screen with CLEAR_TOP and the issplash extra set; returning true
        // marks the up navigation as handled.
        startActivity(new Intent(appContext, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true)
        );
        return true;
    }

    /**
     * Loads the prices for the product id currently in the session and swaps the loading, list and
     * empty views around the request. As an inner class it also reaches the activity's
     * priceListLayout, productListLayout and animationType, which the constructor does not
     * receive.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private String tag = "CekNominal";
        private Context appContext;
        private RecyclerView recyclerView;
        private CardView productCard;
        private RelativeLayout priceBox, loadingLayout2;
        private LinearLayout loadingLayout, emptyLayout;
        private ProgressBar progressBar, secondProgressBar;
        private DottedProgressBar loadingIndicator;
        /**
         * Caller's list, which the adapter built in onPostExecute reads. It is changed only in
         * onPreExecute and onPostExecute, which run on the main thread.
         */
        List<Payment> products = new ArrayList<>();
        /**
         * Staging list filled on the background thread and copied into products only after the
         * whole response has parsed.
         */
        private final List<Payment> loaded = new ArrayList<>();
        private NumberFormat currencyFormat;
        private SessionState sessionManager;
        /**
         * Holds the raw body until parsing finishes, then the literal ok; onPostExecute takes the
         * success path only for that literal.
         */
        private String response = "";
        private NominalAdapter adapter;

        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView productCard,
                             LinearLayout loadingLayout, RelativeLayout loadingLayout2,
                             RelativeLayout priceBox, LinearLayout emptyLayout,
                             ProgressBar progressBar, ProgressBar secondProgressBar,
                             DottedProgressBar loadingIndicator, List<Payment> products,
                             NominalAdapter adapter, NumberFormat currencyFormat) {
            this.appContext = context;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.loadingLayout2 = loadingLayout2;
            this.priceBox = priceBox;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.secondProgressBar = secondProgressBar;
            this.loadingIndicator = loadingIndicator;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Drops the previous product's prices before the new request starts.
            products.clear();
            priceBox.setVisibility(View.VISIBLE);
            loadingLayout2.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.startProgress();
            priceListLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the task's context with the enclosing activity and takes the session
            // singleton from it. The idProduk sent below is whatever ProductLoadTask or the
            // spinner listener stored just before starting this task.
            sessionManager = SessionState.getInstance(appContext = FormBeliLinkAz.this);

            // Endpoint is the stored VPN base URL plus the prepaid product path with get=price;
            // the credentials and keys come from saved login preferences.
            String url = SessionPrefs.getVpnUrl(appContext)
                    + appContext.getString(R.string.produk_prabayar_url)
                    + "?get=price";

            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("username", SessionPrefs.getLoginUsername(appContext));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(appContext));
            postDataParams.put("password", SessionPrefs.getLoginPassword(appContext));
            postDataParams.put("idProduk", String.valueOf(sessionManager.getProductId()));
            postDataParams.put("merchant", SessionPrefs.getMerchant(appContext));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(appContext));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(appContext));
            Log.d(tag, "" + postDataParams.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(url, postDataParams);
                // The body must be a JSON array. Anything else raises JSONException, which is
                // caught below and leaves response unequal to ok, so the empty view is shown.
                JSONArray productArray = new JSONArray(response);
                loaded.clear();
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject productObj = productArray.getJSONObject(i);
                    // Each element needs id, nominal_produk, keterangan_produk, harga_produk and
                    // icon_produk, otherwise getString throws and the whole load counts as failed.
                    // The id arrives as a string and is parsed to int, and nominal_produk fills
                    // two constructor slots.
                    Payment paymentItem = new Payment(
                            Integer.parseInt(productObj.getString("id")),
                            productObj.getString("nominal_produk"),
                            productObj.getString("keterangan_produk"),
                            productObj.getString("harga_produk"),
                            productObj.getString("nominal_produk"),
                            productObj.getString("icon_produk")
                    );
                    loaded.add(paymentItem);
                }
                // Reached only when every element parsed. An empty array also ends here, which
                // gives a visible but empty list rather than the empty view.
                response = "ok";
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (response == "ok") {
                products.clear();
                products.addAll(loaded);
                priceListLayout.setVisibility(View.VISIBLE);
                sessionManager = SessionState.getInstance(appContext = FormBeliLinkAz.this);
                animationType = ViewAnimator.FADE_IN;
                // A new adapter is built on every successful load, over the shared products list
                // and with the fade-in animation just set.
                NominalAdapter adapterView = adapter = new NominalAdapter(appContext, sessionManager, products, animationType);
                recyclerView.setAdapter(adapterView);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);

                productListLayout.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Failure path: the price box stays visible, but the loading indicator is replaced
                // by the empty view and both lists are hidden.
                priceBox.setVisibility(View.VISIBLE);
                products.clear();
                loadingIndicator.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                priceListLayout.setVisibility(View.GONE);
                productListLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the products for the type id stored in the session and fills the spinner. On success
     * it selects the first product and chains a PriceLoadTask for it.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private String tag = "CekProduk";
        private Context appContext;
        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView productCard;
        private RelativeLayout priceBox;
        private LinearLayout loadingLayout;
        private RelativeLayout loadingLayout2;
        private LinearLayout emptyLayout;
        private ProgressBar progressBar, secondProgressBar;
        private DottedProgressBar loadingIndicator;
        /**
         * These three lists are replaced by the activity's own lists in the constructor, so the
         * spinner listener in onCreate reads what this task fills.
         */
        List<Payment> products = new ArrayList<>();
        List<Nominal> productTypes = new ArrayList<>();
        List<String> productNames = new ArrayList<>();
        private SessionState sessionManager;
        private CardView filterCard;
        private MyTextView infoHeader;
        private String response = "";
        private NominalAdapter adapter;

        public ProductLoadTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView,
                               CardView productCard, LinearLayout loadingLayout,
                               RelativeLayout loadingLayout2, RelativeLayout priceBox,
                               LinearLayout emptyLayout, ProgressBar progressBar,
                               ProgressBar secondProgressBar, DottedProgressBar loadingIndicator,
                               List<Nominal> productTypes, List<String> productNames,
                               List<Payment> products, NominalAdapter adapter,
                               CardView filterCard, MyTextView infoHeader) {
            this.appContext = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.loadingLayout2 = loadingLayout2;
            this.priceBox = priceBox;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.secondProgressBar = secondProgressBar;
            this.loadingIndicator = loadingIndicator;
            this.products = products;
            this.adapter = adapter;
            this.productTypes = productTypes;
            this.productNames = productNames;
            this.filterCard = filterCard;
            this.infoHeader = infoHeader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared product lists and shows the loading layout; the spinner was hidden
            // in onCreate before this task started.
            productTypes.clear();
            productNames.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            sessionManager = SessionState.getInstance(appContext = FormBeliLinkAz.this);
            // Same endpoint as the price load, but with get=produk.
            String url = SessionPrefs.getVpnUrl(appContext)
                    + appContext.getString(R.string.produk_prabayar_url)
                    + "?get=produk";
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("username", SessionPrefs.getLoginUsername(appContext));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(appContext));
            postDataParams.put("password", SessionPrefs.getLoginPassword(appContext));
            // nomorTujuan comes from the session url, which the phone-number watcher in onCreate
            // writes. idJenisProduk comes from getProductTypeId, which onCreate sets to "14" before this
            // task runs.
            postDataParams.put("nomorTujuan", sessionManager.getDestinationNumber());
            postDataParams.put("idJenisProduk", sessionManager.getProductTypeId());
            postDataParams.put("merchant", SessionPrefs.getMerchant(appContext));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(appContext));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(appContext));
            Log.d(tag, "" + postDataParams.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(url, postDataParams);
                // Each element needs an integer id and a nama_produk string; a missing key throws
                // JSONException and the load is treated as not found.
                JSONArray productArray = new JSONArray(response);
                productTypes.clear();
                productNames.clear();
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject productObj = productArray.getJSONObject(i);
                    Nominal productItem = new Nominal(
                            productObj.getInt("id"),
                            productObj.getString("nama_produk")
                    );
                    productTypes.add(productItem);
                    // Label built from the same nama_produk, for example pulsa-link becomes PULSA
                    // LINK. It is added in the same iteration so labels and productTypes stay
                    // index-aligned.
                    productNames.add(
                            productObj.getString("nama_produk").toUpperCase().replace("-", " ")
                    );
                }
                response = "ok";
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Needs both a completed parse and at least one product; an empty array goes to the
            // not-found branch.
            if (response == "ok" && !productTypes.isEmpty()) {
                sessionManager = SessionState.getInstance(appContext = FormBeliLinkAz.this);
                // Stores the first product in the session before starting the chained
                // PriceLoadTask, because that task reads the product id in its background step.
                Nominal nominal = productTypes.get(0);
                sessionManager.setProductName(nominal.getName());
                sessionManager.setProductId(nominal.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Chains the price load for the first product, passing the shared products list
                // with this task's adapter and currency format.
                new PriceLoadTask(appContext, recyclerView, productCard, loadingLayout,
                    loadingLayout2, priceBox, emptyLayout, progressBar, progressBar,
                    loadingIndicator, products, adapter, currencyFormat).execute();
            } else {
                // Shows a warning dialog saying the product was not found, then hides the product
                // list, the loading layout and the spinner.
                new MessageHelper(appContext).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                productListLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the answer to the contacts request made with code 11. The picker opens only when the
     * first result is granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }

    /**
     * Opens the picker directly when READ_CONTACTS is already granted or the device runs below
     * Android 6.0. Otherwise it requests the permission with code 11, first showing an explanation
     * dialog whose dismissal triggers the request when the system says a rationale should be
     * shown.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactsPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS);
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                // The cast holds because onCreate stores the activity itself in appContext.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) appContext, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    builder.show();
                    return;
                }
                ActivityCompat.requestPermissions((Activity) appContext, new String[] {Manifest.permission.READ_CONTACTS}, 11);
                return;
            }
        }
        pickContact();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The switch reads resultCode, so the case values below are compared with the result code
        // each launched screen sends back.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Both cursors query the same returned phone URI: one projects only the number,
                // the other loads every column so the display name can be read. Each cursor is
                // moved to its first row before reading.
                Uri contactData = data.getData();
                Uri contactUri = data.getData();
                Cursor phones = getContentResolver().query(contactData, new String[]{Phone.NUMBER},
                        null, null, null);
                Cursor name = getContentResolver().query(contactUri, null, null, null, null);
                phones.moveToFirst();
                name.moveToFirst();
                String cNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                String cName = name.getString(name.getColumnIndex(Phone.DISPLAY_NAME));
                phones.close();
                name.close();
                // Normalize to the local format starting with 0
                String number = cNumber.replace("+", "").replace(" ", "").replace("-", "");
                if (number.startsWith("62")) {
                    String hasil = "0" + number.substring(2);
                    number = hasil;
                }
                if (number.startsWith("8")) {
                    number = "0" + number;
                }
                // The field ends up holding the normalized number: it is set, then cleared, then
                // the number is appended if it is not empty. The text watcher from onCreate sees
                // each of these edits.
                phoneNumberInput.setText(number);
                phoneNumberInput.setText("");
                MessageHelper message = new MessageHelper(appContext);
                // The picked contact's display name is shown as a toast.
                message.showToast(cName);
                if (!TextUtils.isEmpty(number)) {
                    phoneNumberInput.append(number);
                }
                break;
            case 99:
            case 100:
                // Expects a NOMOR string extra in the returned intent and puts it into the number
                // field.
                String nomor = data.getStringExtra("NOMOR");
                phoneNumberInput.setText(nomor);
                break;
            case 101:
                // Takes the last entry of the stored result_list, so the scanner must have saved
                // at least one result.
                ArrayList<String> nomorScan = ScanResultStore.getInstance(this.appContext).getList("result_list");
                String lastScan = nomorScan.get(nomorScan.size() - 1);
                phoneNumberInput.setText(lastScan);
                break;
        }
    }

    /**
     * Binds the views and listeners, prefills the number from a NOMOR extra, then writes the
     * session values the tasks read and starts the product load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_link_az);
        appContext = this;
        sessionManager = SessionState.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup Link Az");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        productSpinner = findViewById(R.id.spinner);
        productCard = findViewById(R.id.card_product);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout2 = findViewById(R.id.layout_loading2);
        productRecycler = findViewById(R.id.recycler_view);
        priceBox = findViewById(R.id.boxPrice);
        emptyLayout = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        loadingIndicator = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        filterCard = findViewById(R.id.view2);
        productListLayout = findViewById(R.id.urutan3);
        priceListLayout = findViewById(R.id.boxListPrice);
        phoneNumberInput = findViewById(R.id.txt_phone_number);
        // Each debounced callback overwrites the session's destination number with the field's
        // full text.
        phoneNumberInput.addTextChangedListener(new DebouncedTextWatcher(1200) {

            @Override
            public void onDebouncedTextChanged(Editable editable) {
                sessionManager.setDestinationNumber(editable.toString());
            }
        });
        // Shows the keyboard only when some view already has focus.
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View vwID = getCurrentFocus();
        if (vwID != null) {
            keyboard.showSoftInput(vwID, 0);
        }
        backdrop = findViewById(R.id.back_drop);
        FloatingActionButton contactButton = findViewById(R.id.contact);
        FloatingActionButton favoriteButton = findViewById(R.id.favorite);
        FloatingActionButton scannerButton = findViewById(R.id.scanner);
        ImageView fabButton = findViewById(R.id.fab_add);
        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);
        scannerLayout = findViewById(R.id.lyt_scanner);
        // The pickers start hidden to match fabMenuOpen being false, so the first tap on the menu
        // button opens them.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        ViewAnimations.hideInstantly(scannerLayout);
        backdrop.setVisibility(View.GONE);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View vwID = getCurrentFocus();
                if (vwID != null) {
                    keyboard.hideSoftInputFromWindow(vwID.getWindowToken(), 0);
                }
            }
        });
        // Tapping the backdrop flips the menu state through the same toggle as the menu button and
        // hides the keyboard.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(fabButton);
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View vwID = getCurrentFocus();
                if (vwID != null) {
                    keyboard.hideSoftInputFromWindow(vwID.getWindowToken(), 0);
                }
            }
        });
        // Each picker button launches its screen and then calls toggleFabMenu to flip the menu
        // state.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
                toggleFabMenu(fabButton);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
                toggleFabMenu(fabButton);
            }
        });
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                toggleFabMenu(fabButton);
            }
        });
        // A number passed in the NOMOR extra prefills the field, which also sends it through the
        // text watcher.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneNumberInput.setText(nomor);
        }
        // Indonesian-locale currency format handed to every price load started from the spinner.
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        productSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String selectedProduct) {
                // The spinner position indexes productTypes, which lines up with productNames. The
                // chosen product is stored in the session, then its prices are reloaded into the
                // shared productList.
                Nominal selectedType = productTypes.get(position);
                sessionManager.setProductName(selectedType.getName());
                sessionManager.setProductId(selectedType.getId());
                PriceLoadTask priceTask = new PriceLoadTask(appContext, productRecycler,
                        productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout,
                        progressBar, progressBar, loadingIndicator, productList, adapter, nf
                );
                priceTask.execute();
            }
        });
        productRecycler.addOnItemTouchListener(new RecyclerItemClickListener(appContext, productRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tap needs a non-empty number. It copies the row's id, title and status
                // into the session as price id, nominal and price.
                if (!phoneNumberInput.getText().toString().isEmpty()) {
                    Payment selectedProduct = productList.get(position);
                    sessionManager.setPriceId(selectedProduct.getId());
                    sessionManager.setNominal(selectedProduct.getTitle());
                    sessionManager.setProductPrice(selectedProduct.getStatus());
                    String productStatus = selectedProduct.getSubtitle();
                    // Checkout opens only when the subtitle equals this exact green Produk normal
                    // markup; any other status only shows a toast.
                    if (productStatus.equals("<font color=#009900>Produk normal</font>")) {
                        Intent checkoutIntent = new Intent(appContext, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true);
                        startActivity(checkoutIntent);
                    } else {
                        MessageHelper message = new MessageHelper(appContext);
                        message.showToast("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    MessageHelper message = new MessageHelper(appContext);
                    message.showToast("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // "14" is the idJenisProduk that ProductLoadTask sends.
        sessionManager.setProductTypeId("14");
        // Sets the session's confirm flag to no before the product load starts.
        sessionManager.setConfirmFlag("no");
        ProductLoadTask productTask = new ProductLoadTask(appContext, productSpinner, productRecycler,
                productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout,
                progressBar, secondProgressBar, loadingIndicator, productTypes, productNames,
                productList, adapter, filterCard, infoHeader);
        // The spinner stays hidden until ProductLoadTask has items to show in it.
        productSpinner.setVisibility(View.GONE);
        productTask.execute();
    }
}
