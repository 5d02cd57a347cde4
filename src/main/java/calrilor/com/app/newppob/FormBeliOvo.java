/*
 * Screen for buying OVO credit: ProductLoader fetches the products for product type "12", fills
 * the spinner, stores the first product in the session and then starts PriceLoader, which fetches
 * that product's nominals into the RecyclerView. Choosing another spinner item starts a new
 * PriceLoader for it, and tapping a nominal stores price details in the session before Checkout
 * opens. The destination number can come from the launching intent, typing, the contact picker,
 * the favourites screen or the scanner. The SessionState singleton carries the number, product and
 * price between these steps, and both loaders write into the activity's own lists and views.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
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

/**
 * FormBeliOvo - Activity for purchasing OVO credit
 */
public class FormBeliOvo extends AppCompatActivity {

    /**
     * Tracks whether the floating menu is open; toggleMenu flips it, so opening and closing always
     * alternate.
     */
    private boolean isFABOpen = false;
    private NumberFormat rupiahFormat;
    private NominalAdapter adapter;
    private SessionState session;
    private Context context;

    private MaterialEditText phone_number;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout2, price_box;
    private LinearLayout loadingLayout, empty_layout, lyt_theblock, boxListPrice;
    private ProgressBar progressBar, progressBar2;
    private DottedProgressBar rotateloading;
    private MaterialSpinner spinner;
    private CardView card_product, view2;
    private MyTextView txt_info_header;
    private View layout_contact, layout_favorite, layout_scanner, back_drop;

    /**
     * Holds the products behind the spinner, at the same positions as spinnerItems, so a spinner
     * position can index this list directly.
     */
    private final List<IdNameItem> productList = new ArrayList<>();
    private final List<String> spinnerItems = new ArrayList<>();
    /**
     * Shared with PriceLoader, which refills it in place; the nominal click handler reads rows
     * from here by adapter position.
     */
    private final List<NominalItem> nominalItems = new ArrayList<>();

    /**
     * Read and overwritten by PriceLoader before it builds each adapter.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_ovo);
        context = this;
        session = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup Ovo");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        card_product = findViewById(R.id.card_product);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout2 = findViewById(R.id.layout_loading2);

        recyclerView = findViewById(R.id.recycler_view);
        price_box = findViewById(R.id.boxPrice);

        empty_layout = findViewById(R.id.android_empty);
        progressBar2 = findViewById(R.id.progressBar2);
        rotateloading = findViewById(R.id.rotateloading);
        txt_info_header = findViewById(R.id.txt_info_header);
        view2 = findViewById(R.id.view2);
        lyt_theblock = findViewById(R.id.urutan3);
        boxListPrice = findViewById(R.id.boxListPrice);

        phone_number = findViewById(R.id.txt_phone_number);
        // Each debounced change writes the typed number into the session, where ProductLoader
        // later reads it as nomorTujuan.
        phone_number.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                session.setDestinationNumber(editable.toString());
            }
        });

        // Shows the soft keyboard only if some view already has focus; with no focused view
        // nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            imm.showSoftInput(currentFocus, 0);
        }

        // FAB menu setup
        back_drop = findViewById(R.id.back_drop);
        // Contact, favourite and scanner each start their own screen and then call toggleMenu to
        // close the menu again.
        FloatingActionButton contact = findViewById(R.id.contact);
        FloatingActionButton favorite = findViewById(R.id.favorite);
        FloatingActionButton scanner = findViewById(R.id.scanner);
        ImageView fab_add = findViewById(R.id.fab_add);
        layout_contact = findViewById(R.id.lyt_contact);
        layout_favorite = findViewById(R.id.lyt_favorite);
        // The three menu rows start hidden with no animation, matching isFABOpen being false.
        ViewAnimations.hideInstantly(layout_contact);
        ViewAnimations.hideInstantly(layout_favorite);
        layout_scanner = findViewById(R.id.lyt_scanner);
        ViewAnimations.hideInstantly(layout_scanner);
        back_drop.setVisibility(View.GONE);

        // Toggles the menu and also hides the keyboard so it does not cover the menu rows.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(view);
                InputMethodManager im = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View cf = getCurrentFocus();
                if (cf != null) {
                    im.hideSoftInputFromWindow(cf.getWindowToken(), 0);
                }
            }
        });

        // Tapping the backdrop, which is only visible while the menu is open, closes the menu the
        // same way the add button does.
        back_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(fab_add);
                InputMethodManager im = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View cf = getCurrentFocus();
                if (cf != null) {
                    im.hideSoftInputFromWindow(cf.getWindowToken(), 0);
                }
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                toggleMenu(fab_add);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorites();
                toggleMenu(fab_add);
            }
        });

        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleMenu(fab_add);
            }
        });
        // End FAB menu setup

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A number handed over in the NOMOR extra pre-fills the field.
            String mCen_e_code = b.getString("NOMOR");
            // Setting the text here also reaches the debounced watcher. The session is updated
            // at once as well, because the product request below starts before the watcher fires.
            phone_number.setText(mCen_e_code);
            session.setDestinationNumber(phone_number.getText().toString());
        }

        // Currency formatter for the Indonesian locale; it must exist before any loader is
        // created, since both loaders pass it on to PriceLoader.
        rupiahFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The position indexes productList, which ProductLoader filled in the same order
                // as the spinner labels.
                IdNameItem husks = productList.get(position);
                String title_product = husks.getName();
                int stock_id_string = husks.getId();

                // The selected product is stored before PriceLoader starts, because PriceLoader
                // sends the session's product id as idProduk.
                session.setProductName(title_product);
                session.setProductId(stock_id_string);
                new PriceLoader(context, recyclerView, card_product, loadingLayout,
                        loadingLayout2, price_box, empty_layout, progressBar2,
                        progressBar2, rotateloading, nominalItems, adapter,
                        rupiahFormat).execute();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A nominal can only be bought once a destination number is present; otherwise
                // only a reminder toast is shown.
                if (!phone_number.getText().toString().isEmpty()) {
                    // Price id, nominal title and price are stored in the session before Checkout
                    // starts.
                    NominalItem mma = nominalItems.get(position);
                    session.setPriceId(mma.getId());
                    session.setNominal(mma.getTitle());
                    session.setProductPrice(mma.getPrice());
                    // Only a description that exactly equals this HTML marker opens Checkout; any
                    // other text, including an extra space, shows the out-of-service toast.
                    if (mma.getDescription().equals(
                            "<font color=#009900>Produk normal</font>")) {
                        startActivity(new Intent(context, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true));
                    } else {
                        MessageHelper message = new MessageHelper(context);
                        message.showToast("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    MessageHelper message = new MessageHelper(context);
                    message.showToast("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // "12" is sent as idJenisProduk by ProductLoader.
        session.setProductTypeId("12");
        session.setConfirmFlag("no");
        // The spinner stays hidden until ProductLoader succeeds and shows it.
        spinner.setVisibility(View.GONE);
        new ProductLoader(context, spinner, recyclerView, card_product, loadingLayout,
                loadingLayout2, price_box, empty_layout, progressBar2, progressBar,
                rotateloading, productList, spinnerItems, nominalItems, adapter,
                view2, txt_info_header).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation does not just finish: it starts MainActivity with CLEAR_TOP and the
        // issplash extra.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }

    /**
     * Flips the menu state: it rotates the add icon, then slides the three rows and shows the
     * backdrop when opening, or reverses both when closing.
     */
    private void toggleMenu(View fab_add) {
        boolean opening = !isFABOpen;
        ViewAnimations.rotateIcon(fab_add, opening);
        isFABOpen = opening;
        if (opening) {
            ViewAnimations.slideIn(layout_contact);
            ViewAnimations.slideIn(layout_favorite);
            ViewAnimations.slideIn(layout_scanner);
            back_drop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(layout_contact);
            ViewAnimations.slideOut(layout_favorite);
            ViewAnimations.slideOut(layout_scanner);
            back_drop.setVisibility(View.GONE);
        }
    }

    /**
     * Used as the request code for the contacts permission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 11;

    /**
     * Below Android M, or when READ_CONTACTS is already granted, the picker opens at once.
     * Otherwise the permission is requested, and the picker only opens from
     * onRequestPermissionsResult after a grant.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    "android.permission.READ_CONTACTS")
                    != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the request is made only after the explanation
                // dialog is dismissed.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        "android.permission.READ_CONTACTS")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]{
                                            Manifest.permission.READ_CONTACTS},
                                    RequestPermissionCode
                            );
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            RequestPermissionCode);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Request codes for the pickers; 99, 100 and 101 are also matched as result codes in
     * onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1;
    private static final int CONTACT_PICKER_RESULT2 = 99;
    private static final int CONTACT_PICKER_RESULT3 = 100;
    private static final int CONTACT_PICKER_RESULT4 = 101;

    /**
     * Restricting the pick to phone entries makes the returned URI point at a phone row, which is
     * why onActivityResult can read the number column from it.
     */
    private void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(
                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    /**
     * The favourites screen reports its choice through result code 99 or 100 with a NOMOR extra.
     */
    private void openFavorites() {
        Intent intent = new Intent(context, NomorFavorit.class);
        startActivityForResult(intent, CONTACT_PICKER_RESULT2);
    }

    /**
     * The scanner's result is read from ScanResultStore rather than from the returned intent.
     */
    private void openScanner() {
        Intent i = new Intent(context, ScanActivity.class);
        startActivityForResult(i, CONTACT_PICKER_RESULT4);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Results are dispatched on the result code, not the request code: RESULT_OK means a
        // contact pick, and any other code is checked against the picker constants.
        if (resultCode != Activity.RESULT_OK) {
            String modifiedNumber;
            // favourites and scanner report their outcome through the result code
            switch (resultCode) {
                case CONTACT_PICKER_RESULT2:
                case CONTACT_PICKER_RESULT3:
                    modifiedNumber = data.getStringExtra("NOMOR");
                    phone_number.setText(modifiedNumber);
                    break;
                case CONTACT_PICKER_RESULT4:
                    // Takes the most recent entry, the last one in the stored result_list, as the
                    // scanned number.
                    ArrayList<String> scanResults = ScanResultStore.getInstance(context).getList(
                            "result_list"
                    );
                    modifiedNumber = scanResults.get(scanResults.size() - 1);
                    phone_number.setText(modifiedNumber);
                    break;
            }
            return;
        }

        Uri contactData = data.getData();
        Uri uri = data.getData();
        // Both queries use the same picked URI: the first reads only the phone number, the second
        // reads every column to get the display name.
        Cursor cursor = getContentResolver().query(contactData, new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        Cursor nameCursor = getContentResolver().query(uri, null, null, null, null);
        String number;
        String contactName;
        try {
            // Both cursors are closed in the finally block even if reading a column throws.
            cursor.moveToFirst();
            nameCursor.moveToFirst();

            // "data1" is the column behind ContactsContract.CommonDataKinds.Phone.NUMBER, the only
            // column the first query asked for.
            number = cursor.getString(cursor.getColumnIndex("data1"));
            contactName = nameCursor.getString(nameCursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
        } finally {
            cursor.close();
            nameCursor.close();
        }
        String modifiedNumber;
        // Strips plus signs, spaces and dashes before the prefix rules so that they see digits
        // only.
        modifiedNumber = number.replace("+", "");
        modifiedNumber = modifiedNumber.replace(" ", "");
        modifiedNumber = modifiedNumber.replace("-", "");
        // Rewrites the international prefix to the local one. For example, "+62 812-3456-789" is
        // cleaned to "628123456789" and becomes "08123456789".
        if (modifiedNumber.startsWith("62"))
            modifiedNumber = "0" + modifiedNumber.substring(2);
        // A number saved without a prefix, such as 8123456789, also gets a leading 0 and becomes
        // 08123456789. After the 62 rewrite the number starts with 0, so this rule never adds a
        // second zero.
        if (modifiedNumber.startsWith("8"))
            modifiedNumber = "0" + modifiedNumber;

        phone_number.setText(modifiedNumber);
        // The field is cleared and then refilled with append, so it ends up holding the cleaned
        // number; the toast shows the picked contact's name.
        phone_number.setText("");
        MessageHelper message = new MessageHelper(context);
        message.showToast(contactName);
        if (!TextUtils.isEmpty(modifiedNumber)) {
            phone_number.append(modifiedNumber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the contacts request is handled: a grant in the first result opens the picker, and
        // a denial does nothing.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }

    /**
     * Loads the nominals for the current product and switches the price views between loading,
     * list and empty states. As an inner class, it reads and changes activity fields such as
     * boxListPrice, lyt_theblock and animationType directly.
     */
    public class PriceLoader extends AsyncTask<Void, Void, Void> {

        /**
         * response holds the raw server text until parsing succeeds, when it becomes "ok";
         * onPostExecute checks that marker.
         */
        private String tag = "CekNominal", response = "";
        private SessionState session;
        private Context context;
        private RecyclerView recyclerView;
        private ProgressBar progressBar, progressBar2;
        private DottedProgressBar rotateloading;
        private LinearLayout loadingLayout, empty_layout;
        private RelativeLayout loadingLayout2, price_box;
        private NumberFormat rupiahFormat;

        List<NominalItem> nominalItemSets;
        /**
         * Filled on the background thread and copied into the shared list only in onPostExecute,
         * so the list the activity reads is changed only on the UI thread.
         */
        private final List<NominalItem> loadedItems = new ArrayList<>();
        NominalAdapter adapter;
        CardView card_product;

        public PriceLoader(Context context, RecyclerView recyclerView,
                           CardView card_product, LinearLayout loadingLayout,
                           RelativeLayout loadingLayout2, RelativeLayout price_box,
                           LinearLayout empty_layout, ProgressBar progressBar,
                           ProgressBar progressBar2, DottedProgressBar rotateloading,
                           List<NominalItem> nominalItemSets, NominalAdapter adapter,
                           NumberFormat rupiahFormat) {
            this.nominalItemSets = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.card_product = card_product;
            this.loadingLayout = loadingLayout;
            this.loadingLayout2 = loadingLayout2;
            this.price_box = price_box;
            this.empty_layout = empty_layout;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.rotateloading = rotateloading;
            // Keeps the caller's list rather than the fresh one created above, so the clears and
            // addAll in this task change the activity's nominalItems.
            this.nominalItemSets = nominalItemSets;
            this.adapter = adapter;
            this.rupiahFormat = rupiahFormat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliOvo.this;
            session = SessionState.getInstance(context);
            String base = SessionPrefs.getVpnUrl(context);
            // Endpoint is the VPN base URL plus the prepaid-product path, with get=price selecting
            // nominal prices.
            String url = base + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("username", SessionPrefs.getLoginUsername(context));
            nameValuePairs.put("idagen", SessionPrefs.getIdAgen(context));
            nameValuePairs.put("password", SessionPrefs.getLoginPassword(context));
            nameValuePairs.put("idProduk", String.valueOf(session.getProductId()));
            nameValuePairs.put("merchant", SessionPrefs.getMerchant(context));
            nameValuePairs.put("session_key", SessionPrefs.getSessionKey(context));
            nameValuePairs.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Logs only the parameter names, not their values.
            Log.d(tag, "" + nameValuePairs.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(url, nameValuePairs);

                // Any JSONException, including a response that is not a JSON array, leaves
                // response as the raw text, which onPostExecute handles as a failure.
                JSONArray mArray = new JSONArray(response);
                loadedItems.clear();
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject result = mArray.getJSONObject(i);

                    // The id arrives as a string and is parsed to int; nominal_produk is passed in
                    // two constructor positions.
                    NominalItem newList = new NominalItem(
                            Integer.parseInt(result.getString("id")),
                            result.getString("nominal_produk"),
                            result.getString("keterangan_produk"),
                            result.getString("harga_produk"),
                            result.getString("nominal_produk"),
                            result.getString("icon_produk")
                    );
                    loadedItems.add(newList);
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

            // An empty JSON array still counts as success: the list box is shown with no rows and
            // empty_layout stays hidden.
            if (response == "ok") {
                boxListPrice.setVisibility(View.VISIBLE);
                session = SessionState.getInstance(context);
                // Changes the activity's animationType from its initial 4 to 2 before building the
                // adapter.
                animationType = ViewAnimator.FADE_IN;
                nominalItemSets.clear();
                nominalItemSets.addAll(loadedItems);
                // A new adapter and layout manager are set on every successful load, each wrapping
                // the refilled shared list.
                adapter = new NominalAdapter(context, session, nominalItemSets, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(FormBeliOvo.this.getApplicationContext());
                recyclerView.setLayoutManager(layoutManager2);
                lyt_theblock.setVisibility(View.VISIBLE);
                rotateloading.setVisibility(View.GONE);
                rotateloading.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                empty_layout.setVisibility(View.GONE);
            } else {
                // On failure the price box stays visible with the empty state, while the list and
                // lyt_theblock are hidden.
                price_box.setVisibility(View.VISIBLE);
                nominalItemSets.clear();
                rotateloading.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                boxListPrice.setVisibility(View.GONE);
                lyt_theblock.setVisibility(View.GONE);
                empty_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied and the loading indicator shown before the request, so
            // the old prices disappear while new ones load.
            nominalItemSets.clear();
            price_box.setVisibility(View.VISIBLE);
            loadingLayout2.setVisibility(View.VISIBLE);
            rotateloading.setVisibility(View.VISIBLE);
            rotateloading.startProgress();
            boxListPrice.setVisibility(View.GONE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the products for the session's product type and destination number, fills the spinner,
     * and then chains a PriceLoader for the first product.
     */
    public class ProductLoader extends AsyncTask<Void, Void, Void> {

        private String tag = "CekProduk", response = "";
        private SessionState session;
        private Context context;
        private RecyclerView recyclerView;
        private ProgressBar progressBar, progressBar2;
        private DottedProgressBar rotateloading;
        private LinearLayout loadingLayout, empty_layout;
        private RelativeLayout loadingLayout2, price_box;
        private MaterialSpinner spinner;
        private MyTextView txt_info_header;

        private NominalAdapter adapter;
        private CardView layout_produk, view2;
        private List<IdNameItem> mSpinnerItems;
        /**
         * Display labels for the spinner, kept at the same positions as mSpinnerItems.
         */
        List<String> strings;
        List<NominalItem> nominalItemSets;

        public ProductLoader(Context context, MaterialSpinner spinner,
                             RecyclerView recyclerView, CardView layout_produk,
                             LinearLayout loadingLayout, RelativeLayout loadingLayout2,
                             RelativeLayout price_box, LinearLayout empty_layout,
                             ProgressBar progressBar, ProgressBar progressBar2,
                             DottedProgressBar rotateloading,
                             List<IdNameItem> mSpinnerItems, List<String> strings,
                             List<NominalItem> nominalItemSets, NominalAdapter adapter,
                             CardView view2, MyTextView txt_info_header) {
            this.nominalItemSets = new ArrayList<NominalItem>();
            this.mSpinnerItems = new ArrayList<IdNameItem>();
            this.strings = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.layout_produk = layout_produk;
            this.loadingLayout = loadingLayout;
            this.price_box = price_box;
            this.loadingLayout2 = loadingLayout2;
            this.empty_layout = empty_layout;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.rotateloading = rotateloading;
            // As in PriceLoader, the lists passed in replace the fresh ones above, so this task
            // fills the activity's productList, spinnerItems and nominalItems.
            this.nominalItemSets = nominalItemSets;
            this.adapter = adapter;
            this.mSpinnerItems = mSpinnerItems;
            this.strings = strings;
            this.view2 = view2;
            this.txt_info_header = txt_info_header;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliOvo.this;
            session = SessionState.getInstance(context);
            String base = SessionPrefs.getVpnUrl(context);
            // Same endpoint as PriceLoader, but get=produk returns the product list for
            // idJenisProduk.
            String url = base + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> param2 = new HashMap<>();
            param2.put("username", SessionPrefs.getLoginUsername(context));
            param2.put("idagen", SessionPrefs.getIdAgen(context));
            param2.put("password", SessionPrefs.getLoginPassword(context));
            param2.put("nomorTujuan", session.getDestinationNumber());
            param2.put("idJenisProduk", session.getProductTypeId());
            param2.put("merchant", SessionPrefs.getMerchant(context));
            param2.put("session_key", SessionPrefs.getSessionKey(context));
            param2.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(tag, "" + param2.keySet());

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(url, param2);

                JSONArray mArray = new JSONArray(response);
                mSpinnerItems.clear();
                strings.clear();
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject result = mArray.getJSONObject(i);
                    IdNameItem gas = new IdNameItem(
                            result.getInt("id"),
                            result.getString("nama_produk")
                    );
                    mSpinnerItems.add(gas);
                    // Labels are shown in upper case with dashes turned into spaces, so a name
                    // like "ovo-cash" displays as "OVO CASH", while the raw name stays in
                    // mSpinnerItems.
                    strings.add(result.getString("nama_produk").toUpperCase().replace("-", " "));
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

            // Success needs both a parsed response and at least one product; an empty array falls
            // to the warning branch.
            if (response == "ok" && !mSpinnerItems.isEmpty()) {
                session = SessionState.getInstance(context);
                // The first product is stored in the session before PriceLoader starts, so the
                // prices match the spinner's initial item.
                final IdNameItem husks = mSpinnerItems.get(0);
                String title_product = husks.getName();
                int stock_id_string = husks.getId();

                session.setProductName(title_product);
                session.setProductId(stock_id_string);
                spinner.setItems(strings);
                spinner.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Takes rupiahFormat from the activity field, since this task does not keep its
                // own copy.
                new PriceLoader(context, recyclerView, layout_produk, loadingLayout,
                        loadingLayout2, price_box, empty_layout, progressBar,
                        progressBar, rotateloading, nominalItemSets, adapter, rupiahFormat).execute();
            } else {
                // Without products, a warning dialog is shown and the purchase block, loader and
                // spinner are all hidden.
                MessageHelper message = new MessageHelper(context);
                message.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                lyt_theblock.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared product lists before the request starts, so stale entries cannot
            // stay paired with new labels.
            mSpinnerItems.clear();
            strings.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            layout_produk.setVisibility(View.VISIBLE);
        }
    }
}
