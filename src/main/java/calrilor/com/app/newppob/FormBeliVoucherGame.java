/*
 * Runs a game-voucher purchase form: the user enters a destination number by typing it, picking a
 * contact or picking a favourite. After typing pauses, that number drives a product lookup; the
 * first product is selected and its prices are loaded into a list. Tapping a price stores the
 * choice in SessionState and opens Checkout. The activity's productList, productNames and
 * priceList objects are handed to ProductLoadTask and PriceLoadTask, which clear and refill them,
 * while the session singleton carries the number, product id and price choice between steps. A
 * product id must be stored in the session before PriceLoadTask runs, because the price request
 * reads it from there.
 */
package calrilor.com.app.newppob;

import android.Manifest;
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
import android.widget.ImageButton;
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
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliVoucherGame extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Rows shown by the RecyclerView. The same object is passed to both tasks, which clear and
     * refill it, and the item click handler indexes it by adapter position.
     */
    private List<NominalItem> priceList = new ArrayList<>();
    /**
     * Filled in step with productNames by ProductLoadTask, so spinner position i names the product
     * at index i here; the spinner listener depends on that match.
     */
    final List<IdNameItem> productList = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    private DottedProgressBar loadingIndicator;
    private MyTextView infoHeader;
    private MaterialEditText phoneNumberInput;
    private RecyclerView recyclerView;
    private MaterialSpinner spinner;
    private ProgressBar progressBar, progressBarSecondary;
    private LinearLayout layoutEmpty, layoutLoading, layoutUrutan;
    private RelativeLayout layoutLoading2, layoutBoxPrice;
    private LinearLayout layoutBoxListPrice;
    private NominalAdapter priceAdapter;
    private CardView productCard, priceCard;
    private SessionState session;
    private Context context;
    /**
     * Starts as RIGHT_LEFT, but PriceLoadTask sets it to FADE_IN right before building its
     * adapter, so every adapter built in this activity uses FADE_IN.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    private NumberFormat currencyFormat;
    private View backDrop, contactLayout, favoriteLayout;
    /**
     * Starts false to match onCreate hiding the submenu and backdrop. Every open or close must go
     * through toggleFabMenu, or the flag and the views fall out of step.
     */
    private boolean fabMenuExpanded = false;

    /**
     * Toggle semua state animasi di dalam satu method
     * (hide / show backdrop + contact + favorite + rotate icon).
     */
    private void toggleFabMenu(View fabAdd) {
        fabMenuExpanded = !fabMenuExpanded;
        ViewAnimations.rotateIcon(fabAdd, fabMenuExpanded);
        if (fabMenuExpanded) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    private void pickContact() {
        // Request code 1 is not what routes the answer: onActivityResult switches on the result
        // code instead.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Narrowing the type to phone content makes the returned URI point at a phone row, which
        // is the row whose NUMBER column onActivityResult reads.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    private void pickFavorite() {
        Intent intent = new Intent(context, NomorFavorit.class);
        // Request code 99; the favourite's number comes back in the NOMOR extra.
        startActivityForResult(intent, 99);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP removes activities above an existing MainActivity instead of stacking a new
        // one, and issplash is passed as true.
        Intent nextIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true);
        startActivity(nextIntent);
        return true;
    }

    public void requestContactPermission() {
        // Below API 23 permissions are granted at install time, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(FormBeliVoucherGame.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the dialog explains it first and the request with code
                // 11 starts only once the dialog is dismissed; onRequestPermissionsResult matches
                // that code.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(FormBeliVoucherGame.this, Manifest.permission.READ_CONTACTS)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }

                    });
                    builder.show();
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(FormBeliVoucherGame.this,
                            new String[]{Manifest.permission.READ_CONTACTS}
                            , 11);
                }
            } else {
                // Permission already held, so no request is made.
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The branch depends on the result code, not the request code: RESULT_OK is handled as a
        // contact pick, while result codes 99 and 100 copy the NOMOR extra into the field.
        switch (resultCode) {
            case RESULT_OK:
                Uri contactData = data.getData();
                // Both queries use the same contact URI. The first projects only the number column
                // and the second returns all columns so the display name can be read; nameCursor
                // yields the number and phoneCursor the name.
                Cursor nameCursor = getContentResolver().query(contactData,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                                , null
                                , null
                                , null);
                Cursor phoneCursor = getContentResolver().query(contactData,
                        null
                        , null
                        , null
                        , null);
                nameCursor.moveToFirst();
                phoneCursor.moveToFirst();
                String phoneNumber = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                final String phoneName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                nameCursor.close();
                phoneCursor.close();
                // Normalises to a local form. For "+62 812-345", stripping gives "62812345" and
                // the 62 prefix becomes 0, giving "0812345"; a bare "812345" also becomes
                // "0812345".
                phoneNumber = phoneNumber.replace("+", "").replace(" ", "").replace("-", "");
                if (phoneNumber.startsWith("62")) {
                    phoneNumber = "0" + phoneNumber.substring(2);
                }
                if (phoneNumber.startsWith("8")) {
                    phoneNumber = "0" + phoneNumber;
                }
                // The field is set, then cleared, then appended to only when the cleaned number is
                // non-empty, so it ends holding the cleaned number or nothing. Each of these
                // changes passes through the debounced watcher.
                phoneNumberInput.setText(phoneNumber);
                phoneNumberInput.setText("");
                // The toast shows the picked contact's display name.
                new MessageHelper(context).showToast(phoneName);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumberInput.append(phoneNumber);
                }
                break;
            case 99:
            case 100:
                String mString = data.getStringExtra("NOMOR");
                phoneNumberInput.setText(mString);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_voucher_game);
        context = this;
        session = SessionState.getInstance(FormBeliVoucherGame.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Voucher Game");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        productCard = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        layoutBoxPrice = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        loadingIndicator = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        priceCard = findViewById(R.id.view2);
        layoutUrutan = findViewById(R.id.urutan3);
        layoutBoxListPrice = findViewById(R.id.boxListPrice);
        phoneNumberInput = findViewById(R.id.txt_phone_number);
        // Fires once typing has paused for 1100 ms. The number goes into the session first because
        // ProductLoadTask reads it from there, not from the field.
        phoneNumberInput.addTextChangedListener(new DebouncedTextWatcher(1100L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
                // More than three characters starts a product lookup, with lists cleared and
                // spinner and price box hidden so stale products are not shown meanwhile. Every
                // shorter value, such as "081", takes the else branch: it clears the lists and
                // hides the spinner, price box and order layout without any request.
                if (s.length() > 3) {
                    productList.clear();
                    productNames.clear();
                    priceList.clear();
                    layoutLoading.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    layoutBoxPrice.setVisibility(View.GONE);
                    new ProductLoadTask(context, spinner, recyclerView, productCard, layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty, progressBar, progressBarSecondary, loadingIndicator, productList, productNames, priceList, priceAdapter, priceCard, infoHeader).execute();
                } else if (s.length() < 4) {
                    productList.clear();
                    productNames.clear();
                    priceList.clear();
                    spinner.setVisibility(View.GONE);
                    layoutBoxPrice.setVisibility(View.GONE);
                    layoutUrutan.setVisibility(View.GONE);
                }
            }
        });
        // Shows the keyboard for a view that already has focus; with no focused view nothing
        // happens.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputManager.showSoftInput(currentFocus, 0);
        }

        // FAB
        backDrop = findViewById(R.id.back_drop);
        ImageButton contact = findViewById(R.id.contact);
        ImageButton favorite = findViewById(R.id.favorite);
        ImageView fab_add = findViewById(R.id.fab_add);
        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);

        // hide backdrop and submenu initially
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        backDrop.setVisibility(View.GONE);

        // Toggles the menu and hides the keyboard so it does not cover the submenu.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        });

        // The backdrop is visible only while the menu is open, so a tap on it closes the menu; the
        // FAB is passed so its icon rotates back.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fab_add);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request may finish later, but the menu closes right away either
                // way.
                requestContactPermission();
                toggleFabMenu(fab_add);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFavorite();
                toggleFabMenu(fab_add);
            }
        });

        // A number passed in as NOMOR is put in the field, which triggers the watcher just as
        // typing would.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String mProduk = extras.getString("NOMOR");
            phoneNumberInput.setText(mProduk);
        }
        // Indonesian rupiah currency format, handed to every PriceLoadTask.
        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                // The spinner position indexes productList directly, which is valid because the
                // spinner's names were built in the same loop as this list.
                IdNameItem idNameItem = productList.get(position);
                session.setProductName(idNameItem.getName());
                // The product id is kept through setProductId, and PriceLoadTask sends it as
                // idProduk.
                session.setProductId(idNameItem.getId());
                // Reloads prices for the newly chosen product; progressBar fills both the primary
                // and secondary bar slots.
                new PriceLoadTask(context, recyclerView, productCard, layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty, progressBar, progressBar, loadingIndicator, priceList, priceAdapter, currencyFormat).execute();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(FormBeliVoucherGame.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The session is written before the status check, so tapping an unavailable row
                // still overwrites the stored price id, nominal and price.
                NominalItem nominalItem = priceList.get(position);
                session.setPriceId(nominalItem.getId());
                session.setNominal(nominalItem.getTitle());
                session.setProductPrice(nominalItem.getPrice());
                // Only a description exactly equal to this string, markup included, opens
                // Checkout. Any other text, even the same words in another colour, shows the
                // disruption toast.
                if (nominalItem.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                    Intent nextIntent = new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true);
                    startActivity(nextIntent);
                } else {
                    new MessageHelper(context).showToast("Maaf produk ini sedang gangguan!");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Product type "6" is what ProductLoadTask sends as idJenisProduk; the confirm flag is
        // reset to "no" each time the form is created.
        session.setProductTypeId("6");
        session.setConfirmFlag("no");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , String permissions[]
            , int[] grantResults) {
        switch (requestCode) {
            case 11:
                // Only a non-empty result whose first entry is granted opens the picker; a denial
                // does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
        }
    }

    /**
     * Fetches the products for the session's destination number and product type and fills the
     * shared lists. On success it selects the first product and chains a PriceLoadTask; otherwise
     * it shows a not-found dialog.
     */
    public class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekProduk";
        private SessionState session;
        private String response = "";
        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView productCard;
        private LinearLayout layoutLoading;
        private DottedProgressBar loadingIndicator;
        private LinearLayout layoutEmpty;
        private RelativeLayout layoutLoading2;
        private RelativeLayout layoutBoxPrice;
        private NominalAdapter adapter;
        private CardView priceCard;
        private MyTextView infoHeader;
        private ProgressBar progressBar, progressBarSecondary;
        /**
         * These defaults are replaced in the constructor by the activity's own lists, so every
         * clear and add below changes the lists the activity's spinner listener reads.
         */
        List<NominalItem> priceList = new ArrayList<>();
        List<IdNameItem> productList = new ArrayList<>();
        List<String> productNames = new ArrayList<>();

        public ProductLoadTask(Context appContext, MaterialSpinner tView, RecyclerView rView, CardView cView, LinearLayout productInfoView, RelativeLayout l2View, RelativeLayout l3View, LinearLayout l4View, ProgressBar pView, ProgressBar psView, DottedProgressBar lBar, List<IdNameItem> pList, List<String> nList, List<NominalItem> mList, NominalAdapter aView, CardView cView2, MyTextView hView) {
            context = appContext;
            spinner = tView;
            recyclerView = rView;
            productCard = cView;
            layoutLoading = productInfoView;
            layoutLoading2 = l2View;
            layoutBoxPrice = l3View;
            layoutEmpty = l4View;
            progressBar = pView;
            progressBarSecondary = psView;
            loadingIndicator = lBar;
            priceList = mList;
            adapter = aView;
            priceCard = cView2;
            productList = pList;
            productNames = nList;
            infoHeader = hView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here as well as in the watcher empties the shared lists before the request
            // goes out.
            productList.clear();
            productNames.clear();
            layoutLoading.setVisibility(View.VISIBLE);
            productCard.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Session and context are taken from the enclosing activity rather than from the
            // constructor argument.
            session = SessionState.getInstance(FormBeliVoucherGame.this);
            context = FormBeliVoucherGame.this;
            // URL is the VPN base URL plus the prepaid product path plus "?get=produk". The form
            // fields carry login, agent, merchant, session and licence values together with the
            // destination number and product type id.
            String urlRekening = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";
            HashMap<String, String> home = new HashMap<>();
            home.put("username", SessionPrefs.getLoginUsername(context));
            home.put("idagen", SessionPrefs.getIdAgen(context));
            home.put("password", SessionPrefs.getLoginPassword(context));
            home.put("nomorTujuan", session.getDestinationNumber());
            home.put("idJenisProduk", session.getProductTypeId());
            home.put("merchant", SessionPrefs.getMerchant(context));
            home.put("session_key", SessionPrefs.getSessionKey(context));
            home.put("lisensikey", SessionPrefs.getLisensiKey(context));
            // Only the key names are logged, not their values.
            Log.d(logTag, "" + home.keySet());
            try {
                HttpClient httpClientRek = new HttpClient();
                response = httpClientRek.sendRequest(urlRekening, home);
                // The response must parse as a JSON array. Any other text throws JSONException,
                // which is caught below; response then still holds the raw text, so onPostExecute
                // takes the failure branch.
                JSONArray menuArray = new JSONArray(response);
                this.productList.clear();
                productNames.clear();
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject dMenu = menuArray.getJSONObject(i);
                    IdNameItem idNameItem = new IdNameItem(dMenu.getInt("id")
                            , dMenu.getString("nama_produk"));
                    this.productList.add(idNameItem);
                    // Spinner labels are upper-cased with hyphens turned to spaces, so "abc-def"
                    // shows as "ABC DEF"; productList keeps the raw name, which is what the
                    // session later stores.
                    productNames.add(dMenu.getString("nama_produk").toUpperCase().replace("-", " "));
                }
                // Set only for a non-empty array, so an empty result ends in the not-found dialog
                // and onPostExecute can read index 0 safely.
                if (menuArray.length() > 0) {
                    response = "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (response == "ok") {
                session = SessionState.getInstance(FormBeliVoucherGame.this);
                context = FormBeliVoucherGame.this;
                // The first product becomes the session's default choice, giving the chained
                // PriceLoadTask a product id to send.
                IdNameItem idNameItem = productList.get(0);
                session.setProductName(idNameItem.getName());
                session.setProductId(idNameItem.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
                // Chaining here means prices load only after a successful product load; the
                // adapter passed along is the one this task received.
                new PriceLoadTask(context, recyclerView, productCard, layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty, progressBar, progressBar, loadingIndicator, priceList, adapter, currencyFormat).execute();
            } else {
                // Reached for an empty array, a parse failure, or any response left other than
                // "ok".
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                layoutUrutan.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the price rows for the session's product id and shows them in the RecyclerView, or
     * shows the empty layout when the request does not parse.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String logTag = "CekNominal";
        private SessionState session;
        private String response = "";
        private RecyclerView recyclerView;
        private CardView priceCard;
        private LinearLayout layoutLoadingPrice;
        private LinearLayout layoutEmptyPrice;
        private RelativeLayout loadingOverlay, errorLayout;
        private DottedProgressBar loadingIndicator;
        private NominalAdapter adapter;
        private ProgressBar progressBar, progressBarSecondary;
        /**
         * Replaced in the constructor by the activity's price list, which the item click handler
         * indexes.
         */
        List<NominalItem> priceList = new ArrayList<>();
        private List<NominalItem> loaded = new ArrayList<>();
        private NumberFormat currencyFormat;

        public PriceLoadTask(Context appContext, RecyclerView rView, CardView cView, LinearLayout productInfoView, RelativeLayout l2View, RelativeLayout l3View, LinearLayout l4View, ProgressBar pView, ProgressBar psView, DottedProgressBar lBar, List<NominalItem> mList, NominalAdapter aView, NumberFormat cFormat) {
            // Slots map to activity views as follows: productCard becomes priceCard, layoutLoading
            // becomes layoutLoadingPrice, layoutLoading2 becomes loadingOverlay, layoutBoxPrice
            // becomes errorLayout and layoutEmpty becomes layoutEmptyPrice.
            context = appContext;
            recyclerView = rView;
            priceCard = cView;
            layoutLoadingPrice = productInfoView;
            loadingOverlay = l2View;
            errorLayout = l3View;
            layoutEmptyPrice = l4View;
            progressBar = pView;
            progressBarSecondary = psView;
            loadingIndicator = lBar;
            priceList = mList;
            adapter = aView;
            currencyFormat = cFormat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the shared list empties what the current adapter shows while the request
            // runs; the price list box stays hidden until the result arrives.
            priceList.clear();
            // errorLayout holds the activity's price box, so the box is shown while the overlay
            // and dotted indicator run.
            errorLayout.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.startProgress();
            layoutBoxListPrice.setVisibility(View.GONE);
            layoutEmptyPrice.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            session = SessionState.getInstance(FormBeliVoucherGame.this);
            context = FormBeliVoucherGame.this;
            // Reads the product id that the spinner listener or ProductLoadTask stored through
            // setProductId, so a price load always follows a product selection in the session.
            String urlRekening = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> home = new HashMap<>();
            home.put("username", SessionPrefs.getLoginUsername(context));
            home.put("idagen", SessionPrefs.getIdAgen(context));
            home.put("password", SessionPrefs.getLoginPassword(context));
            // The product id is sent as its decimal string.
            home.put("idProduk", String.valueOf(session.getProductId()));
            home.put("merchant", SessionPrefs.getMerchant(context));
            home.put("session_key", SessionPrefs.getSessionKey(context));
            home.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(logTag, "" + home.keySet());
            try {
                HttpClient httpClientRek = new HttpClient();
                response = httpClientRek.sendRequest(urlRekening, home);
                JSONArray menuArray = new JSONArray(response);
                // Parsed into a separate list; the shared list is refilled on the main thread.
                loaded.clear();
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject mPrice = menuArray.getJSONObject(i);
                    // The id arrives as a string and is parsed to int, and nominal_produk fills
                    // two constructor arguments.
                    NominalItem nominalItem = new NominalItem(Integer.parseInt(mPrice.getString("id")),
                            mPrice.getString("nominal_produk"),
                            mPrice.getString("keterangan_produk"),
                            mPrice.getString("harga_produk"),
                            mPrice.getString("nominal_produk"),
                            mPrice.getString("icon_produk"));
                    loaded.add(nominalItem);
                }
                // Unlike ProductLoadTask, "ok" is set for any array that parses, empty included,
                // so an empty result shows an empty list rather than the empty layout.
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
                layoutBoxListPrice.setVisibility(View.VISIBLE);
                session = SessionState.getInstance(FormBeliVoucherGame.this);
                context = FormBeliVoucherGame.this;
                animationType = ViewAnimator.FADE_IN;
                // The shared list is refilled from loaded on the main thread, after the
                // RecyclerView can no longer be reading a half-built list.
                priceList.clear();
                priceList.addAll(loaded);
                // A new adapter is built and attached on every successful load; it is kept only in
                // this task's field, not in the activity's priceAdapter.
                adapter = new NominalAdapter(context, session, priceList, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // The layout manager is built from the application context, not from this
                // activity.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                layoutUrutan.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.stopProgress();
                loadingOverlay.setVisibility(View.GONE);
                layoutEmptyPrice.setVisibility(View.GONE);
            } else {
                // On failure the price box stays visible with the empty layout shown, while the
                // list box and order layout are hidden.
                errorLayout.setVisibility(View.VISIBLE);
                priceList.clear();
                loadingIndicator.stopProgress();
                loadingOverlay.setVisibility(View.GONE);
                layoutBoxListPrice.setVisibility(View.GONE);
                layoutUrutan.setVisibility(View.GONE);
                layoutEmptyPrice.setVisibility(View.VISIBLE);
            }
        }
    }
}
