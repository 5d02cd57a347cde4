/*
 * Lets the user buy Cinema 21 balance: it loads the product list for one product type, then the
 * prices of the chosen product, and sends a tapped price on to checkout. CekProdukTask posts the
 * session credentials with get=produk, fills the spinner and stores the first product, then starts
 * CekNominalTask. CekNominalTask posts with get=price for the product id held in SessionState and
 * shows the result in the recycler list. The destination number comes from typing, from the
 * contact picker, from the favorite-number screen or from a NOMOR extra. The chosen product, price
 * and number are handed to later screens through SessionState setters, not through intent extras.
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
import calrilor.com.app.adapter.IdNameItem;
import calrilor.com.app.adapter.NominalAdapter;
import calrilor.com.app.adapter.NominalItem;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliSaldoCinema extends AppCompatActivity {
    private LinearLayout layoutUrutan;
    private LinearLayout layoutBoxListPrice;
    private MyTextView txtInfoHeader;
    private RelativeLayout layoutLoading2;
    private LinearLayout layoutLoading;
    private RelativeLayout boxPrice;
    private LinearLayout layoutEmpty;
    private ProgressBar progressBar;
    private MaterialSpinner spinner;
    private CardView cardProduct;
    private RecyclerView recyclerView;
    private CardView cardInfo;
    private ProgressBar progressBar2;
    /**
     * Filled only in CekNominalTask.onPostExecute and given to each new NominalAdapter, so a
     * recycler position is also an index into this list when an item is tapped.
     */
    private List<NominalItem> priceList = new ArrayList<>();
    /**
     * Shared with CekProdukTask, which fills it in the same loop as productNames, so spinner
     * position i names productList entry i.
     */
    final List<IdNameItem> productList = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    private SessionState prefHelper;
    private DottedProgressBar dottedLoader;
    private MaterialEditText phoneNumberEdit;
    private NominalAdapter adapter;
    private Context context;
    /**
     * Replaced by FADE_IN on each successful price load before a new adapter is built, so the
     * RIGHT_LEFT start value is never passed to an adapter in the shown code.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    /**
     * Single source of truth for the floating menu; toggleFabMenu flips it, so the menu's state
     * after any call depends on how many calls came before.
     */
    private boolean menuOpen = false;

    private NumberFormat numberFormat;
    private View contactLayout;
    private View favoriteLayout;
    private View backDrop;

    /**
     * Flips menuOpen, then rotates the add icon and slides both option rows in or out to match.
     * The backdrop is shown only while the menu is open, so a tap outside the options lands on it
     * and closes the menu.
     */
    private void toggleFabMenu(View fabAdd) {
        menuOpen = !menuOpen;
        ViewAnimations.rotateIcon(fabAdd, menuOpen);

        if (menuOpen) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * The picker is limited to phone-number rows through the Phone content type, so the returned
     * uri points at a single number, which onActivityResult reads. It is launched with request
     * code 1.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    /**
     * Launched with PICK_FAVORITE_REQUEST; onActivityResult recognises the returned number by its
     * result code rather than this request code.
     */
    private void openFavorite() {
        startActivityForResult(new Intent(FormBeliSaldoCinema.this.context, NomorFavorit.class), PICK_FAVORITE_REQUEST);
    }

    /**
     * Returns to MainActivity with CLEAR_TOP and the issplash extra set to true instead of using
     * the default up navigation; returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(this.context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }

    /**
     * On API 23 and up, without READ_CONTACTS, either shows a rationale dialog that asks for the
     * permission once it is dismissed, or asks at once; the answer arrives in
     * onRequestPermissionsResult, which opens the picker only if it was granted. With the
     * permission already held, or below API 23, the picker opens directly. The casts to Activity
     * hold because context is set to this activity in onCreate.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Request code shared by both permission requests and the switch in
     * onRequestPermissionsResult; the two must stay equal.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 11;
    private static final int PICK_FAVORITE_REQUEST = 99;

    /**
     * The branch depends only on resultCode, not on reqCode: RESULT_OK is read as a contact pick
     * from the uri in data, while result codes 99 or 100 take the number from the NOMOR extra.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            String phoneNo = null;
            String name = null;
            Uri uri = data.getData();
            // Two queries on the same uri: one with only the NUMBER column, one with every column
            // so the DISPLAY_NAME can be read for the toast.
            Cursor phones = getContentResolver().query(uri, new String[]{Phone.NUMBER}, null, null, null);
            cursor = getContentResolver().query(uri, null, null, null, null);
            phones.moveToFirst();
            cursor.moveToFirst();
            phoneNo = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            phones.close();
            cursor.close();

            // Normalize to local format: strip separators, turn a 62 country prefix or a bare 8 into a leading 0
            phoneNo = phoneNo.replace("+", "");
            phoneNo = phoneNo.replace(" ", "");
            phoneNo = phoneNo.replace("-", "");
            // Example: "+62 812-3456" loses its separators to become "628123456", and the 62
            // prefix is swapped for a leading 0, giving "08123456", which then no longer starts
            // with 8.
            if (phoneNo.startsWith("62"))
            {
                phoneNo = "0" + phoneNo.substring(2);
            }
            // Example: a number saved as "812 345" becomes "812345" and then "0812345".
            if (phoneNo.startsWith("8"))
            {
                phoneNo = "0" + phoneNo;
            }
            // The second setText clears the first right away; emptying the field and then
            // appending puts the cursor after the last digit.
            phoneNumberEdit.setText(phoneNo);
            phoneNumberEdit.setText("");
            new MessageHelper(context).showToast(name);

            if (!TextUtils.isEmpty(phoneNo))
                phoneNumberEdit.append(phoneNo);
        } else if(resultCode == PICK_FAVORITE_REQUEST || resultCode == 100) {
            String getNumber = data.getStringExtra("NOMOR");
            phoneNumberEdit.setText(getNumber);
        }
    }

    /**
     * Setup order matters: views and listeners are wired first, then the product type id and
     * confirm flag are written to SessionState, and only then is CekProdukTask started, since its
     * request reads idJenisProduk from SessionState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_saldo_cinema);

        context = FormBeliSaldoCinema.this;
        prefHelper = SessionState.getInstance(FormBeliSaldoCinema.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cinema 21");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);

        spinner = findViewById(R.id.spinner);
        cardProduct = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        boxPrice = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        dottedLoader = findViewById(R.id.rotateloading);
        txtInfoHeader = findViewById(R.id.txt_info_header);
        cardInfo = findViewById(R.id.view2);
        layoutUrutan = findViewById(R.id.urutan3);
        layoutBoxListPrice = findViewById(R.id.boxListPrice);
        phoneNumberEdit = findViewById(R.id.txt_phone_number);

        // Each settled edit is written to SessionState as the destination number, which
        // CekProdukTask sends as nomorTujuan; the value passed is the watcher's delay argument.
        phoneNumberEdit.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                prefHelper.setDestinationNumber(s.toString());
            }
        });

        // Runs right after setContentView, so the keyboard is shown only if a view already holds
        // focus at this point.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        backDrop = findViewById(R.id.back_drop);

        FloatingActionButton contact = findViewById(R.id.contact);
        FloatingActionButton favorite = findViewById(R.id.favorite);
        ImageView fabAdd = findViewById(R.id.fab_add);
        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);

        // The option rows start hidden and the backdrop gone, matching menuOpen starting false.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        backDrop.setVisibility(View.GONE);

        // Opening or closing the menu also hides the keyboard so it does not cover the options.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fabAdd);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View aview = getCurrentFocus();
                if (aview != null) {
                    imm.hideSoftInputFromWindow(aview.getWindowToken(), 0);
                }
            }
        });

        // Asks for the permission or opens the picker, then calls toggleFabMenu to close the menu
        // it was reached from.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
                toggleFabMenu(fabAdd);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorite();
                toggleFabMenu(fabAdd);
            }
        });

        // A number passed in the NOMOR extra fills the field, which also sets off the watcher
        // above.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String getNumber = extras.getString("NOMOR");
            phoneNumberEdit.setText(getNumber);
        }

        // Indonesian-locale currency format passed to each price task started from the spinner.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        // A new selection stores the product's name and id, then reloads prices; CekNominalTask
        // clears the current list in onPreExecute before the new request is sent.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                IdNameItem getProduct = productList.get(position);
                prefHelper.setProductName(getProduct.getName());
                // The product id is stored through setProductId. CekNominalTask reads it back
                // with getProductId and sends it as idProduk, so it must be set before the
                // price task starts.
                prefHelper.setProductId(getProduct.getId());
                new CekNominalTask(context, recyclerView, cardProduct, layoutLoading, layoutLoading2,
                        boxPrice, layoutEmpty, progressBar, progressBar, dottedLoader, priceList,
                        adapter, format).execute();
            }
        });

        // A tap needs a non-empty number field; it then stores the price id, nominal title and
        // price in SessionState for Checkout to use.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!phoneNumberEdit.getText().toString().isEmpty()) {
                    NominalItem item = priceList.get(position);
                    prefHelper.setPriceId(item.getId());
                    prefHelper.setNominal(item.getTitle());
                    prefHelper.setProductPrice(item.getPrice());
                    // Only an item whose description is exactly this markup string opens Checkout;
                    // any other description shows a notice that the product has a disruption, and
                    // the stored price values stay in place.
                    if (item.getDescription().equals("<font color=#009900>Produk normal</font>")) {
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

        // Sent as idJenisProduk by CekProdukTask; the spinner stays hidden until the product list
        // has loaded.
        prefHelper.setProductTypeId("16");
        prefHelper.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);
        new CekProdukTask(context, spinner, recyclerView, cardProduct, layoutLoading, layoutLoading2,
                boxPrice, layoutEmpty, progressBar, progressBar2, dottedLoader, productList,
                productNames, priceList, adapter, cardInfo, txtInfoHeader).execute();
    }

    /**
     * Only the contacts request code is handled; the picker opens only when the first result is a
     * grant, and a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }


    /**
     * Loads the products for the stored product type and fills the lists handed in by the
     * activity; the lists are shared with the activity, not copied, so the spinner listener
     * indexes the same entries. On success it chains to CekNominalTask for the first product.
     */
    public class CekProdukTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekProduk";
        private Context context;
        private String response = "";
        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView cardProduct;
        private LinearLayout layoutLoading;
        private RelativeLayout loadingLayout2;
        private RelativeLayout boxPriceLayout;
        private LinearLayout emptyLayout;
        private ProgressBar progressBar;
        private ProgressBar progressBar2;
        private DottedProgressBar dottedLoader;
        private CardView cardInfo;
        private MyTextView txtInfoHeader;
        private NominalAdapter adapter;
        List<NominalItem> priceList;
        List<IdNameItem> productList;
        List<String> productNames;
        private SessionState prefHelper;

        public CekProdukTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView,
                             CardView cardProduct, LinearLayout layoutLoading,
                             RelativeLayout loadingLayout2, RelativeLayout boxPriceLayout,
                             LinearLayout emptyLayout, ProgressBar progressBar, ProgressBar progressBar2,
                             DottedProgressBar dottedLoader, List<IdNameItem> productList, List<String> productNames,
                             List<NominalItem> priceList, NominalAdapter adapter,
                             CardView cardInfo, MyTextView txtInfoHeader) {
            this.priceList = new ArrayList<>();
            this.productList = new ArrayList<>();
            this.productNames = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardProduct = cardProduct;
            this.layoutLoading = layoutLoading;
            this.loadingLayout2 = loadingLayout2;
            this.boxPriceLayout = boxPriceLayout;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.dottedLoader = dottedLoader;
            this.priceList = priceList;
            this.productList = productList;
            this.productNames = productNames;
            this.adapter = adapter;
            this.cardInfo = cardInfo;
            this.txtInfoHeader = txtInfoHeader;
        }

        /**
         * Both shared lists are emptied on the main thread before the request, so a spinner
         * touched during loading finds no stale entries.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            productList.clear();
            productNames.clear();
            layoutLoading.setVisibility(View.VISIBLE);
            cardProduct.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // context is reset to the outer activity before it is used for the string resource and
            // the SessionState instance.
            prefHelper = SessionState.getInstance(context = FormBeliSaldoCinema.this);
            String url = SessionPrefs.getVpnUrl(FormBeliSaldoCinema.this) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> map = new HashMap<>();
            map.put("username", SessionPrefs.getLoginUsername(FormBeliSaldoCinema.this));
            map.put("idagen", SessionPrefs.getIdAgen(FormBeliSaldoCinema.this));
            map.put("password", SessionPrefs.getLoginPassword(FormBeliSaldoCinema.this));
            // This is the number last saved by the text watcher, which may be empty if nothing was
            // typed or passed in.
            map.put("nomorTujuan", prefHelper.getDestinationNumber());
            map.put("idJenisProduk", prefHelper.getProductTypeId());
            map.put("merchant", SessionPrefs.getMerchant(FormBeliSaldoCinema.this));
            map.put("session_key", SessionPrefs.getSessionKey(FormBeliSaldoCinema.this));
            map.put("lisensikey", SessionPrefs.getLisensiKey(FormBeliSaldoCinema.this));
            Log.d(logTag, "" + map.keySet());
            try {
                String reply = new HttpClient().post(url, map);
                this.response = reply;
                JSONArray array = new JSONArray(reply);
                // Emptied again before parsing so that only this reply's entries remain.
                productList.clear();
                productNames.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    IdNameItem idNameItem = new IdNameItem(object.getInt("id"), object.getString("nama_produk"));
                    productList.add(idNameItem);
                    // The spinner label is upper-cased with hyphens turned into spaces, e.g.
                    // "ab-cd" becomes "AB CD", while productList keeps the raw name.
                    productNames.add(object.getString("nama_produk").toUpperCase().replace("-", " "));
                }
                // Set only after every element has parsed; on a JSONException response keeps the
                // raw reply, so onPostExecute falls into the not-found branch.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs both a fully parsed reply and at least one product; an empty array
            // counts as not found.
            if (response == "ok" && !productList.isEmpty()) {
                prefHelper = SessionState.getInstance(context = FormBeliSaldoCinema.this);
                // The first product is stored as the default, matching the spinner's initial item,
                // so prices can load before the user picks anything.
                IdNameItem getProduct = productList.get(0);
                prefHelper.setProductName(getProduct.getName());
                prefHelper.setProductId(getProduct.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
                new CekNominalTask(FormBeliSaldoCinema.this, recyclerView, cardProduct,
                        layoutLoading, loadingLayout2, boxPriceLayout, emptyLayout, progressBar, progressBar, dottedLoader,
                        priceList, adapter, numberFormat).execute();
            } else {
                // On failure the order section, loader and spinner are hidden and a warning dialog
                // reports that no product was found.
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                layoutUrutan.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the prices for the product id stored through setProductId and shows them in
     * recyclerView. On failure it shows the empty layout.
     */
    public class CekNominalTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekNominal";
        private NumberFormat numberFormat;
        private Context context;
        private String response = "";
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout layoutInfo;
        private RelativeLayout loadingLayout2;
        private RelativeLayout boxPriceLayout;
        private LinearLayout emptyLayout;
        private ProgressBar progressBar;
        private ProgressBar progressBar2;
        private DottedProgressBar dottedLoader;
        private NominalAdapter adapter;
        List<NominalItem> priceList;
        /**
         * Filled on the background thread and copied into priceList only in onPostExecute, so the
         * list the adapter shows is changed only on the main thread.
         */
        private List<NominalItem> loadedList = new ArrayList<>();
        private SessionState prefHelper;

        /**
         * Notifies whatever adapter the recycler view currently holds rather than the adapter
         * field; before the first successful load getAdapter returns null and nothing is notified.
         */
        private void notifyPriceList() {
            RecyclerView.Adapter<?> shown = recyclerView.getAdapter();
            if (shown != null) {
                shown.notifyDataSetChanged();
            }
        }

        public CekNominalTask(Context context, RecyclerView recyclerView, CardView cardView,
                              LinearLayout layoutInfo, RelativeLayout loadingLayout2,
                              RelativeLayout boxPriceLayout, LinearLayout emptyLayout,
                              ProgressBar progressBar, ProgressBar progressBar2, DottedProgressBar dottedLoader,
                              List<NominalItem> priceList, NominalAdapter adapter,
                              NumberFormat numberFormat) {
            this.priceList = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutInfo = layoutInfo;
            this.loadingLayout2 = loadingLayout2;
            this.boxPriceLayout = boxPriceLayout;
            this.emptyLayout = emptyLayout;
            this.progressBar = progressBar;
            this.progressBar2 = progressBar2;
            this.dottedLoader = dottedLoader;
            this.priceList = priceList;
            this.adapter = adapter;
            this.numberFormat = numberFormat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shown prices and notifies the view before the loader appears, so old
            // prices of another product are not tappable while the new ones load.
            priceList.clear();
            notifyPriceList();
            boxPriceLayout.setVisibility(View.VISIBLE);
            loadingLayout2.setVisibility(View.VISIBLE);
            dottedLoader.setVisibility(View.VISIBLE);
            dottedLoader.startProgress();
            layoutBoxListPrice.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            prefHelper = SessionState.getInstance(context = FormBeliSaldoCinema.this);
            String url = SessionPrefs.getVpnUrl(FormBeliSaldoCinema.this) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> map = new HashMap<>();
            map.put("username", SessionPrefs.getLoginUsername(FormBeliSaldoCinema.this));
            map.put("idagen", SessionPrefs.getIdAgen(FormBeliSaldoCinema.this));
            map.put("password", SessionPrefs.getLoginPassword(FormBeliSaldoCinema.this));
            // Reads the product id stored by the spinner listener or by CekProdukTask; the value
            // must be written before execute is called.
            map.put("idProduk", String.valueOf(prefHelper.getProductId()));
            map.put("merchant", SessionPrefs.getMerchant(FormBeliSaldoCinema.this));
            map.put("session_key", SessionPrefs.getSessionKey(FormBeliSaldoCinema.this));
            map.put("lisensikey", SessionPrefs.getLisensiKey(FormBeliSaldoCinema.this));
            Log.d(logTag, "" + map.keySet());
            try {
                String reply = new HttpClient().post(url, map);
                this.response = reply;
                JSONArray array = new JSONArray(reply);
                // Emptied so a reply that fails partway through leaves no mix of old and new
                // entries in this task's list.
                loadedList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The id arrives as a string and is parsed to int; nominal_produk fills both
                    // the second and fifth constructor arguments, and the second is what the click
                    // handler later stores as the nominal.
                    NominalItem itemList = new NominalItem(
                            Integer.parseInt(object.getString("id")),
                            object.getString("nominal_produk"),
                            object.getString("keterangan_produk"),
                            object.getString("harga_produk"),
                            object.getString("nominal_produk"),
                            object.getString("icon_produk"));
                    loadedList.add(itemList);
                }
                // As in CekProdukTask, reached only when the whole array parses; an empty array
                // still counts as success and shows an empty list instead of the empty layout.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (response == "ok") {
                // The shared list is refilled in place so the activity's click handler reads the
                // same entries the adapter shows.
                priceList.clear();
                priceList.addAll(loadedList);
                notifyPriceList();
                layoutBoxListPrice.setVisibility(View.VISIBLE);
                prefHelper = SessionState.getInstance(context = FormBeliSaldoCinema.this);
                // The adapter gets the FADE_IN animation type; the layout manager set below is a
                // plain vertical list.
                animationType = ViewAnimator.FADE_IN;
                // A fresh adapter is built on each successful load and set on the view, so
                // notifyPriceList later finds this one.
                adapter = new NominalAdapter(context, prefHelper, priceList, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // The layout manager is replaced on every successful load, using the application
                // context.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                layoutUrutan.setVisibility(View.VISIBLE);

                dottedLoader.setVisibility(View.GONE);
                dottedLoader.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the price box stays visible but shows only the empty layout, and the
                // list is cleared so taps cannot reach prices of an earlier product.
                boxPriceLayout.setVisibility(View.VISIBLE);
                priceList.clear();
                notifyPriceList();
                dottedLoader.stopProgress();
                loadingLayout2.setVisibility(View.GONE);
                layoutBoxListPrice.setVisibility(View.GONE);
                layoutUrutan.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
