/*
 * Runs a GoPay balance top-up screen: the user enters a destination phone number or picks one,
 * chooses a product, and taps a price row to go to Checkout. onCreate stores product type id "8"
 * in the SessionState singleton and starts ProductLoadTask. On success that task selects the first
 * product, fills the spinner and starts PriceLoadTask, which fills the price list. Choosing
 * another spinner item starts PriceLoadTask again. Both tasks hold the activity's lists by
 * reference and read their request values (destination number, product type, product id) from the
 * session, so each value must be stored there before a task runs.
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

import androidx.appcompat.app.AlertDialog;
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
import calrilor.com.app.adapter2.Nominal;
import calrilor.com.app.adapter2.NominalAdapter;
import calrilor.com.app.adapter2.Payment;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

/**
 * View fields are looked up once in onCreate and then handed to the load tasks, so each task and
 * the activity work on the same view objects.
 */
public class FormBeliSaldoGoPay extends AppCompatActivity {
    private MaterialSpinner spinner;
    private RecyclerView recyclerView;
    private CardView productCard, secondCard;
    private LinearLayout layoutLoading, layoutPriceList, layoutOrder;
    private RelativeLayout layoutLoading2, boxPrice;
    private LinearLayout layoutEmpty;
    private ProgressBar progressBar, progressBarExtra;
    private DottedProgressBar dottedLoader;
    private Context context;
    private SessionState session;
    private NominalAdapter adapter;
    private NumberFormat currencyFormat;
    private MyTextView infoHeader;

    private MaterialEditText phoneInput;
    private View backdrop, contactMenu, favoriteMenu;
    /**
     * True while the contact and favourite buttons are shown. toggleFabMenu is the only place that
     * flips it, so each open needs a matching toggle to close.
     */
    private boolean menuOpen = false;

    /**
     * Flips menuOpen first and then animates both menu items and the backdrop to match the new
     * state. The view passed in is the one whose icon rotates, so the backdrop and menu-button
     * handlers pass the fab itself and its icon turns back.
     */
    private void toggleFabMenu(View fabButton) {
        menuOpen = !menuOpen;
        ViewAnimations.rotateIcon(fabButton, menuOpen);
        if (menuOpen) {
            ViewAnimations.slideIn(contactMenu);
            ViewAnimations.slideIn(favoriteMenu);
            backdrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactMenu);
            ViewAnimations.slideOut(favoriteMenu);
            backdrop.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the system contact picker, limited to phone entries, with request code 1.
     * onActivityResult then queries the returned URI for the number and the display name.
     */
    private void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1);
    }
    /**
     * Request code 99 is sent, but onActivityResult branches on the result code. NomorFavorit has
     * to finish with result code 99 or 100 and a "NOMOR" extra for the number to reach the field.
     */
    private void pickFavorite() {
        startActivityForResult(new Intent(context, NomorFavorit.class), 99);
    }
    /**
     * CLEAR_TOP makes MainActivity the top of the task again if it is already in the stack, which
     * closes this screen. The "issplash" flag travels with it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }
    /**
     * On API 23 and higher, the picker opens at once when READ_CONTACTS is already granted. It
     * first shows the explanation dialog when the system says a rationale is due; otherwise it
     * asks directly with code 11. On older versions the permission comes with installation, so the
     * picker opens without asking.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    buildDialogPermission();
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
     * The dialog has no buttons. The permission request runs from its dismiss listener, so closing
     * the dialog in any way (back key, outside tap) leads on to the system prompt.
     */
    private void buildDialogPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Contacts access needed");
        dialog.setMessage("please confirm Contacts access");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onDismiss(DialogInterface electedDialog) {
                // This is reached only from the API 23+ branch of requestContactPermission, which
                // is what the TargetApi annotation relies on. Code 11 matches the case handled in
                // onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS}
                        , 11);
            }
        });
        dialog.show();
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        String number = "", name = "";
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Two queries run on the same contact URI. The first projects only the phone number;
            // the second returns all columns, so the display name can be read from it. Each cursor
            // is moved to its first row, read once and closed.
            Cursor phones = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor cur = getContentResolver().query(uri, null, null, null, null);
            phones.moveToFirst();
            cur.moveToFirst();
            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            phones.close();
            cur.close();
            // Normalise to local format: strip symbols, turn a leading 62 or 8 into a leading 0
            String telpon = number.replace("+", "").replace(" ", "").replace("-", "");
            String nomor = telpon.length() >= 2 ? (telpon).substring(0, 2) : telpon;
            if (nomor.equals("62")) {
                telpon = "0" + (telpon).substring(2);
            }
            String pertama = telpon.length() >= 1 ? telpon.substring(0, 1) : telpon;
            if (pertama.equals("8")) {
                telpon = "0" + telpon;
            }
            // Setting the text, clearing it and then appending leaves the cursor after the number.
            // Each change also reaches the debounced watcher, which copies the field into the
            // session. The toast shows the contact's name.
            phoneInput.setText(telpon);
            phoneInput.setText("");
            new MessageHelper(context).showToast(name);
            if (!TextUtils.isEmpty(telpon))
                phoneInput.append(telpon);
        } else if (resultCode == 99 || resultCode == 100) {
            // A favourite number goes into the field as returned, without the normalisation
            // applied to contacts.
            String res = data.getStringExtra("NOMOR");
            phoneInput.setText(res);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_saldo_gopay);
        context = this;
        session = SessionState.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup GoPay");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        productCard = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        boxPrice = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        dottedLoader = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        secondCard = findViewById(R.id.view2);
        layoutOrder = findViewById(R.id.urutan3);
        layoutPriceList = findViewById(R.id.boxListPrice);

        phoneInput = findViewById(R.id.txt_phone_number);
        // The session's destination number is updated only through this watcher, with a 1200L
        // debounce. ProductLoadTask sends whatever the session holds as nomorTujuan.
        phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable text) {
                session.setDestinationNumber(text.toString());

            }
        });
        // Asks for the soft keyboard for the focused view. Nothing happens when no view has focus
        // yet.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            inputManager.showSoftInput(view, 0);

        }
        backdrop = findViewById(R.id.back_drop);
        FloatingActionButton contactBtn = findViewById(R.id.contact);
        FloatingActionButton favoriteBtn = findViewById(R.id.favorite);
        ImageView fab = findViewById(R.id.fab_add);
        contactMenu = findViewById(R.id.lyt_contact);
        favoriteMenu = findViewById(R.id.lyt_favorite);

        // The menu items start hidden without animation and the backdrop starts gone, which
        // matches menuOpen being false. The first fab tap therefore opens the menu.
        ViewAnimations.hideInstantly(contactMenu);
        ViewAnimations.hideInstantly(favoriteMenu);
        backdrop.setVisibility(View.GONE);

        // The fab tap toggles the menu and also hides the keyboard of whichever view currently has
        // focus.
        fab.setOnClickListener(v -> {
            toggleFabMenu(v);
            InputMethodManager inputManager1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view1 = this.getCurrentFocus();
            if (view1 != null) {
                inputManager1.hideSoftInputFromWindow(view1.getWindowToken(), 0);

            }
        });
        // The backdrop is visible only while the menu is open, so tapping it always closes the
        // menu.
        backdrop.setOnClickListener(v -> {
            toggleFabMenu(fab);
            InputMethodManager inputManager1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view1 = this.getCurrentFocus();
            if (view1 != null) {
                inputManager1.hideSoftInputFromWindow(view1.getWindowToken(), 0);

            }
        });

        // Starts the permission-and-picker flow and closes the menu. The picker result arrives
        // later in onActivityResult.
        contactBtn.setOnClickListener(v -> {
            requestContactPermission();
            toggleFabMenu(fab);
        });

        favoriteBtn.setOnClickListener(v -> {
            pickFavorite();
            toggleFabMenu(fab);
        });
        // When the caller supplies a "NOMOR" extra, it prefills the number field. The text watcher
        // then copies it into the session.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneInput.setText(nomor);
        }


        // Indonesian-locale currency format. It is handed to every PriceLoadTask.
        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // position indexes productTypes, which lines up with the spinner's productNames because
        // ProductLoadTask fills both in one loop. The product id must be stored in the session
        // before PriceLoadTask starts, because that task reads idProduk from the session.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                Nominal produk = productTypes.get(position);
                session.setProductName(produk.getName());
                session.setProductId(produk.getId());
                new PriceLoadTask(context, recyclerView, productCard, layoutLoading, layoutLoading2, boxPrice, layoutEmpty, progressBar, progressBar, dottedLoader, products, adapter, currencyFormat).execute();

            }
        });
        // A row tap needs a non-empty number field. position indexes products, the same list the
        // adapter displays. The price id, nominal and price are stored in the session for Checkout
        // to use.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(FormBeliSaldoGoPay.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!phoneInput.getText().toString().isEmpty()) {
                    Payment datalist = products.get(position);
                    session.setPriceId(datalist.getId());
                    session.setNominal(datalist.getTitle());
                    session.setProductPrice(datalist.getStatus());
                    // Only a row whose subtitle equals this exact markup string opens Checkout.
                    // Any other subtitle shows the product-disruption toast and stays on this
                    // screen.
                    if (datalist.getSubtitle().equals("<font color=#009900>Produk normal</font>")) {
                        startActivity(new Intent(context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                    } else {
                        new MessageHelper(context).showToast("Maaf produk ini sedang gangguan!");
                    }
                } else {
                    new MessageHelper(context).showToast("Isi nomor HP Pelanggan");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        }));

        // Type "8" is sent by ProductLoadTask as idJenisProduk, so it must be set before the task
        // starts. The spinner stays hidden until products arrive.
        session.setProductTypeId("8");
        session.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);

        // Starts the load chain: product list first, then prices for the first product.
        new ProductLoadTask(context, spinner, recyclerView, productCard, layoutLoading, layoutLoading2, boxPrice, layoutEmpty, progressBar, progressBarExtra, dottedLoader, productTypes, productNames, products, adapter, secondCard, infoHeader).execute();


    }


    private List<Payment> products = new ArrayList<>();
    /**
     * ProductLoadTask clears these two lists and fills them together, one entry each per server
     * item, so index i in both refers to the same product.
     */
    final List<Nominal> productTypes = new ArrayList<Nominal>();
    final List<String> productNames = new ArrayList<String>();

    /**
     * Fetches the product list for the session's product type and, when at least one product comes
     * back, hands over to PriceLoadTask.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private MaterialSpinner spinner;
        private String result = "";
        private RecyclerView recyclerView;
        private CardView productCard;
        private LinearLayout layoutLoading;
        private RelativeLayout layoutLoading2, boxPrice;
        private LinearLayout layoutEmpty;
        private ProgressBar progressBar, progressBarExtra;
        private DottedProgressBar dottedLoader;
        List<Payment> products;
        List<Nominal> productTypes;
        List<String> productNames;
        private SessionState session;

        private NominalAdapter adapter;
        private CardView secondCard;
        private MyTextView infoHeader;


        /**
         * The fresh lists made at the top are replaced by the ones passed in, so the task clears
         * and fills the activity's own lists. session stays unset until doInBackground.
         */
        public ProductLoadTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView, CardView productCard, LinearLayout layoutLoading, RelativeLayout layoutLoading2, RelativeLayout boxPrice, LinearLayout layoutEmpty, ProgressBar progressBar, ProgressBar progressBarExtra, DottedProgressBar dottedLoader, List<Nominal> productTypes, List<String> productNames, List<Payment> products, NominalAdapter adapter, CardView secondCard, MyTextView infoHeader) {
            this.products = new ArrayList<Payment>();
            this.productTypes = new ArrayList<Nominal>();
            this.productNames = new ArrayList<String>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.layoutLoading = layoutLoading;
            this.layoutLoading2 = layoutLoading2;
            this.boxPrice = boxPrice;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarExtra = progressBarExtra;
            this.dottedLoader = dottedLoader;
            this.products = products;
            this.productTypes = productTypes;
            this.productNames = productNames;
            this.secondCard = secondCard;
            this.infoHeader = infoHeader;
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // context is reassigned to the enclosing activity, and the session singleton is
            // fetched from it.
            session = SessionState.getInstance(context = FormBeliSaldoGoPay.this);
            // The URL joins the stored VPN base URL, a string resource path and "?get=produk". The
            // request is a POST carrying the login fields, agent id, destination number, product
            // type, merchant, session key and licence key.
            String getProdukUrl = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> urlParameter = new HashMap<>();
            urlParameter.put("username", SessionPrefs.getLoginUsername(context));
            urlParameter.put("idagen", SessionPrefs.getIdAgen(context));
            urlParameter.put("password", SessionPrefs.getLoginPassword(context));
            urlParameter.put("nomorTujuan", session.getDestinationNumber());
            urlParameter.put("idJenisProduk", session.getProductTypeId());
            urlParameter.put("merchant", SessionPrefs.getMerchant(context));
            urlParameter.put("session_key", SessionPrefs.getSessionKey(context));
            urlParameter.put("lisensikey", SessionPrefs.getLisensiKey(context));
            try {
                result = new HttpClient().post(getProdukUrl, urlParameter);
                // The response must be a JSON array of objects, each with an integer "id" and a
                // "nama_produk". On a JSONException, result keeps the raw response rather than
                // "ok", so onPostExecute takes the failure branch.
                JSONArray menus = new JSONArray(result);
                productTypes.clear();
                productNames.clear();
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject objek = menus.getJSONObject(i);
                    Nominal productType = new Nominal(objek.getInt("id"), objek.getString("nama_produk"));
                    productTypes.add(productType);
                    // The spinner label is the name in upper case with hyphens turned to spaces;
                    // for example "abc-def" becomes "ABC DEF".
                    productNames.add(objek.getString("nama_produk").toUpperCase().replace("-", " "));
                }
                result = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs the "ok" marker and at least one product. Product 0 becomes the
            // selection, matching the spinner's first item, and its price list is loaded next.
            if (result == "ok" && !productTypes.isEmpty()) {
                session = SessionState.getInstance(context = FormBeliSaldoGoPay.this);
                Nominal produk = productTypes.get(0);
                session.setProductName(produk.getName());
                session.setProductId(produk.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
                new PriceLoadTask(context, recyclerView, productCard, layoutLoading, layoutLoading2, boxPrice, layoutEmpty, progressBar, progressBar, dottedLoader, products, adapter, currencyFormat).execute();
            } else {
                // When the fetch fails or the list is empty, a warning dialog appears and the
                // order section, loader and spinner are hidden.
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                layoutOrder.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared lists are emptied and the loading layout is shown before the request
            // begins.
            productTypes.clear();
            productNames.clear();
            layoutLoading.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts as RIGHT_LEFT and is set to FADE_IN on each successful price load, then passed to the
     * new NominalAdapter.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;

    /**
     * Fetches the price list for the product id held in the session and shows it in the recycler
     * view, or shows the empty view when the fetch fails.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private RecyclerView recyclerView;
        private CardView productCard;
        private LinearLayout layoutLoading;
        private RelativeLayout layoutLoading2, boxPrice;
        private LinearLayout layoutEmpty;
        private ProgressBar progressBar, progressBarExtra;
        private Context context;
        private String logTag = "CekNominal", response = "";
        private SessionState session;
        private NumberFormat currencyFormat;
        private DottedProgressBar dottedLoader;
        private NominalAdapter adapter;
        List<Payment> products;
        /**
         * Holds rows parsed in the background until onPostExecute copies them into the shared
         * products list.
         */
        private final List<Payment> loaded = new ArrayList<Payment>();

        public PriceLoadTask(Context context, RecyclerView recyclerView, CardView productCard, LinearLayout layoutLoading, RelativeLayout layoutLoading2, RelativeLayout boxPrice, LinearLayout layoutEmpty, ProgressBar progressBar, ProgressBar progressBarExtra, DottedProgressBar dottedLoader, List<Payment> products, NominalAdapter adapter, NumberFormat currencyFormat) {
            this.products = new ArrayList<Payment>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.productCard = productCard;
            this.layoutLoading = layoutLoading;
            this.layoutLoading2 = layoutLoading2;
            this.boxPrice = boxPrice;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarExtra = progressBarExtra;
            this.dottedLoader = dottedLoader;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... params) {
            session = SessionState.getInstance(context = FormBeliSaldoGoPay.this);
            // The same endpoint as the product request, but with "?get=price" and the session's
            // product id as idProduk.
            String getPriceUrl = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> urlParameter = new HashMap<>();
            urlParameter.put("username", SessionPrefs.getLoginUsername(context));
            urlParameter.put("idagen", SessionPrefs.getIdAgen(context));
            urlParameter.put("password", SessionPrefs.getLoginPassword(context));
            urlParameter.put("idProduk", String.valueOf(session.getProductId()));
            urlParameter.put("merchant", SessionPrefs.getMerchant(context));
            urlParameter.put("session_key", SessionPrefs.getSessionKey(context));
            urlParameter.put("lisensikey", SessionPrefs.getLisensiKey(context));
            // Credentials are left out of the log
            HashMap<String, String> loggedParameter = new HashMap<>(urlParameter);
            loggedParameter.remove("password");
            loggedParameter.remove("session_key");
            loggedParameter.remove("lisensikey");
            Log.d(logTag, "" + loggedParameter);
            try {
                response = new HttpClient().post(getPriceUrl, urlParameter);
                JSONArray menus = new JSONArray(response);
                // Parsed into a separate list; the shared list is refilled on the main thread.
                loaded.clear();
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject objek = menus.getJSONObject(i);
                    // The "id" string is parsed to an int, and "nominal_produk" is passed in two
                    // argument positions.
                    Payment itemObjek = new Payment(Integer.parseInt(objek.getString("id")), objek.getString("nominal_produk"), objek.getString("keterangan_produk"),
                            objek.getString("harga_produk"), objek.getString("nominal_produk"), objek.getString("icon_produk"));
                    loaded.add(itemObjek);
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

            // On success, the shared list's contents are replaced with the parsed rows, a new
            // adapter and a linear layout manager are attached, and the loader and empty view are
            // hidden.
            if (response == "ok") {
                layoutPriceList.setVisibility(View.VISIBLE);
                products.clear();
                products.addAll(loaded);
                session = SessionState.getInstance(context = FormBeliSaldoGoPay.this);
                animationType = ViewAnimator.FADE_IN;

                // A new NominalAdapter is built over the shared products list on each successful
                // load, so row positions match products indexes in the click handler.
                adapter = new NominalAdapter(context, session, products, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                layoutOrder.setVisibility(View.VISIBLE);
                dottedLoader.setVisibility(View.GONE);
                dottedLoader.stopProgress();
                layoutLoading2.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.GONE);
            } else {
                // On failure, the price box stays visible with the empty view, and the list and
                // order section are hidden.
                boxPrice.setVisibility(View.VISIBLE);
                products.clear();
                dottedLoader.stopProgress();
                layoutLoading2.setVisibility(View.GONE);
                layoutPriceList.setVisibility(View.GONE);
                layoutOrder.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied and the dotted loader is shown inside the price box. The
            // list and the empty view stay hidden until the response is handled.
            products.clear();
            boxPrice.setVisibility(View.VISIBLE);
            layoutLoading2.setVisibility(View.VISIBLE);
            dottedLoader.setVisibility(View.VISIBLE);
            dottedLoader.startProgress();
            layoutPriceList.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

}
