/*
 * Screen for topping up a Grab balance: it loads a product list for a fixed product type, fills a
 * spinner with the product names, then loads the price list of the chosen product into a
 * RecyclerView. The destination number can come from typing, the contact picker, the favorites
 * screen or an intent extra. It is kept in the SessionState singleton along with the chosen
 * product and price. ProductLoadTask and PriceLoadTask post form data with HttpClient and parse
 * JSON arrays off the UI thread, then update views in onPostExecute; a successful product load
 * chains a price load for the first product. Tapping a price saves it in the session and opens
 * Checkout when the item's description marks it as normal.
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
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliSaldoGrab extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the permission code casts it to Activity, so it must stay
     * an Activity.
     */
    private Context context;
    private CardView cardProduct,cardView2;
    private RecyclerView recyclerView;
    /**
     * Products from the last product load, in the same order as namaList, so one spinner position
     * indexes both lists. ProductLoadTask receives this exact list object and fills it.
     */
    private final List<IdNameItem> itemList = new ArrayList<>();
    /**
     * Display names fed to the spinner, built alongside itemList.
     */
    private final List<String> namaList = new ArrayList<>();
    /**
     * Prices currently shown. PriceLoadTask swaps its contents on success, and the click handler
     * reads it by adapter position, so both must keep using this same list object.
     */
    private List<NominalItem> productList = new ArrayList<>();
    private MaterialSpinner spinner;
    private NominalAdapter productAdapter;
    private LinearLayout layoutLoading,layoutUrutan,layoutBoxListPrice,layoutEmpty;
    private RelativeLayout layoutLoading2,layoutBoxPrice;
    /**
     * Only read when PriceLoadTask builds an adapter, and it is set to FADE_IN just before that.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    private SessionState sessionManager;
    private DottedProgressBar rotateLoading;
    private ProgressBar progressBar,progressBar2;
    private NumberFormat currencyFormat;
    private MaterialEditText txtPhoneNumber;
    private View backDrop, lytContact, lytFavorite;
    private MyTextView txtInfoHeader;

    /**
     * Returns to MainActivity instead of finishing. With FLAG_ACTIVITY_CLEAR_TOP, an existing
     * MainActivity in the task is brought forward and every activity above it, this one included,
     * is finished.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent k = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true);
        startActivity(k);
        return true;
    }

    /**
     * True while the contact and favorite rows are shown. toggleFabMenu is the only writer, so
     * every open or close must go through it to keep the icon, the rows and the backdrop in step.
     */
    private boolean fabExpanded = false;

    /**
     * Flips the state and animates to match it. Expanding slides both action rows in and shows the
     * backdrop; collapsing slides them out and hides it. Callers pass the kebab view so that its
     * icon rotation follows the state.
     */
    private void toggleFabMenu(View fab) {
        fabExpanded = !fabExpanded;
        ViewAnimations.rotateIcon(fab, fabExpanded);
        if (fabExpanded) {
            ViewAnimations.slideIn(lytContact);
            ViewAnimations.slideIn(lytFavorite);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(lytContact);
            ViewAnimations.slideOut(lytFavorite);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the contact picker once READ_CONTACTS is granted. Below API 23, permissions are
     * granted at install, so it goes straight to pickContact. Otherwise a missing permission ends
     * this call after requesting it with code 11, and onRequestPermissionsResult opens the picker
     * only if the user grants it.
     */
    public void requestContactPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readContactPermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CONTACTS);
            if (readContactPermission != PackageManager.PERMISSION_GRANTED) {

                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, Manifest.permission.READ_CONTACTS)) {
                    // Provide an additional rationale to the user if the permission was not granted
                    // and the user would benefit from additional context for the use of the permission.
                    // For example if the user has previously denied the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    // The request is made whenever the dialog is dismissed, by any means, so the
                    // system prompt always follows the rationale.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            FormBeliSaldoGrab.this.requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    builder.show();
                    return;
                }

                // Contact permissions have not been granted yet. Request them directly.
                androidx.core.app.ActivityCompat.requestPermissions((Activity) this.context
                        , new String[]{Manifest.permission.READ_CONTACTS}
                        , 11);
                return;
            }

            // Permission already granted on API 23 or later.
            pickContact();

            return;
        }

        pickContact();
    }

    /**
     * Asks for a phone-number row rather than a whole contact, so that onActivityResult can query
     * the returned URI for the number column. Request code 1 is not checked there; only the result
     * code is.
     */
    private void pickContact(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * onActivityResult tells this result apart by its result code, not by request code 99.
     */
    private void openFavorites() {
        FormBeliSaldoGrab.this.startActivityForResult(new Intent(FormBeliSaldoGrab.this.context, NomorFavorit.class), 99);
    }

    /**
     * Branches on resultCode only. RESULT_OK means data holds a phone row URI: the number comes
     * from a query with a "data1" projection and the display name from a full query, and both
     * cursors are assumed to have a first row. Result codes 99 or 100 read the NOMOR extra
     * instead.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Uri uri = data.getData();
            Cursor phoneCursor = getContentResolver().query(uri, new String[] {"data1"},null,null,null);
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            phoneCursor.moveToFirst();
            cursor.moveToFirst();
            int column_index_number = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int column_index_name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String number = phoneCursor.getString(column_index_number);
            String name = cursor.getString(column_index_name);
            phoneCursor.close();
            cursor.close();
            // Strips separators, then rewrites the prefix. For example, "+62 812-3456-789" becomes
            // "628123456789" and then "08123456789". A number read as "8123456789" also gets a
            // leading 0 and becomes "08123456789".
            number = number.replace("+","");
            number = number.replace(" ","");
            number = number.replace("-","");
            // The length guards keep substring from throwing on numbers of zero or one digit.
            String check = number.length() >= 2 ? number.substring(0,2) : number;
            if(check.equals("62")) {
                number = "0"+number.substring(2);

            }
            String first = number.length() >= 1 ? number.substring(0,1) : number;
            if(first.equals("8")) {
                number = "0"+number;

            }
            // Changing the text fires the debounced watcher registered in onCreate, and that is
            // how a picked number reaches the session. The field ends up holding the number
            // appended after the clear, or stays empty if the number is empty.
            txtPhoneNumber.setText(number);
            txtPhoneNumber.setText("");
            new MessageHelper(context).showToast(name);
            if (!TextUtils.isEmpty(number))txtPhoneNumber.append(number);


        } else if (resultCode == 99 || resultCode == 100) {

            String nomor = data.getStringExtra("NOMOR");
            // setText(null) leaves the field empty when the extra is absent.
            txtPhoneNumber.setText(nomor);

        }
    }

    /**
     * Handles only request code 11. A denial, or an empty result from a cancelled request, leaves
     * the picker closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }

    /**
     * Wires the views, the number watcher, the FAB menu and the spinner and list listeners. It
     * then stores the fixed product type in the session and starts the first ProductLoadTask.
     * Order matters here: the session values the task reads must be set before the execute at the
     * end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_saldo_grab);
        context = this;
        sessionManager = SessionState.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup Grab");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        cardProduct = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        layoutBoxPrice = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBar2 = findViewById(R.id.progressBar2);
        rotateLoading = findViewById(R.id.rotateloading);
        txtInfoHeader = findViewById(R.id.txt_info_header);
        cardView2 = findViewById(R.id.view2);
        layoutUrutan = findViewById(R.id.urutan3);
        layoutBoxListPrice = findViewById(R.id.boxListPrice);
        txtPhoneNumber = findViewById(R.id.txt_phone_number);


        // Same view as txtPhoneNumber. Typed numbers reach the session through this watcher,
        // with a 1200 delay. ProductLoadTask later sends session.getDestinationNumber() as nomorTujuan.
        final MaterialEditText txtPhone = findViewById(R.id.txt_phone_number);
        txtPhone.addTextChangedListener(new DebouncedTextWatcher(1200) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                // Stores the text exactly as typed; only picked contacts go through the prefix
                // rewriting in onActivityResult.
                sessionManager.setDestinationNumber(editable.toString());
            }
        });

        // Show the keyboard for the focused field
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and the keyboard request is skipped
        // in that case.
        if (currentFocus != null) {
            imm.showSoftInput(currentFocus, 0);
        }

        // ── FAB expand/collapse setup ──
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton btnContact = findViewById(R.id.contact);
        FloatingActionButton btnFavorite = findViewById(R.id.favorite);
        ImageView fabKebab = findViewById(R.id.fab_add);

        lytContact = findViewById(R.id.lyt_contact);
        lytFavorite = findViewById(R.id.lyt_favorite);

        // Both action rows start hidden and the backdrop gone, which matches fabExpanded starting
        // as false.
        ViewAnimations.hideInstantly(lytContact);
        ViewAnimations.hideInstantly(lytFavorite);
        backDrop.setVisibility(View.GONE);

        // Kebab toggle
        fabKebab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                // Hide the keyboard while the menu is toggled
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        // Backdrop dismiss
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop is visible only while the menu is expanded, so this toggle
                // collapses it.
                toggleFabMenu(fabKebab);
                // Hide the keyboard while the menu is toggled
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        // Contact picker
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormBeliSaldoGrab.this.requestContactPermission();
                toggleFabMenu(fabKebab);
            }
        });

        // Favorites
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormBeliSaldoGrab.this.openFavorites();
                toggleFabMenu(fabKebab);
            }
        });
        // ─── EOF FAB expand/collapse setup ───



        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            // Prefilled text is stored in the session at once, before the product load reads it.
            String FROM = extras.getString("NOMOR");
            // Without a NOMOR extra, setText(null) gives an empty field, and an empty number is
            // stored.
            txtPhone.setText(FROM);
            sessionManager.setDestinationNumber(txtPhone.getText().toString());
        }

        // Indonesian rupiah format, passed to each PriceLoadTask that the spinner starts.
        NumberFormat rupiahFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                // The position maps straight into itemList because namaList, which feeds the
                // spinner, is built in the same order.
                IdNameItem product = itemList.get(position);
                sessionManager.setProductName(product.getName());
                // The product id must be in the session before PriceLoadTask executes, because
                // that task reads it from there.
                sessionManager.setProductId(product.getId());

                new PriceLoadTask(context, recyclerView,
                        cardProduct,  layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty,
                        progressBar2, progressBar2, rotateLoading, productList, productAdapter,
                        rupiahFormat).execute();

            }
        });


        // The listener reports the tapped position; long clicks do nothing.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // The check reads the field's current text, not the number stored in the session.
                if (!FormBeliSaldoGrab.this.txtPhoneNumber.getText().toString().isEmpty()) {
                    NominalItem item = (NominalItem) FormBeliSaldoGrab.this.productList.get(position);

                    // These session values are written before the availability check, so tapping
                    // an unavailable item still replaces the previous choice.
                    sessionManager.setPriceId(item.getId());
                    sessionManager.setNominal(item.getTitle());
                    sessionManager.setProductPrice(item.getPrice());

                    // Only an exact match of this description string leads to checkout; any other
                    // description shows a toast instead.
                    if(item.getDescription().equals("<font color=#009900>Produk normal</font>")) {

                        startActivity(new Intent(FormBeliSaldoGrab.this.context, Checkout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true));

                    }else{

                        new MessageHelper(FormBeliSaldoGrab.this.context).showToast("Maaf produk ini sedang gangguan!");

                    }


                } else {
                    new MessageHelper(FormBeliSaldoGrab.this.context).showToast("Isi nomor HP Pelanggan");
                }
            }
        }));

        // Must be set before ProductLoadTask runs, because that task sends session.getProductTypeId() as
        // idJenisProduk.
        sessionManager.setProductTypeId("7");
        sessionManager.setConfirmFlag("no");

        // Stays hidden until ProductLoadTask has names to show.
        spinner.setVisibility(View.GONE);

        // Load product list

        new ProductLoadTask(context, spinner, recyclerView,
                cardProduct,  layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty,
                progressBar2, progressBar, rotateLoading, itemList, namaList, productList, productAdapter, cardView2, txtInfoHeader)
                .execute();

    }

    /**
     * Loads the product list for the type in session.getProductTypeId() and the number in session.getDestinationNumber().
     * On success it fills the spinner, then chains a PriceLoadTask for the first product.
     */
    public class ProductLoadTask extends AsyncTask<Void,Void,Void>
    {

        private SessionState session;
        private String logTag = "CekProduk";
        /**
         * Holds the raw response until parsing succeeds, then "ok"; onPostExecute checks for that
         * literal.
         */
        private String result = "";
        // variable untuk loader
        private Context context;
        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView cardProduct,cardView2;
        private LinearLayout layoutProduk, layoutEmptyState;
        private RelativeLayout layoutPrice, layoutBoxPrice;
        private ProgressBar progressLoading, progressSmall;
        private DottedProgressBar dottedLoading;
        private MyTextView txtInfoHeader;
        List<NominalItem> products;
        List<IdNameItem> itemList;
        List<String> namaList;
        private NominalAdapter adapter;

        public ProductLoadTask(Context cntx,  MaterialSpinner sprn, RecyclerView rcl, CardView card, LinearLayout llyt, RelativeLayout rlyt, RelativeLayout blyt, LinearLayout lle, ProgressBar pb, ProgressBar pbsmall,
                               DottedProgressBar dp, List<IdNameItem> item, List<String> nama, List<NominalItem> list, NominalAdapter adpt, CardView cv2, MyTextView mtv2)
        {
            // These fresh lists are replaced further down by the caller's lists, so the task fills
            // the activity's own itemList, namaList and productList.
            products = new ArrayList<>();
            itemList = new ArrayList<>();
            namaList = new ArrayList<>();
            context = cntx;
            spinner = sprn;
            recyclerView = rcl;
            cardProduct = card;
            // Parameters map by position. From onCreate, llyt is R.id.layout_loading, rlyt is
            // R.id.layout_loading2 and blyt is R.id.boxPrice, stored here as layoutProduk,
            // layoutBoxPrice and layoutPrice.
            layoutProduk = llyt;
            layoutBoxPrice = rlyt;
            layoutPrice = blyt;
            layoutEmptyState = lle;
            progressLoading = pb;
            progressSmall = pbsmall;
            dottedLoading = dp;
            products = list;
            adapter = adpt;
            itemList = item;
            namaList = nama;
            cardView2 = cv2;
            txtInfoHeader = mtv2;

        }

        @Override
        protected Void doInBackground(Void... voids) {

            session = SessionState.getInstance(FormBeliSaldoGrab.this);
            context = FormBeliSaldoGrab.this;

            // Same endpoint as PriceLoadTask; the get query parameter tells the two requests
            // apart.
            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";

            HashMap<String,String> data = new HashMap<>();
            data.put("username", SessionPrefs.getLoginUsername(context));
            data.put("idagen", SessionPrefs.getIdAgen(context));
            data.put("password", SessionPrefs.getLoginPassword(context));
            // Sends whatever the session holds now, which is empty on a first load without a NOMOR
            // extra unless typing has already been stored.
            data.put("nomorTujuan", session.getDestinationNumber());
            data.put("idJenisProduk", session.getProductTypeId());
            data.put("merchant", SessionPrefs.getMerchant(context));
            data.put("session_key", SessionPrefs.getSessionKey(context));
            data.put("lisensikey", SessionPrefs.getLisensiKey(context));

            // Logs only the keys, not the credential values.
            Log.d(logTag, "" + data.keySet());

            try {

                result = new HttpClient().post(url, data);

                // A response that isn't a JSON array throws JSONException and leaves result
                // holding the raw text, so onPostExecute takes the warning branch.
                JSONArray jsonArr = new JSONArray(result);

                itemList.clear();
                namaList.clear();

                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject obj = jsonArr.getJSONObject(i);

                    IdNameItem itemIdName = new IdNameItem(
                            obj.getInt("id")
                            , obj.getString("nama_produk"));

                    itemList.add(itemIdName);

                    // Display form of the name; for example, "grab-driver" becomes "GRAB DRIVER".
                    namaList.add(obj.getString("nama_produk").toUpperCase().replace("-", " "));

                }

                // Reached only after the whole array has been parsed.
                result = "ok";

            } catch (JSONException e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Both "ok" literals are the same interned string, so the reference check holds only
            // when doInBackground reached its last assignment. An empty array parses without error
            // but fails the isEmpty check and shows the warning.
            if(result == "ok" && !itemList.isEmpty())
            {
                session = SessionState.getInstance(FormBeliSaldoGrab.this);
                context = FormBeliSaldoGrab.this;
                // The first product becomes the current choice before the chained price load,
                // which reads its id from the session.
                IdNameItem product = itemList.get(0);
                session.setProductName(product.getName());
                session.setProductId(product.getId());
                spinner.setItems(namaList);
                spinner.setVisibility(View.VISIBLE);
                layoutProduk.setVisibility(View.GONE);

                // Passes layoutProduk, layoutBoxPrice and layoutPrice in that order, so
                // PriceLoadTask gets R.id.layout_loading2 as its layoutPrice and R.id.boxPrice as
                // its txtHeader. This is the same mapping the spinner listener produces.
                new PriceLoadTask(context, recyclerView,
                        cardProduct,  layoutProduk, layoutBoxPrice, layoutPrice, layoutEmptyState,
                        progressLoading, progressLoading, dottedLoading, products, adapter,
                        currencyFormat).execute();

            }
            else
            {
                // context is the activity here, set in doInBackground.
                MessageHelper diag = new MessageHelper(context);
                diag.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                // layoutUrutan is read from the activity, not passed into the task.
                layoutUrutan.setVisibility(View.GONE);
                layoutProduk.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clears on the UI thread before the background work starts; doInBackground clears
            // again once the response has been parsed.
            itemList.clear();
            namaList.clear();
            layoutProduk.setVisibility(View.VISIBLE);
            cardProduct.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads the prices for the product id in session.getProductId() into the shared products
     * list. It rebuilds the adapter on each success.
     */
    public class PriceLoadTask extends AsyncTask<Void,Void,Void>
    {
        private SessionState session;
        private String logTag = "CekNominal";
        private String result = "";
        private Context context;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout  layoutProduk;
        private RelativeLayout txtHeader;
        private RelativeLayout layoutPrice;
        private ProgressBar progressLoading, progressSmall;
        private DottedProgressBar dottedLoading;
        List<NominalItem> products;
        /**
         * Filled off the UI thread. The shared products list is replaced only in onPostExecute, so
         * the list the RecyclerView reads is not changed from the background thread.
         */
        private List<NominalItem> loaded = new ArrayList<>();
        private NominalAdapter adapter;
        private NumberFormat currencyFormat;
        private LinearLayout layoutEmptyState;

        public PriceLoadTask(Context cntx,  RecyclerView rcl, CardView card, LinearLayout llyt, RelativeLayout lpr, RelativeLayout th,  LinearLayout lle, ProgressBar pb, ProgressBar pbsmall,
                             DottedProgressBar dp, List<NominalItem> list, NominalAdapter adpt, NumberFormat cf)
        {
            // Replaced below by the caller's list, so the task works on the activity's
            // productList.
            products = new ArrayList<>();
            context = cntx;
            recyclerView = rcl;
            cardView = card;
            layoutProduk = llyt;
            layoutPrice = lpr;
            txtHeader = th;
            layoutEmptyState = lle;
            progressLoading = pb;
            progressSmall = pbsmall;
            dottedLoading = dp;
            products = list;
            adapter = adpt;
            currencyFormat = cf;

        }
        @Override
        protected Void doInBackground(Void... voids) {

            session = SessionState.getInstance(FormBeliSaldoGrab.this);
            context = FormBeliSaldoGrab.this;

            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";

            HashMap<String,String> data = new HashMap<>();
            data.put("username", SessionPrefs.getLoginUsername(context));
            data.put("idagen", SessionPrefs.getIdAgen(context));
            data.put("password", SessionPrefs.getLoginPassword(context));
            // Read from the session, so setProductId must run before every execute. Both the
            // spinner listener and ProductLoadTask set it first.
            data.put("idProduk", String.valueOf(session.getProductId()));
            data.put("merchant", SessionPrefs.getMerchant(context));
            data.put("session_key", SessionPrefs.getSessionKey(context));
            data.put("lisensikey", SessionPrefs.getLisensiKey(context));

            Log.d(logTag, "" + data.keySet());

            try {

                result = new HttpClient().post(url, data);

                JSONArray jsonArr = new JSONArray(result);

                loaded.clear();

                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject obj = jsonArr.getJSONObject(i);

                    // The id arrives as a string and is parsed to int; nominal_produk fills two
                    // constructor slots.
                    NominalItem priceItem = new NominalItem(
                            Integer.parseInt(obj.getString("id")),
                            obj.getString("nominal_produk"),
                            obj.getString("keterangan_produk"),
                            obj.getString("harga_produk"),
                            obj.getString("nominal_produk"),
                            obj.getString("icon_produk")
                    );

                    loaded.add(priceItem);

                }

                result = "ok";

            } catch (JSONException e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {

            super.onPostExecute(aVoid);
            // Same literal check as in ProductLoadTask, but an empty array counts as success here:
            // it shows an empty list and keeps the empty-state view hidden.
            if(result == "ok")
            {
                layoutBoxListPrice.setVisibility(View.VISIBLE);
                session = SessionState.getInstance(FormBeliSaldoGrab.this);
                context = FormBeliSaldoGrab.this;
                animationType = ViewAnimator.FADE_IN;
                // Clear followed by addAll keeps the same list object, which the click handler
                // indexes by position.
                products.clear();
                products.addAll(loaded);
                // Each success builds a new adapter with the fade-in animation and attaches it
                // with a fresh LinearLayoutManager.
                adapter = new NominalAdapter(context, session, products, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(manager);
                layoutUrutan.setVisibility(View.VISIBLE);

                dottedLoading.setVisibility(View.GONE);
                dottedLoading.stopProgress();
                layoutPrice.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.GONE);
            }
            else
            {
                // On failure, the previous prices are dropped, and the empty-state view replaces
                // both the list and the ordering header.
                txtHeader.setVisibility(View.VISIBLE);
                products.clear();
                dottedLoading.stopProgress();
                layoutPrice.setVisibility(View.GONE);
                layoutBoxListPrice.setVisibility(View.GONE);
                layoutUrutan.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clears the shown prices and switches to the dotted loading view inside layoutPrice
            // while the request runs.
            products.clear();
            txtHeader.setVisibility(View.VISIBLE);
            layoutPrice.setVisibility(View.VISIBLE);
            dottedLoading.setVisibility(View.VISIBLE);
            dottedLoading.startProgress();
            layoutBoxListPrice.setVisibility(View.GONE);
            layoutEmptyState.setVisibility(View.GONE);

        }
    }

}
