/*
 * Runs a top-up purchase screen. The user enters or picks a destination number, chooses a product
 * and then a price. On creation, a product type id is stored in the session and ProductLoadTask
 * fetches the product list. That task fills the spinner, selects the first product and chains a
 * PriceLoadTask, which fetches that product's prices into a RecyclerView; changing the spinner
 * starts another price load. Both tasks write into lists owned by the activity, and the session
 * object carries the chosen number, product and price into the checkout screen. A floating menu
 * can fill the number from contacts, favorites or a scanner through onActivityResult.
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
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.IdNameItem;
import calrilor.com.app.adapter.NominalAdapter;
import calrilor.com.app.adapter.NominalItem;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliShopee extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on the returned
     * result code, so 99, 100 and 101 are matched only when the child activity itself returns one
     * of them as its result code.
     */
    private static final int RESULT_READ_CONTACT = 1;
    private static final int RESULT_FAVORITE = 99;
    private static final int RESULT_CALL_HISTORY = 100;
    private static final int RESULT_SCAN = 101;
    private static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * Shared with both tasks and the row click listener: PriceLoadTask clears it before loading
     * and refills it on success, and a tapped row position indexes straight into it.
     */
    private List<NominalItem> products = new ArrayList<>();
    /**
     * Parallel lists filled in one loop by ProductLoadTask: index i of productNames is the display
     * text for productItems[i], so a spinner position maps directly to a product id.
     */
    final List<IdNameItem> productItems = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private ProgressBar progressBar, progressBarExtra;
    private MyTextView infoHeader;
    private RelativeLayout boxPrice;
    private LinearLayout layoutSort, emptyLayout;
    private CardView productCard, productCard2;
    private LinearLayout boxListPrice;
    private DottedProgressBar dottedProgress;
    /**
     * Starts as RIGHT_LEFT; PriceLoadTask switches it to FADE_IN before building each new adapter.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    private MaterialSpinner spinner ;
    private NominalAdapter priceAdapter;
    private NumberFormat currencyFormat;
    private SessionState session;
    /**
     * True while the contact, favorite and scanner buttons are shown; every open or close goes
     * through toggleFabMenu so this flag and the views stay in step.
     */
    private boolean menuOpen = false;
    private View backDrop, lytContact, lytFavorite, lytScanner;
    private MaterialEditText phoneInput;

    private Context context;
    /**
     * Flips the flag first and then animates to match it, so calling this again always reverses
     * the last call; the backdrop is visible exactly while the menu is open, which lets a backdrop
     * tap close it.
     */
    private void toggleFabMenu(View fabBtn) {
        menuOpen = !menuOpen;
        ViewAnimations.rotateIcon(fabBtn, menuOpen);
        if (menuOpen) {
            ViewAnimations.slideIn(lytContact);
            ViewAnimations.slideIn(lytFavorite);
            ViewAnimations.slideIn(lytScanner);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(lytContact);
            ViewAnimations.slideOut(lytFavorite);
            ViewAnimations.slideOut(lytScanner);
            backDrop.setVisibility(View.GONE);
        }
    }

    private void pickContact() {
        // Starts the picker on contacts but narrows its type to phone entries, so the returned URI
        // points at a row that has a NUMBER column read in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, RESULT_READ_CONTACT);
    }

    private void openFavorites() {
        startActivityForResult(new Intent(context, NomorFavorit.class), RESULT_FAVORITE);
    }

    private void openScanner() {
        Intent mpIntent = new Intent(context, ScanActivity.class);
        startActivityForResult(mpIntent, RESULT_SCAN);
    }

    /**
     * Loads the price list for the product id stored in the session. It hides the list while
     * loading, parses the response off the main thread into a private list, and copies it into the
     * shared list only on the main thread after a full parse.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private CardView productCard;
        private String tag = "CekNominal";
        private LinearLayout loadingLayout, android_empty;
        private String result = "";
        private RecyclerView recyclerView;
        private ProgressBar progressBar, progressBar2;
        private DottedProgressBar progressDotProgressBar;
        List<NominalItem> products;
        /**
         * Background results go here first, so the shared list the adapter and click listener read
         * is only changed on the main thread.
         */
        private List<NominalItem> loaded = new ArrayList<>();
        private NominalAdapter adapter;
        private RelativeLayout boxPrice, loadingLayout2;
        private NumberFormat currencyFormat;
        private SessionState session;
        private SessionPrefs prefManager = SessionPrefs.getInstance();

        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView productCard, LinearLayout loadingLayout, RelativeLayout loadingLayout2, RelativeLayout boxPrice, LinearLayout android_empty, ProgressBar progressBar, ProgressBar progressBar2,
                             DottedProgressBar progressDotProgressBar, List<NominalItem> products, NominalAdapter adapter, NumberFormat currencyFormat) {
            this.products = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.loadingLayout2 = loadingLayout2;
            this.boxPrice = boxPrice;
            this.android_empty = android_empty;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.progressDotProgressBar = progressDotProgressBar;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list before the request, so a row tap during loading cannot reach
            // a price from the previous product.
            this.products.clear();
            boxPrice.setVisibility(View.VISIBLE);
            loadingLayout2.setVisibility(View.VISIBLE);
            android_empty.setVisibility(View.GONE);
            progressDotProgressBar.setVisibility(View.VISIBLE);
            progressDotProgressBar.startProgress();

            // boxListPrice and layoutSort are fields of the enclosing activity, not of this task.
            boxListPrice.setVisibility(View.GONE);
        }

        public Void doInBackground(Void... params) {
            // Replaces the context given to the constructor with the enclosing activity for all
            // later calls.
            this.context= FormBeliShopee.this;
            session = SessionState.getInstance(context);
            // The endpoint is the stored VPN base URL plus the product path resource, with
            // get=price choosing the price list.
            final String main_url = prefManager.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap map = new HashMap();
            map.put("username", prefManager.getLoginUsername(context));
            map.put("idagen", prefManager.getIdAgen(context));
            map.put("password", prefManager.getLoginPassword(context));
            // The product id comes from the session, set either by ProductLoadTask for the first
            // product or by the spinner listener for a chosen one.
            final String id = String.valueOf(session.getProductId());
            map.put("idProduk",id);
            map.put("merchant", prefManager.getMerchant(context));
            map.put("session_key", prefManager.getSessionKey(context));
            map.put("lisensikey", prefManager.getLisensiKey(context));
            // Logs only the parameter names, not their values.
            Log.d(tag, "" + map.keySet());
            try {
                HttpClient httpRequest = new HttpClient();
                result = httpRequest.sendRequest(main_url, map);
                // The response must be a JSON array of objects with id, nominal_produk,
                // keterangan_produk, harga_produk and icon_produk; a non-array body or a missing
                // key throws JSONException, so result keeps the raw response and the failure
                // branch runs later.
                JSONArray contacts = new JSONArray(result);
                loaded.clear();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    // id arrives as a string and is parsed to int; nominal_produk fills two
                    // constructor slots.
                    NominalItem item = new NominalItem(
                            Integer.parseInt(c.getString("id")),
                            c.getString("nominal_produk"),
                            c.getString("keterangan_produk"),
                            c.getString("harga_produk"),
                            c.getString("nominal_produk"),
                            c.getString("icon_produk"));
                    loaded.add(item);
                }
                // The marker is set only after every element has parsed, so a partly parsed
                // response is never shown.
                result = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs the marker from doInBackground; an empty array still counts as success
            // and shows an empty list instead of the empty layout.
            if (result == "ok") {
                boxListPrice.setVisibility(View.VISIBLE);
                this.context= FormBeliShopee.this;session = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                // Clear and refill the same list object rather than replacing it, because the
                // click listener in onCreate holds a reference to it.
                products.clear();
                products.addAll(loaded);
                // A new adapter is built on every successful load, so the adapter passed to the
                // constructor is not reused.
                adapter = new NominalAdapter(context,session, products, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(mLayoutManager);
                layoutSort.setVisibility(View.VISIBLE);
                progressDotProgressBar.setVisibility(View.GONE);
                progressDotProgressBar.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                android_empty.setVisibility(View.GONE);
            }else{
                boxPrice.setVisibility(View.VISIBLE);
                products.clear();
                progressDotProgressBar.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                boxListPrice.setVisibility(View.GONE);
                layoutSort.setVisibility(View.GONE);
                android_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the product names for the session's product type id and destination number into the
     * spinner, then selects the first product and chains a price load for it.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private MaterialSpinner spinner ;
        private CardView productCard;
        private String tag = "CekProduk";
        private LinearLayout loadingLayout, android_empty;
        private String result = "";
        private RecyclerView recyclerView;
        private ProgressBar progressBar, progressBar2;
        private RelativeLayout boxPrice, loadingLayout2;
        private MyTextView infoHeader;
        private DottedProgressBar progressDotProgressBar;
        List<NominalItem> products;
        List<IdNameItem> productItems;
        List<String> productNames;
        private NominalAdapter adapter;
        private CardView productCard2;
        private SessionState session;
        private SessionPrefs prefManager = SessionPrefs.getInstance();

        public ProductLoadTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView, CardView productCard, LinearLayout loadingLayout, RelativeLayout boxPrice, RelativeLayout loadingLayout2, LinearLayout android_empty, ProgressBar progressBar, ProgressBar progressBar2,
                               DottedProgressBar progressDotProgressBar, List<IdNameItem> productItems, List<String> productNames, List<NominalItem> products, NominalAdapter adapter, CardView productCard2, MyTextView infoHeader) {
            this.products = new ArrayList<>();
            this.productItems = new ArrayList<>();
            this.productNames = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.boxPrice = boxPrice;
            this.loadingLayout2 = loadingLayout2;
            this.android_empty = android_empty;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.progressDotProgressBar = progressDotProgressBar;
            this.products = products;
            this.adapter = adapter;
            this.productItems = productItems;
            this.productNames = productNames;
            this.productCard2 = productCard2;
            this.infoHeader = infoHeader;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared lists on the main thread before the request; doInBackground
            // clears them again just before filling.
            this.productItems.clear();
            this.productNames.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }

        public Void doInBackground(Void... params) {
            this.context= FormBeliShopee.this;
            session = SessionState.getInstance(context);
            // Same endpoint as the price load, but get=produk asks for the product list.
            final String main_url = prefManager.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap map = new HashMap();
            map.put("username", prefManager.getLoginUsername(context));
            map.put("idagen", prefManager.getIdAgen(context));
            map.put("password", prefManager.getLoginPassword(context));
            // Both values are read from the session at request time: the type id is set in
            // onCreate before this task runs, and the number comes from the intent extra or the
            // text watcher.
            map.put("nomorTujuan", session.getDestinationNumber());
            map.put("idJenisProduk", session.getProductTypeId());
            map.put("merchant", prefManager.getMerchant(context));
            map.put("session_key", prefManager.getSessionKey(context));
            map.put("lisensikey", prefManager.getLisensiKey(context));
            Log.d(tag, "" + map.keySet());
            try {
                HttpClient httpRequest = new HttpClient();
                result = httpRequest.sendRequest(main_url, map);
                JSONArray contacts = new JSONArray(result);
                productItems.clear();
                productNames.clear();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    // The item keeps the raw name for the session, while the spinner gets a
                    // display form, e.g. "abc-10" becomes "ABC 10".
                    IdNameItem item = new IdNameItem(c.getInt("id"), c.getString("nama_produk"));
                    productItems.add(item);
                    productNames.add(c.getString("nama_produk").toUpperCase().replace("-"," "));
                }
                result = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Needs both a full parse and at least one product; an empty array goes to the warning
            // branch.
            if (result == "ok" && !productItems.isEmpty()) {
                this.context= FormBeliShopee.this;session = SessionState.getInstance(context);
                // The first product is written to the session so the chained price load has a
                // product id before the user touches the spinner.
                final IdNameItem item = productItems.get(0);
                session.setProductName(item.getName());
                session.setProductId(item.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // currencyFormat here is the activity's field, since this task has none; onCreate
                // sets it before this task is started.
                new PriceLoadTask(context, recyclerView, productCard, loadingLayout, boxPrice, loadingLayout2, android_empty, progressBar, progressBar, progressDotProgressBar, products, adapter, currencyFormat).execute();
            }else{
                // Shows a warning dialog that no product was found, and hides the spinner and
                // loaders so no stale choice is left selectable.
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                layoutSort.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
    }
    /**
     * On API 23 and above the contact picker opens only once READ_CONTACTS is granted. A rationale
     * dialog asks again when dismissed, otherwise the permission is requested directly, and the
     * grant callback opens the picker. Older versions open it at once.
     */
    public void requestContactPermission() {
        int permissionCheck = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]
                                    {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CODE);
                        }
                    });
                    builder.show();
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // RESULT_OK is the contact picker's success code; the number and the display name are read
        // with two queries on the same returned URI.
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor phone = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            Cursor nama = getContentResolver().query(contactData, null,
                    null, null, null);
            // Both cursors are assumed to hold at least one row for the picked contact.
            phone.moveToFirst();
            nama.moveToFirst();
            String contactNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String contactName = nama.getString(nama.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            phone.close();
            nama.close();

            // normalize the number to the local 0-prefixed format
            String temp_number = contactNumber.replace("+", "");
            String temp_number2 = temp_number.replace(" ", "");
            String formatedNumber = temp_number2.replace("-", "");
            // Turns an international number into the local form, e.g. "+62 812-3456" loses +,
            // spaces and dashes to give "628123456", and the 62 prefix becomes 0, giving
            // "08123456".
            String kodeNegara = formatedNumber.length() >= 2 ? formatedNumber.substring(0, 2) : formatedNumber;
            if (kodeNegara.equals("62")) {
                String nomorformat = formatedNumber.substring(2);
                formatedNumber = "0" + nomorformat;
            }
            // A number already stripped of its country code, e.g. "8123456", gets a leading 0; a
            // number starting with 0 is left as is.
            String kodeNegara2 = formatedNumber.length() >= 1 ? formatedNumber.substring(0, 1) : formatedNumber;
            if (kodeNegara2.equals("8")) {
                formatedNumber = "0" + formatedNumber;
            }
            // The field is set, cleared and then appended to, so it ends up holding only the
            // normalized number.
            phoneInput.setText(formatedNumber);

            phoneInput.setText("");

            MessageHelper message = new MessageHelper(context);
            // Shows the picked contact's name as a toast.
            message.showToast(contactName);

            if (!TextUtils.isEmpty(formatedNumber))
                phoneInput.append(formatedNumber);

        }else if (resultCode == RESULT_SCAN){
            // The newest scan is the last entry in the stored result list.
            ArrayList<String> lscan = ScanResultStore.getInstance(context).getList("result_list");
            String nomor = lscan.get(( lscan.size() -1));
            phoneInput.setText(nomor);
        }else if (resultCode == RESULT_CALL_HISTORY || resultCode == RESULT_FAVORITE) {
            // Favorites and call history return the number in the NOMOR extra.
            String nomor = data.getStringExtra("NOMOR");
            phoneInput.setText(nomor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_shopee);

        // context must be set before the session lookup and before any task or listener that uses
        // it.
        context = this;
        session = SessionState.getInstance(context);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup Shopee");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);

        spinner = findViewById(R.id.spinner); // materialise spinner
        productCard = findViewById(R.id.card_product);
        loadingLayout = findViewById(R.id.layout_loading); // layout
        loadingLayout2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view); // recyclerview
        boxPrice = findViewById(R.id.boxPrice);
        emptyLayout = findViewById(R.id.android_empty); // layout
        progressBar = findViewById(R.id.progressBar2);
        dottedProgress = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        productCard2 = findViewById(R.id.view2);
        layoutSort = findViewById(R.id.urutan3);
        boxListPrice = findViewById(R.id.boxListPrice);

        phoneInput = findViewById(R.id.txt_phone_number);
        // The session's destination number is updated only from this callback, not read from the
        // field when a request is built.
        phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton fabContact = findViewById(R.id.contact);
        FloatingActionButton fabFavorite = findViewById(R.id.favorite);
        FloatingActionButton fabScanner = findViewById(R.id.scanner);
        ImageView fabAdd = findViewById(R.id.fab_add);

        lytContact = findViewById(R.id.lyt_contact);
        lytFavorite = findViewById(R.id.lyt_favorite);
        lytScanner = findViewById(R.id.lyt_scanner);
        // The three menu rows start hidden so that the first toggle, with menuOpen false, slides
        // them in.
        ViewAnimations.hideInstantly(lytContact);
        ViewAnimations.hideInstantly(lytFavorite);
        ViewAnimations.hideInstantly(lytScanner);
        backDrop.setVisibility(View.GONE);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
                InputMethodManager ims = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View vs = FormBeliShopee.this.getCurrentFocus();
                if (vs != null) {
                    ims.hideSoftInputFromWindow(vs.getWindowToken(), 0);
                }
            }
        });
        // The backdrop is only visible while the menu is open, so a tap on it always closes the
        // menu.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fabAdd);
                InputMethodManager ims = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View vs = FormBeliShopee.this.getCurrentFocus();
                if (vs != null) {
                    ims.hideSoftInputFromWindow(vs.getWindowToken(), 0);
                }
            }
        });
        // Each menu action starts its screen and then closes the menu through the same toggle,
        // keeping menuOpen in step.
        fabContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
                toggleFabMenu(fabAdd);
            }
        });
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorites();
                toggleFabMenu(fabAdd);
            }
        });
        fabScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleFabMenu(fabAdd);
            }
        });
        // A number passed in the NOMOR extra goes straight into the session, because the product
        // request built just below reads it from there.
        Bundle namaKu = getIntent().getExtras();
        if (namaKu != null) {
            String nomor = namaKu.getString("NOMOR");
            phoneInput.setText(nomor);
            session.setDestinationNumber(phoneInput.getText().toString());
        }

        // Indonesian locale, so prices are formatted as rupiah.
        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));


        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Spinner positions match productItems indices because both lists are filled in
                // the same loop.
                IdNameItem prdk = productItems.get(position);
                session.setProductName(prdk.getName());
                session.setProductId(prdk.getId());
                // Every selection starts a new price load for the chosen product id, which the
                // task reads from the session.
                new PriceLoadTask(context, recyclerView, productCard, loadingLayout, loadingLayout2, boxPrice, emptyLayout, progressBar, progressBar,dottedProgress, products, priceAdapter, currencyFormat).execute();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // A price can be chosen only after a destination number is entered.
                String nomor = phoneInput.getText().toString();
                if (!nomor.isEmpty()) {
                    // The position indexes the shared list that PriceLoadTask filled for the
                    // adapter, so rows and items line up.
                    final NominalItem item = products.get(position);
                    session.setPriceId(item.getId());
                    session.setNominal(item.getTitle());
                    session.setProductPrice(item.getPrice());
                    // Only rows whose description equals this exact marker string go to checkout;
                    // any other description shows a toast that the product is having problems.
                    if (item.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        Intent namaKu = new Intent(context, Checkout.class);
                        // Checkout reads the price id, nominal and price just written to the
                        // session.
                        startActivity(namaKu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                    }else{
                        MessageHelper fd = new MessageHelper(context);
                        fd.showToast("Maaf produk ini sedang gangguan!");
                    }
                }else{
                    MessageHelper fd = new MessageHelper(context);
                    fd.showToast("Isi nomor HP Pelanggan");
                }
            }
            @Override public void onItemLongClick(View view, int position) {

            }
        }));

        // The product type id must be stored before ProductLoadTask runs, since its request reads
        // it from the session; the confirm flag is reset to "no" for this new purchase.
        session.setProductTypeId("11");
        session.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);
        new ProductLoadTask(context, spinner, recyclerView, productCard, loadingLayout, loadingLayout2, boxPrice, emptyLayout, progressBar, progressBarExtra, dottedProgress, productItems, productNames, products, priceAdapter, productCard2, infoHeader).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back to the main screen with CLEAR_TOP and the issplash flag; returning true
        // marks the event as handled.
        Intent namaKu = new Intent(FormBeliShopee.this, MainActivity.class);
        startActivity(namaKu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Opens the picker only when the first result is a grant; a denial or an empty
                // result (a cancelled request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            break;
        }
    }
}
