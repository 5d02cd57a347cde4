/*
 * Runs a top-up purchase screen where the user sets a destination phone number, picks a product
 * from a spinner, and taps a price row to go on to Checkout. Two AsyncTasks chain the data.
 * ProductLoader posts the session fields and product type to the prepaid URL with get=produk and
 * fills the spinner, then starts PriceLoader, which posts the chosen product id with get=price and
 * fills the price list. State passes between the steps through SessionState prefs (destination
 * number, product type, product id and name, and the chosen price) and through lists the loaders
 * share by reference with the activity. A floating menu offers three number sources (contacts,
 * NomorFavorit and a scanner), and their results come back through onActivityResult.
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
import android.widget.ImageButton;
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
import calrilor.com.app.adapter2.NominalAdapter;
import calrilor.com.app.adapter2.Nominal;
import calrilor.com.app.adapter2.Payment;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliDana extends AppCompatActivity {
    private DottedProgressBar rotateLoader;
    private Context context;
    private View contactLayout;
    private View favoriteLayout;
    private View scannerLayout;
    private RecyclerView productList;
    private NominalAdapter productAdapter;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private LinearLayout emptyLayout;
    private RelativeLayout priceBox;
    private CardView infoCard;
    private CardView productCard;
    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private MyTextView infoHeader;
    private LinearLayout urutanLayout;
    private LinearLayout listPriceBox;
    private MaterialSpinner productSpinner;
    private SessionState prefs;
    private View backDrop;
    private MaterialEditText phoneNumber;
    private NumberFormat currencyFormat;
    /**
     * Price rows for the current product. PriceLoader clears and refills this same list object,
     * and the row click listener indexes it by adapter position, so it has to match what the
     * RecyclerView shows.
     */
    private List<Payment> productItems = new ArrayList<>();
    /**
     * Spinner choices, filled by ProductLoader in the same order as productNames, so one spinner
     * position indexes both lists.
     */
    final List<Nominal> productOptions = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    /**
     * Handed to each new NominalAdapter. It starts as RIGHT_LEFT, and PriceLoader sets it to
     * FADE_IN on a successful load before building the adapter, so it stays FADE_IN afterwards.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;

    /**
     * Tracks whether the three number-source layouts are showing. onCreate hides them instantly so
     * that the false start value matches the views.
     */
    private boolean fabMenuOpen = false;

    /**
     * Flips the menu state and moves the icon and all three source layouts together, showing the
     * backdrop while open. Every open or close path in this class goes through here, so the flag
     * and the views stay in step.
     */
    private void toggleFabMenu(View v) {
        fabMenuOpen = !fabMenuOpen;
        ViewAnimations.rotateIcon(v, fabMenuOpen);
        if (fabMenuOpen) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            ViewAnimations.slideIn(scannerLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            ViewAnimations.slideOut(scannerLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Restricts the picker to the Phone content type, so the returned URI is a phone row whose
     * NUMBER column onActivityResult can read. Uses request code 1.
     */
    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 1);
    }

    /**
     * onActivityResult reads a NOMOR extra from the returned intent when the result code is 99 or
     * 100.
     */
    private void pickFavorite() {
        startActivityForResult(new Intent(context, NomorFavorit.class), 99);
    }

    /**
     * The scan text is not taken from the result intent. onActivityResult reads the last entry of
     * result_list in ScanResultStore when the result code is 101.
     */
    private void openScanner() {
        startActivityForResult(new Intent(context, ScanActivity.class), 101);
    }

    /**
     * Restarts MainActivity with CLEAR_TOP and no animation and passes issplash=true, rather than
     * just finishing like the toolbar's navigation click does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(this.context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }

    /**
     * On API levels below M there is no runtime check, so the picker opens at once. From M on, the
     * picker opens only when READ_CONTACTS is already granted; otherwise a request with code 11 is
     * made, and onRequestPermissionsResult opens the picker once it is granted.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // When the system asks for a rationale, a dialog is shown first, and the
                // permission request is made only when that dialog is dismissed.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Branches on resultCode, not requestCode. RESULT_OK is treated as a contact pick, 99 or 100
     * as a favourite carrying NOMOR, and 101 as a scan. Each branch writes into phoneNumber, and
     * that text reaches prefs through the watcher set up in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();

            // Makes two queries on the same picked URI: one projected to the phone NUMBER column,
            // and one with all columns so that DISPLAY_NAME can be read for the toast.
            Cursor c = getContentResolver().query(contactData,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            Cursor name = getContentResolver().query(contactData, null, null, null, null);

            c.moveToFirst();
            name.moveToFirst();

            String _num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String contname = name.getString(name.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            c.close();
            name.close();
            // Normalize to the local format starting with 0
            String fixnum = _num.replace("+", "").replace(" ", "").replace("-", "");
            // Traced example: "+62 812-3456" becomes "628123456" once the plus, spaces and dashes
            // are removed. The 62 prefix is then swapped for 0, giving "08123456", and the next
            // check does not fire because the number now starts with 0.
            if (fixnum.startsWith("62")) {
                fixnum = "0" + fixnum.substring(2);
            }
            // Only a number without a 0 or 62 prefix that starts with 8 gets a 0 in front. For
            // example "81234" becomes "081234", while "081234" is left alone.
            if (fixnum.startsWith("8")) {
                fixnum = "0" + fixnum;
            }

            // The field ends up holding fixnum either way: it is set, then cleared, then appended
            // to only when fixnum is non-empty, so an empty number leaves the field blank.
            phoneNumber.setText(fixnum);
            phoneNumber.setText("");
            new MessageHelper(context).showToast(contname);
            if (!TextUtils.isEmpty(fixnum)) {
                phoneNumber.append(fixnum);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            phoneNumber.setText(data.getStringExtra("NOMOR"));
        } else if (resultCode == 101) {
            ScanResultStore store = ScanResultStore.getInstance(context);
            ArrayList<String> list = store.getList("result_list");
            // Takes the most recent entry, so the stored list must hold at least one scan whenever
            // this branch runs.
            String lastResult = list.get(list.size() - 1);
            phoneNumber.setText(lastResult);
        }
    }

    /**
     * Wires the views, the number field and the floating menu, then seeds prefs and starts
     * ProductLoader as the last step, so every view and listener that the loaders touch already
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_dana);
        this.context = this;
        this.prefs = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle( "Topup Dana" );
        toolbar.setNavigationIcon( R.drawable.ic_back_toolbar );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.productSpinner = findViewById(R.id.spinner);
        this.productCard = findViewById(R.id.card_product);
        this.loadingLayout = findViewById(R.id.layout_loading);
        this.loadingLayout2 = findViewById(R.id.layout_loading2);
        this.productList = findViewById(R.id.recycler_view);
        this.priceBox = findViewById(R.id.boxPrice);
        this.emptyLayout = findViewById(R.id.android_empty);
        this.progressBar2 = findViewById(R.id.progressBar2);
        this.rotateLoader = findViewById(R.id.rotateloading);
        this.infoHeader = findViewById(R.id.txt_info_header);
        infoCard = findViewById(R.id.view2);
        this.urutanLayout = findViewById(R.id.urutan3);

        listPriceBox = findViewById(R.id.boxListPrice);
        phoneNumber = findViewById(R.id.txt_phone_number);
        // The watcher is built with 1200 and, through onDebouncedTextChanged, stores the field
        // text as the destination number in prefs, which ProductLoader then sends as nomorTujuan.
        phoneNumber.addTextChangedListener(new DebouncedTextWatcher(1200) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                prefs.setDestinationNumber(editable.toString());
            }
        });
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        //============= FAB =============
        backDrop = findViewById(R.id.back_drop);
        ImageButton btnContact = findViewById(R.id.contact);
        ImageButton btnFavorite = findViewById(R.id.favorite);
        ImageButton btnScanner = findViewById(R.id.scanner);
        ImageView fabAdd = findViewById(R.id.fab_add);
        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);
        // The three layouts and the backdrop start in the closed state that fabMenuOpen=false
        // assumes, and toggleFabMenu flips them together from here.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        ViewAnimations.hideInstantly(scannerLayout = findViewById(R.id.lyt_scanner));
        backDrop.setVisibility(View.GONE);

        // Toggles the menu and also hides the soft keyboard if a view holds focus, so the menu is
        // not covered.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = FormBeliDana.this.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // Tapping the backdrop closes the menu. It toggles with fabAdd so the icon rotates back,
        // and it drops the keyboard the same way the FAB does.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fabAdd);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view2 = FormBeliDana.this.getCurrentFocus();
                if (view2 != null) {
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
            }
        });
        // Each source button starts its picker or screen and then toggles the menu closed. The
        // chosen number arrives later in onActivityResult.
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
                toggleFabMenu(fabAdd);
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFavorite();
                toggleFabMenu(fabAdd);
            }
        });
        btnScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleFabMenu(fabAdd);
            }
        });
        //============= FAB =============

        Bundle extras = getIntent().getExtras();
        // A number passed in the NOMOR extra pre-fills the field. setText fires the text watcher,
        // so this number also goes through onDebouncedTextChanged toward prefs.
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneNumber.setText(nomor);
        }

        // Indonesian-locale currency format handed to the PriceLoader runs that the spinner
        // starts.
        final NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        productSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The position indexes productOptions, which ProductLoader filled in the same
                // order as the names it gave the spinner.
                Nominal currentNominal = productOptions.get(position);
                prefs.setProductName(currentNominal.getName());
                // PriceLoader reads this value back through prefs.getProductId() and sends it
                // as idProduk, so it has to be written before the loader below starts.
                prefs.setProductId(currentNominal.getId());
                // Each selection starts a new PriceLoader. It clears productItems while loading
                // and builds a new adapter when the load succeeds.
                new PriceLoader(context, productList, productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout, progressBar2, progressBar2, rotateLoader, productItems, productAdapter, format).execute();
            }
        });
        productList.addOnItemTouchListener(new RecyclerItemClickListener(this, productList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                boolean status;
                String pesan;
                // A row tap does something only when the number field is non-empty. It then copies
                // the row's id, title and status into prefs as the price id, nominal and product
                // price.
                if (!phoneNumber.getText().toString().isEmpty()) {
                    Payment product = productItems.get(position);
                    prefs.setPriceId(product.getId());
                    prefs.setNominal(product.getTitle());
                    prefs.setProductPrice(product.getStatus());
                    // Only a row whose subtitle equals this exact HTML string opens Checkout. Any
                    // other subtitle leads to the pesan toast instead.
                    if (product.getSubtitle().equals("<font color=#009900>Produk normal</font>")) {
                        // The price id, nominal and price are written to prefs before this point;
                        // the intent itself carries only checkout=true.
                        FormBeliDana.this.startActivity(new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                        return;
                    } else {
                        status = false;
                        pesan = "Maaf produk ini sedang gangguan!";
                    }
                } else {
                    status = false;
                    pesan = "Isi nomor HP Pelanggan";
                }
                // status is false on every path that reaches this line, because the Checkout path
                // returns before it.
                if ( !status ) new MessageHelper(context).showToast(pesan);
            }

            @Override
            public void onItemLongClick(View view, int position) { }
        })
        );
        // ProductLoader sends getProductTypeId() as idJenisProduk, so this value has to be in prefs before
        // the loader at the end of onCreate is started.
        prefs.setProductTypeId("13");
        // Resets the confirm flag to "no" each time this screen is created.
        prefs.setConfirmFlag("no");
        // The spinner stays hidden until ProductLoader has names to put in it and makes it
        // visible.
        productSpinner.setVisibility(View.GONE);
        new ProductLoader(context, productSpinner, productList, productCard, loadingLayout, loadingLayout2, priceBox, emptyLayout, progressBar2, progressBar, rotateLoader, productOptions, productNames, productItems, productAdapter, infoCard, infoHeader).execute();
    }

    /**
     * Only request code 11 is handled. A grant opens the contact picker, while a denial or an
     * empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
            }
        }
    }

    /**
     * Fetches the product list for the product type stored in prefs. On success it stores the
     * first product as the current choice and starts PriceLoader; otherwise it shows a warning and
     * hides the spinner and the list section.
     */
    public class ProductLoader extends AsyncTask<Void, Void, Void> {
        private String tag = "CekProduk";
        private String response = "";
        private Context context;
        private MaterialSpinner productSpinner;
        private RecyclerView recyclerView;
        private LinearLayout loadingLayout;
        private RelativeLayout loadingPanel;
        private RelativeLayout boxPanel;
        private LinearLayout emptyLayout;
        private DottedProgressBar rotateLoader;
        private NominalAdapter productAdapter;
        private CardView infoCard;
        private MyTextView infoHeader;
        private ProgressBar progressBar;
        private ProgressBar progressBarTwo;
        private CardView productCard;
        private SessionState prefs;
        List<String> productNames;
        List<Nominal> productOptions;
        List<Payment> productItems;

        /**
         * The lists passed in replace the fresh ones created at the top, so the task clears and
         * fills the activity's own productOptions, productNames and productItems.
         */
        public ProductLoader(Context context, MaterialSpinner productSpinner, RecyclerView recyclerView, CardView productCard, LinearLayout loadingLayout, RelativeLayout loadingPanel, RelativeLayout boxPanel, LinearLayout emptyLayout, ProgressBar progressBar, ProgressBar progressBarTwo, DottedProgressBar rotateLoader, List<Nominal> productOptions, List<String> productNames, List<Payment> productItems, NominalAdapter productAdapter, CardView infoCard, MyTextView infoHeader) {
            this.productItems = new ArrayList<>();
            this.productOptions = new ArrayList<>();
            this.productNames = new ArrayList<>();
            this.context = context;
            this.productSpinner = productSpinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.loadingLayout = loadingLayout;
            this.boxPanel = boxPanel;
            this.loadingPanel = loadingPanel;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.progressBarTwo = progressBarTwo;
            this.rotateLoader = rotateLoader;
            this.productItems = productItems;
            this.productAdapter = productAdapter;
            this.productOptions = productOptions;
            this.productNames = productNames;
            this.infoCard = infoCard;
            this.infoHeader = infoHeader;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads prefs on the worker thread, so the destination number and product type sent
            // are the values stored when the task runs, not when it was built.
            context = FormBeliDana.this;
            prefs = SessionState.getInstance(context);
            String urlText = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("nomorTujuan", prefs.getDestinationNumber());
            params.put("idJenisProduk", prefs.getProductTypeId());
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(tag, params.keySet()+"");
            try {
                // Expects a JSON array of objects with id and nama_produk. If the body cannot be
                // parsed that way, the JSONException is caught and response keeps the raw body
                // instead of "ok", which sends onPostExecute to the warning branch.
                response = new HttpClient().request(urlText, params);
                JSONArray json = new JSONArray(response);
                productOptions.clear();
                productNames.clear();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    Nominal options = new Nominal(obj.getInt("id"),obj.getString("nama_produk"));
                    productOptions.add(i, options);
                    // Display names are upper-cased and hyphens become spaces, so "abc-10" shows
                    // as "ABC 10". productOptions keeps the raw name, which is what the spinner
                    // listener stores in prefs.
                    productNames.add(i, obj.getString("nama_produk").toUpperCase().replace("-", " "));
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
            // An empty array still sets response to "ok", but with no options it falls through to
            // the warning branch.
            if (response == "ok" && !productOptions.isEmpty()) {
                context = FormBeliDana.this;
                this.prefs = SessionState.getInstance(context);
                // Makes the first option the current product. Its id must be in prefs before
                // PriceLoader starts, because PriceLoader reads it back as idProduk.
                Nominal firstOption = productOptions.get(0);
                prefs.setProductName(firstOption.getName());
                prefs.setProductId(firstOption.getId());
                productSpinner.setItems(productNames);
                productSpinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                new PriceLoader(context, recyclerView, productCard, loadingLayout, loadingPanel, boxPanel, emptyLayout, progressBar, progressBar, rotateLoader, productItems, productAdapter, currencyFormat).execute();
            } else {
                // Hides the ordering section, the loading layout and the spinner, so only the
                // warning dialog is left to explain the empty screen.
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                urutanLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                productSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared lists and shows the loading layout and the product card while the
            // request runs.
            productOptions.clear();
            productNames.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the price rows for the product id in prefs and shows them in the RecyclerView, or
     * shows the error layout when the response is not parsed.
     */
    public class PriceLoader extends AsyncTask<Void, Void, Void> {
        private String tag = "CekNominal";
        private String response = "";
        private Context context;
        private RecyclerView recyclerView;
        private LinearLayout loadingLayout;
        private RelativeLayout loadingPanel;
        private LinearLayout errorLayout;
        private DottedProgressBar rotateLoader;
        private ProgressBar progressBar;
        private ProgressBar progressBarTwo;
        private CardView cardView;
        private RelativeLayout boxPanel;
        private NumberFormat currencyFormat;
        private NominalAdapter productAdapter;
        private SessionState prefs;
        List<Payment> items;
        /**
         * Rows parsed on the worker thread go into this private list. They are copied into the
         * shared items list only in onPostExecute, on the UI thread that the adapter and the click
         * listener read from.
         */
        private List<Payment> loaded = new ArrayList<>();

        public PriceLoader(Context context, RecyclerView recyclerView, CardView cardView, LinearLayout loadingLayout, RelativeLayout loadingPanel, RelativeLayout boxPanel, LinearLayout errorLayout, ProgressBar progressBar, ProgressBar progressBarTwo, DottedProgressBar rotateLoader, List<Payment> items, NominalAdapter productAdapter, NumberFormat currencyFormat) {
            this.items = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.loadingLayout = loadingLayout;
            this.loadingPanel = loadingPanel;
            this.boxPanel = boxPanel;
            this.errorLayout = errorLayout;
            this.progressBar = progressBar;
            this.progressBarTwo = progressBarTwo;
            this.rotateLoader = rotateLoader;
            this.items = items;
            this.productAdapter = productAdapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            context = FormBeliDana.this;
            prefs = SessionState.getInstance(context);
            String urlText = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("idProduk", String.valueOf(prefs.getProductId()));
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(tag, params.keySet()+"");
            try {
                response = new HttpClient().request(urlText, params);
                JSONArray json = new JSONArray(response);
                loaded.clear();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    // The id arrives as a string and is turned into an int with Integer.parseInt.
                    // nominal_produk is passed as both the second and the fifth constructor
                    // argument.
                    Payment item = new Payment(Integer.parseInt(obj.getString("id")),
                            obj.getString("nominal_produk"),
                            obj.getString("keterangan_produk"),
                            obj.getString("harga_produk"),
                            obj.getString("nominal_produk"),
                            obj.getString("icon_produk"));
                    loaded.add(i, item);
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
            if (response == "ok") {
                // Shows the list box again, which onPreExecute hid, before the new adapter is
                // attached.
                listPriceBox.setVisibility(View.VISIBLE);
                context = FormBeliDana.this;
                prefs = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                // The adapter is rebuilt on every successful load around the shared items list,
                // with the FADE_IN animation type.
                items.clear();
                items.addAll(loaded);
                productAdapter = new NominalAdapter(context, prefs, items, animationType);
                recyclerView.setAdapter(productAdapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                // A new LinearLayoutManager is set on every successful load, together with the new
                // adapter.
                recyclerView.setLayoutManager(layoutManager);
                urutanLayout.setVisibility(View.VISIBLE);
                rotateLoader.setVisibility(View.GONE);
                rotateLoader.stopProgress();
                loadingPanel.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                // On failure the shared price list is emptied, the list box and ordering section
                // are hidden, and the error layout (the activity's emptyLayout) is shown in their
                // place.
                boxPanel.setVisibility(View.VISIBLE);
                items.clear();
                rotateLoader.stopProgress();
                loadingPanel.setVisibility(View.GONE);
                listPriceBox.setVisibility(View.GONE);
                urutanLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared price list and swaps the list box for the spinning loader until
            // onPostExecute decides which one to show.
            items.clear();
            boxPanel.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.VISIBLE);
            rotateLoader.setVisibility(View.VISIBLE);
            rotateLoader.startProgress();
            listPriceBox.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }

    }
}
