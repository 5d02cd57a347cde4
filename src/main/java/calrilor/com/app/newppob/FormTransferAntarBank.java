/*
 * Lets the user choose a bank-transfer product and one of its price rows, then hands off to
 * Checkout through the shared SessionState. onCreate stores a fixed product type id in the session
 * and starts LoadProductTask. That task posts the type id to the server and fills the spinner's
 * lists. On success it selects the first product and chains LoadPriceTask, and picking another
 * spinner item starts LoadPriceTask again. LoadPriceTask fetches the rows for the session's
 * product id into productList and binds a new NominalAdapter. The destination number comes from
 * typing, an incoming NOMOR extra or the floating menu (contacts, favourites, scanner), whose
 * results onActivityResult writes into the input.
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

public class FormTransferAntarBank extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Rows of the current price list. LoadPriceTask fills this same list object, and the
     * item-click handler reads it by adapter position, so both always see the same rows.
     */
    List<Payment> productList = new ArrayList<>();

    /**
     * categoryList and categoryNames are parallel lists: LoadProductTask appends to both in one
     * loop, so spinner position i names categoryList.get(i).
     */
    final List<Nominal> categoryList = new ArrayList<>();
    final List<String> categoryNames = new ArrayList<>();

    private SessionState session;
    private LinearLayout layoutResult, layoutPriceList;
    private Context context;
    private NominalAdapter productAdapter;
    private RecyclerView recyclerView;
    private NumberFormat currencyFormat;
    private CardView cardProduct;
    private CardView cardInfo;
    private MyTextView txtInfoHeader;
    private LinearLayout layoutEmpty;
    private ProgressBar progressBar;
    private ProgressBar progressBarSecondary;
    private RelativeLayout boxPrice;
    private RelativeLayout layoutLoading2;
    private LinearLayout layoutLoading;
    private MaterialSpinner spinner;
    private DottedProgressBar loadingIndicator;
    private MaterialEditText phoneNumberInput;

    // View menu FAB
    private View contactLayout, favoriteLayout, scannerLayout, backDrop;
    /**
     * Passed to NominalAdapter. LoadPriceTask sets it to FADE_IN just before the only place an
     * adapter is built, so the adapter is always created with FADE_IN.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    /**
     * Tracks whether the floating menu is open. toggleFabMenu is the only place that flips it, and
     * onCreate hides the item rows to match the initial false.
     */
    private boolean isExpanded = false;

    /** Buka atau tutup menu FAB. */
    private void toggleFabMenu(View menuInitiator) {
        // Flipping first means the branch below reflects the new state: true slides the three item
        // rows in and shows the backdrop, false slides them out and removes it.
        isExpanded = !isExpanded;
        ViewAnimations.rotateIcon(menuInitiator, isExpanded);
        if (isExpanded) {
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

    /** Pilih nomor dari kontak. */
    private void pickContact() {
        // ACTION_PICK with the Phone item type makes the picker return a phone-row Uri, which is
        // why onActivityResult can read Phone.NUMBER from it. Request code 1 is not checked on
        // return.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /** Buka halaman nomor favorit. */
    private void openFavorites() {
        // Request code 99 is not read back. onActivityResult instead reacts to a result code of 99
        // or 100 that carries a NOMOR extra.
        startActivityForResult(new Intent(context, NomorFavorit.class), 99);
    }

    /** Buka scanner. */
    private void openScanner() {
        // A result code of 101 makes onActivityResult take the last entry of the scanner's stored
        // result_list.
        startActivityForResult(new Intent(context, ScanActivity.class), 101);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it. The
        // issplash extra is passed as true.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    public void requestContactPermission() {
        // Below Android 6.0, READ_CONTACTS is granted at install, so the picker opens at once. On
        // 6.0 and later it opens directly only if the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the request waits until the explanation dialog is
                // dismissed; otherwise it is made straight away. Both paths use request code 11,
                // which onRequestPermissionsResult matches.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                        }
                    });
                    builder.show();
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                // Only a grant opens the picker. A denial, or an empty result array, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode, so any activity returning RESULT_OK
        // is read as a contact pick. A cancelled pick returns RESULT_CANCELED and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri returnUri = data.getData();
            // Two queries run on the same Uri: one projected to the phone number, one with all
            // columns so the display name can be read.
            Cursor cursor = getContentResolver().query(returnUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor cu = getContentResolver().query(returnUri, null, null, null, null);
            cursor.moveToFirst();
            cu.moveToFirst();
            int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String colNomorHP = cursor.getString(nameIdx);
            nameIdx = cu.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String colNama = cu.getString(nameIdx);
            cursor.close();
            cu.close();
            // Normalises the number to a local form: strip '+', spaces and dashes, turn a leading
            // 62 into 0, then prefix 0 to a bare leading 8. Example: "+62 812-345-678" becomes
            // "62812345678", then "0812345678"; "812 345" becomes "0812345". The 62 rule runs
            // first, and its output starts with 0, so it never also gets the 8 rule.
            String nomortujuan = colNomorHP.replace("+", "").replace(" ", "").replace("-", "");
            if (nomortujuan.startsWith("62")) nomortujuan = "0" + nomortujuan.substring(2);
            if (nomortujuan.startsWith("8")) nomortujuan = "0" + nomortujuan;
            // The field ends up holding nomortujuan: it is set, cleared, then appended back when
            // non-empty. The contact's name is shown as a toast in between.
            phoneNumberInput.setText(nomortujuan);
            phoneNumberInput.setText("");
            new MessageHelper(context).showToast(colNama);
            if (!TextUtils.isEmpty(nomortujuan)) {
                phoneNumberInput.append(nomortujuan);
            }
        } else if (resultCode == 99 || resultCode == 100) {
            // A result code of 99 or 100 is read as a chosen number in the NOMOR extra.
            String nomor = data.getStringExtra("NOMOR");
            phoneNumberInput.setText(nomor);
        } else if (resultCode == 101) {
            ScanResultStore scanResultStore = ScanResultStore.getInstance(context);
            // The most recent scan is the last element of the stored list.
            ArrayList<String> scanResultList = scanResultStore.getList("result_list");
            phoneNumberInput.setText(scanResultList.get(scanResultList.size() - 1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_saldo_trfbank);
        context = this;
        // The shared session is where this screen and its two tasks pass the product, price and
        // destination number.
        session = SessionState.getInstance(this);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Transfer Bank");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);

        // Binding view
        spinner = findViewById(R.id.spinner);
        cardProduct = this.findViewById(R.id.card_product);
        layoutLoading = this.findViewById(R.id.layout_loading);
        layoutLoading2 = this.findViewById(R.id.layout_loading2);
        recyclerView = this.findViewById(R.id.recycler_view);
        boxPrice = this.findViewById(R.id.boxPrice);
        layoutEmpty = this.findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        loadingIndicator = this.findViewById(R.id.rotateloading);
        txtInfoHeader = this.findViewById(R.id.txt_info_header);
        cardInfo = this.findViewById(R.id.view2);
        layoutResult = this.findViewById(R.id.urutan3);
        layoutPriceList = this.findViewById(R.id.boxListPrice);

        // Input nomor tujuan
        phoneNumberInput = this.findViewById(R.id.txt_phone_number);
        // The number reaches the session only after typing pauses for 1200 ms. LoadProductTask
        // sends session.getDestinationNumber() as nomorTujuan, so it uses whatever value was last stored.
        phoneNumberInput.addTextChangedListener(new DebouncedTextWatcher(1200) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });

        // Keyboard fokus
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Right after setContentView there may be no focused view yet; in that case no keyboard is
        // requested.
        View focus = getCurrentFocus();
        if (focus != null) imm.showSoftInput(focus, 0);

        // FAB setup
        backDrop = findViewById(R.id.back_drop);
        final FloatingActionButton contact_item = findViewById(R.id.contact);
        final FloatingActionButton favorite_item = findViewById(R.id.favorite);
        final FloatingActionButton scanner_item = findViewById(R.id.scanner);
        final ImageView fab_icon = findViewById(R.id.fab_add);

        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);
        scannerLayout = findViewById(R.id.lyt_scanner);
        // The item rows start hidden and the backdrop gone, matching isExpanded = false.
        // toggleFabMenu relies on the two agreeing.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        ViewAnimations.hideInstantly(scannerLayout);
        backDrop.setVisibility(View.GONE);

        // FAB click handler
        fab_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides toggling, it hides the soft keyboard when some view has focus.
                toggleFabMenu(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        });

        // Tapping the backdrop goes through the same toggle, passing the FAB icon so that icon's
        // rotation is reversed.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(fab_icon);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        });

        contact_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item runs its action and then toggles. The items are shown only while the
                // menu is open, so this toggle closes it.
                requestContactPermission();
                toggleFabMenu(fab_icon);
            }
        });

        favorite_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
                toggleFabMenu(fab_icon);
            }
        });

        scanner_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                toggleFabMenu(fab_icon);
            }
        });

        // Intent handling
        Bundle extra = getIntent().getExtras();
        // A NOMOR extra pre-fills the destination. It reaches the session only through the
        // debounced text watcher.
        if (extra != null) {
            String nomor = (String) extra.getString("NOMOR");
            phoneNumberInput.setText(nomor);
        }

        // Currency format
        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // Toolbar back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Spinner item select
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // position indexes categoryList because the spinner items come from categoryNames,
                // which is built in the same order.
                Nominal product = categoryList.get(position);
                session.setProductName(product.getName());
                // The product id is kept in the session through setProductId. LoadPriceTask
                // reads it back as idProduk, so it must be set before the task starts.
                session.setProductId(product.getId());
                // Each selection starts a new price load. Its onPreExecute clears the shared
                // productList before the new rows arrive.
                new LoadPriceTask(context, recyclerView, cardProduct, layoutLoading, layoutLoading2, boxPrice, layoutEmpty, progressBar, progressBar, loadingIndicator, productList, productAdapter, currencyFormat).execute();
            }
        });

        // RecyclerView item click (checkout)
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only an empty field blocks checkout. The session's destination number is updated
                // separately by the debounced watcher.
                if (!phoneNumberInput.getText().toString().isEmpty()) {
                    // position comes from the RecyclerView, which shows productList, so it indexes
                    // that list. The row's id, title and status go into the session before
                    // Checkout opens with the checkout extra.
                    Payment product = productList.get(position);
                    session.setPriceId(product.getId());
                    session.setNominal(product.getTitle());
                    session.setProductPrice(product.getStatus());
                    startActivity(new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));
                } else {
                    new MessageHelper(context).showToast("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));

        // Transfer bank khusus
        session.setProductTypeId("15");
        session.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);

        // Load produk
        new LoadProductTask(context, spinner, recyclerView, cardProduct, layoutLoading, layoutLoading2, boxPrice, layoutEmpty, progressBar, progressBarSecondary, loadingIndicator, categoryList, categoryNames, productList, productAdapter, cardInfo, txtInfoHeader).execute();
    }

    /**
     * Runs the product lookup. onPreExecute clears the shared lists, doInBackground posts the
     * stored login data with the destination number and product type and parses the reply, and
     * onPostExecute either fills the spinner and chains a price load or shows a warning.
     */
    public class LoadProductTask extends AsyncTask<Void, Void, Void> {

        private String tag = "CekProduk";

        private Context context;

        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout layoutResult;
        private RelativeLayout layoutError;
        private RelativeLayout layoutLoading;
        private LinearLayout layoutEmpty;
        private ProgressBar progressBar;
        private ProgressBar progressBarSecondary;

        private NominalAdapter adapter;

        private DottedProgressBar loadingIndicator;

        private String response = "";
        private SessionState session;

        private CardView cardInfo;
        private MyTextView txtInfo;

        public LoadProductTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView,
                               CardView cardView, LinearLayout layoutResult, RelativeLayout layoutError, RelativeLayout layoutLoading,
                               LinearLayout layoutEmpty, ProgressBar progressBar, ProgressBar progressBarSecondary,
                               DottedProgressBar loadingIndicator, List<Nominal> categories, List<String> categoryName,
                               List<Payment> products, NominalAdapter adapter, CardView cardInfo, MyTextView txtInfo) {


            // These new lists are replaced by the caller's lists a few lines down, so the task
            // clears and fills the activity's own categoryList, categoryNames and productList.
            this.products = new ArrayList<>();
            this.categories = new ArrayList<>();
            this.categoryName = new ArrayList<>();

            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutResult = layoutResult;
            this.layoutError = layoutError;
            this.layoutLoading = layoutLoading;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarSecondary = progressBarSecondary;
            this.loadingIndicator = loadingIndicator;
            this.products = products;
            this.adapter = adapter;
            this.categories = categories;
            this.categoryName = categoryName;
            this.cardInfo = cardInfo;
            this.txtInfo = txtInfo;
        }

        List<Payment> products;
        List<Nominal> categories;
        List<String> categoryName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here on the UI thread empties the spinner's backing lists before the
            // request starts.
            categories.clear();
            categoryName.clear();
            layoutResult.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            session = SessionState.getInstance(context);
            String activtyURL = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("username", SessionPrefs.getLoginUsername(context));
            mapData.put("idagen", SessionPrefs.getIdAgen(context));
            mapData.put("password", SessionPrefs.getLoginPassword(context));
            mapData.put("nomorTujuan", session.getDestinationNumber());
            mapData.put("idJenisProduk", session.getProductTypeId());
            mapData.put("merchant", SessionPrefs.getMerchant(context));
            mapData.put("session_key", SessionPrefs.getSessionKey(context));
            mapData.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Hanya nama parameter yang dicatat, tanpa password dan kunci
            Log.d(tag, "" + mapData.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.sendRequest(activtyURL, mapData);

                // The reply must be a JSON array of objects with id and nama_produk. Anything else
                // throws JSONException and leaves response as the raw body, so onPostExecute takes
                // the failure branch.
                JSONArray json = new JSONArray(response);
                categories.clear();
                categoryName.clear();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonOBJ = json.getJSONObject(i);
                    Nominal resp = new Nominal(
                            jsonOBJ.getInt("id"),
                            jsonOBJ.getString("nama_produk")
                    );
                    categories.add(resp);
                    // The label is upper-cased with dashes turned into spaces, so "bank-abc" shows
                    // as "BANK ABC". The unaltered name goes into the Nominal.
                    categoryName.add(jsonOBJ.getString("nama_produk").toUpperCase().replace("-", " "));
                }
                // Set only after every element has parsed; onPostExecute compares against this
                // same literal.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Success also needs at least one product, so an empty array takes the warning branch.
            // The first product is stored in the session so that LoadPriceTask, which reads the
            // product id from there, prices it without waiting for a spinner selection.
            if (response == "ok" && !categories.isEmpty()) {
                session = SessionState.getInstance(context);
                Nominal info = categories.get(0);
                session.setProductName(info.getName());
                session.setProductId(info.getId());
                spinner.setItems(categoryName);
                spinner.setVisibility(View.VISIBLE);
                layoutResult.setVisibility(View.GONE);
                // Passes its own views on, so the price task gets the same view mapping that
                // onCreate's spinner listener uses.
                new LoadPriceTask(context, recyclerView, cardView, layoutResult, layoutError, layoutLoading, layoutEmpty, progressBar, progressBar, loadingIndicator, products, adapter, currencyFormat).execute();
            } else {
                MessageHelper messageHelper = new MessageHelper(context);
                messageHelper.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                // Hides both the activity's urutan3 section and the view passed in as this task's
                // layoutResult.
                FormTransferAntarBank.this.layoutResult.setVisibility(View.GONE);
                layoutResult.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Loads price rows for session.getProductId() and shows them in the RecyclerView. Parsing goes
     * into a private list, which replaces the shared products list only on the UI thread.
     */
    public class LoadPriceTask extends AsyncTask<Void, Void, Void> {

        private String tag = "CekNominal";

        private Context context;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout layoutSection;
        private RelativeLayout layoutOverlay;
        private RelativeLayout layoutRetry;
        private LinearLayout layoutEmptyState;
        private ProgressBar progressBar;
        private ProgressBar progressBarSecondary;
        private DottedProgressBar loadingIndicator;

        private NominalAdapter adapter;
        private NumberFormat currencyFormat;

        private String response = "";
        private SessionState session;

        public LoadPriceTask(Context context, RecyclerView recyclerView, CardView cardView,
                             LinearLayout layoutSection, RelativeLayout layoutOverlay, RelativeLayout layoutRetry, LinearLayout layoutEmptyState, ProgressBar progressBar, ProgressBar progressBarSecondary,
                             DottedProgressBar loadingIndicator, List<Payment> products, NominalAdapter adapter, NumberFormat currencyFormat) {


            // Replaced by the caller's list below, so products is the activity's productList.
            this.products = new ArrayList<>();

            this.context = context;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutSection = layoutSection;
            this.layoutOverlay = layoutOverlay;
            this.layoutRetry = layoutRetry;
            this.layoutEmptyState = layoutEmptyState;
            this.progressBar = progressBar;
            this.progressBarSecondary = progressBarSecondary;
            this.loadingIndicator = loadingIndicator;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        List<Payment> products;
        /**
         * Filled on the background thread, so the shared list used by the RecyclerView and the
         * click handler is changed only in onPreExecute and onPostExecute.
         */
        private List<Payment> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            products.clear();
            // On both call paths, layoutRetry and layoutOverlay are boxPrice and layout_loading2.
            // Both are shown with the dotted indicator while the request runs.
            layoutRetry.setVisibility(View.VISIBLE);
            layoutOverlay.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.startProgress();
            // layoutPriceList is the activity's boxListPrice field, hidden until rows arrive.
            layoutPriceList.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            session = SessionState.getInstance(context);
            String activtyURL = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("username", SessionPrefs.getLoginUsername(context));
            mapData.put("idagen", SessionPrefs.getIdAgen(context));
            mapData.put("password", SessionPrefs.getLoginPassword(context));
            mapData.put("idProduk", String.valueOf(session.getProductId()));
            mapData.put("merchant", SessionPrefs.getMerchant(context));
            mapData.put("session_key", SessionPrefs.getSessionKey(context));
            mapData.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Hanya nama parameter yang dicatat, tanpa password dan kunci
            Log.d(tag, "" + mapData.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.sendRequest(activtyURL, mapData);

                JSONArray json = new JSONArray(response);
                loaded.clear();

                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonOBJ = json.getJSONObject(i);
                    // id arrives as a string and is parsed to an int, and nominal_produk is passed
                    // in two argument positions.
                    Payment resp = new Payment(
                            Integer.parseInt(jsonOBJ.getString("id")),
                            jsonOBJ.getString("nominal_produk"),
                            jsonOBJ.getString("keterangan_produk"),
                            jsonOBJ.getString("harga_produk"),
                            jsonOBJ.getString("nominal_produk"),
                            jsonOBJ.getString("icon_produk")
                    );
                    loaded.add(resp);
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
            // response is "ok" only if the whole array parsed. An empty array still counts as
            // success and binds an empty list.
            if (response == "ok") {
                layoutPriceList.setVisibility(View.VISIBLE);
                session = SessionState.getInstance(context);
                // Writes the activity's animationType as well as passing it to the adapter.
                animationType = ViewAnimator.FADE_IN;
                products.clear();
                products.addAll(loaded);
                // A new adapter is built on every successful load, over the shared products list.
                adapter = new NominalAdapter(context, session, products, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);

                // getApplicationContext() belongs to the outer activity, since this task is an
                // inner class.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(mLayoutManager);

                // layoutResult is the activity's field, because this task declares none.
                layoutResult.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.stopProgress();
                layoutOverlay.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.GONE);
            } else {
                // On failure the shared list is emptied, and the empty-state view is the only
                // price view left showing.
                layoutRetry.setVisibility(View.VISIBLE);
                products.clear();
                loadingIndicator.stopProgress();
                layoutOverlay.setVisibility(View.GONE);
                layoutPriceList.setVisibility(View.GONE);
                layoutResult.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.VISIBLE);
            }
        }
    }
}
