/*
 * Shows a prepaid electricity token purchase screen. It loads a product list from the server into
 * a spinner, then loads the price options for the chosen product into a RecyclerView. Once a
 * destination number is filled in and a normal item is tapped, it sends the user to checkout.
 * ProductListTask runs first from onCreate and, on success, stores the first product in
 * SessionState and starts PriceCheckTask; each later spinner choice starts PriceCheckTask again.
 * SessionState carries the chosen product, price and destination number, which can be typed or
 * filled from a contact, the favorites screen or the scanner through a floating menu and
 * onActivityResult.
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
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

/**
 * Holds the views and the lists the two tasks fill. products, productItems and productNames are
 * shared by reference with the tasks and the click handlers, so the tasks refill them in place and
 * the handlers index the same objects.
 */
public class FormBeliTokenPln extends AppCompatActivity {

    private Context context;
    private SessionState session;
    private MaterialSpinner spinner;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private RelativeLayout priceBox;
    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private DottedProgressBar dottedLoader;
    private CardView productCard;
    private RecyclerView productList;
    /**
     * Price options of the selected product. PriceCheckTask clears and refills this same list and
     * builds its adapter over it, so a tapped row position indexes straight into it.
     */
    private List<NominalItem> products = new ArrayList<>();
    private NominalAdapter productAdapter;
    private MyTextView infoHeader;
    private CardView infoCard;
    private LinearLayout emptyLayout;
    private NumberFormat currencyFormat;
    /**
     * Parallel with productNames: entry i of both comes from the same JSON row, so a spinner
     * position picks the matching id and name here.
     */
    final List<IdNameItem> productItems = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    private MaterialEditText phoneNumberField;
    private LinearLayout resultLayout;
    private LinearLayout priceListLayout;
    /**
     * Passed to each new NominalAdapter; PriceCheckTask switches it to FADE_IN before building the
     * adapter.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;
    /**
     * True while the contact, favorite and scanner rows are shown; toggleFab flips it on every
     * call.
     */
    private boolean fabExpanded = false;
    private View backDrop, contactLayout, favoriteLayout, scannerLayout;

    @Override
    public boolean onSupportNavigateUp() {
        // With CLEAR_TOP, if MainActivity is already in the task, the screens above it, this one
        // included, are finished rather than a new copy being stacked.
        Intent intent = new Intent(context,MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true);
        startActivity(intent);
        return true;
    }

    /**
     * Returns a copy of the request parameters without the password, session_key and lisensikey
     * entries, so each task's debug log line leaves them out; the original map, still holding
     * them, is what gets posted.
     */
    private static HashMap<String, String> withoutCredentials(HashMap<String, String> params) {
        HashMap<String, String> copy = new HashMap<>(params);
        copy.remove("password");
        copy.remove("session_key");
        copy.remove("lisensikey");
        return copy;
    }

    /**
     * The menu opens on one call and closes on the next, since the state flips first and the rows
     * and backdrop follow it; the backdrop tap and every option button make that second call.
     */
    private void toggleFab(View swatchFabButton) {
        // Rotate the icon of swatchFabButton
        fabExpanded = !fabExpanded;
        ViewAnimations.rotateIcon(swatchFabButton, fabExpanded);
        if (fabExpanded) {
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
     * Opens the contact picker limited to phone entries. Request code 1 is not checked on return,
     * because onActivityResult treats any RESULT_OK as a contact URI.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1);
    }

    private void openFavorites(){
        Intent intent = new Intent(context, NomorFavorit.class);
        // onActivityResult expects this screen to finish with result code 99 or 100 and the number
        // in the NOMOR extra; the request code itself is not checked.
        startActivityForResult(intent,99);
    }

    private void openScanner(){
        Intent intent = new Intent(context, ScanActivity.class);
        // The scanner's result is recognised by result code 101, and the scanned value is read
        // from ScanResultStore rather than from the returned intent.
        startActivityForResult(intent,101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 11 is the one requestContactsPermission uses. A grant goes straight on to the
        // picker, while a denial or an empty result array does nothing.
        switch (requestCode) {
            case 11:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pickContact();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Branches on the result code alone. RESULT_OK is handled as a picked contact, while 99,
        // 100 and 101 come from the favorites and scanner screens; anything else, including a
        // cancel, is ignored.
        if(resultCode==RESULT_OK){
            Uri uri = data.getData();
            // Queries the same contact URI twice: once for the number column and once for all
            // columns to read the display name. Both cursors are moved to their first row and
            // closed before the number is cleaned.
            Cursor phones = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            phones.moveToFirst();
            cursor.moveToFirst();
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phones.close();
            cursor.close();
            // Strips plus signs, spaces and dashes, then rewrites the country prefix to a local
            // one. For example, "+62 812-3456" becomes "628123456", then "08123456"; the second
            // rule is skipped because the number no longer starts with 8. "812 345" becomes
            // "0812345".
            String cleanNumber = phoneNumber.replace("+", "").replace(" ", "").replace("-", "");
            // Convert starting '62' to '0'
            if (cleanNumber.startsWith("62")) {
                cleanNumber = "0" + cleanNumber.substring(2);
            }
            // Convert starting '8' to '08'
            if (cleanNumber.startsWith("8")) {
                cleanNumber = "0" + cleanNumber;
            }
            // After these three writes the field holds just cleanNumber, or stays empty when the
            // cleaned number is empty; each change also reaches the watcher set in onCreate.
            phoneNumberField.setText(cleanNumber);
            phoneNumberField.setText("");
            MessageHelper messageHelper = new MessageHelper(context);
            // The toast shows the picked contact's display name.
            messageHelper.showToast(name);
            if (!TextUtils.isEmpty(cleanNumber)) {
                phoneNumberField.append(cleanNumber);
            }
        } else {
            String number;
            if(resultCode==99 || resultCode==100){
                number = data.getStringExtra("NOMOR");
            } else if(resultCode==101){
                // Result 101 needs at least one saved entry under result_list, since the last
                // element is read.
                ScanResultStore store = ScanResultStore.getInstance(context);
                //Get all saved values
                ArrayList<String> resultsList = store.getList("result_list");
                // use the most recently scanned value
                number = resultsList.get(resultsList.size() - 1);
            } else {
                return;
            }
            // Favorites and scanner numbers are set as they come, without the prefix cleaning
            // applied to contacts.
            phoneNumberField.setText(number);
        }
    }

    /**
     * Below Android 6.0 the permission is granted at install, so the picker opens at once. From
     * 6.0 on, it opens directly only when READ_CONTACTS is already held; otherwise the request
     * goes out with code 11, and onRequestPermissionsResult opens the picker on a grant.
     */
    public void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.READ_CONTACTS)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Contacts access needed");
                    builder.setMessage("please confirm Contacts access");
                    // The request is sent only when the explanation dialog is dismissed, so the
                    // system prompt follows the explanation rather than appearing over it.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},11);
                        }
                    });
                    builder.show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS},11);
                }
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_token_pln);

        context = this;
        // SessionState is where both tasks read the product type and id, and where every choice
        // made on this screen is written.
        session = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Token PLN");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);

        spinner = findViewById(R.id.spinner);
        productCard = findViewById(R.id.card_product);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout2 = findViewById(R.id.layout_loading2);
        productList = findViewById(R.id.recycler_view);
        priceBox = findViewById(R.id.boxPrice);
        emptyLayout = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        dottedLoader = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        infoCard = findViewById(R.id.view2);
        resultLayout= findViewById(R.id.urutan3);
        priceListLayout= findViewById(R.id.boxListPrice);

        // Initialize the phone number field and add a debounced text watcher
        phoneNumberField = findViewById(R.id.txt_phone_number);
        // Whenever the watcher fires its callback, the current text is stored as the destination
        // number, the value ProductListTask reads for nomorTujuan; 1200L is the delay handed to
        // DebouncedTextWatcher.
        phoneNumberField.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });

        // Shows the keyboard only if some view already has focus at this point; with no focused
        // view nothing happens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            imm.showSoftInput(currentFocus, 0);
        }

        backDrop = findViewById(R.id.back_drop);

        FloatingActionButton contact = findViewById(R.id.contact);
        FloatingActionButton favorite = findViewById(R.id.favorite);
        FloatingActionButton scanner=findViewById(R.id.scanner);

        final ImageView fabAdd = findViewById(R.id.fab_add);

        contactLayout=findViewById(R.id.lyt_contact);
        favoriteLayout=findViewById(R.id.lyt_favorite);
        scannerLayout=findViewById(R.id.lyt_scanner);

        // The three option rows start hidden without animation, so the menu begins collapsed,
        // matching fabExpanded being false and the backdrop being gone.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);
        ViewAnimations.hideInstantly(scannerLayout);

        backDrop.setVisibility(View.GONE);

        // Toggling from the main button also hides the keyboard when a view holds focus.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFab(v);

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        // The backdrop is only visible while the menu is expanded, so a tap on it always collapses
        // the menu.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFab(fabAdd);

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        // Each option starts its action and then toggles the menu closed; the contact action may
        // first show the rationale dialog or the permission prompt.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
                toggleFab(fabAdd);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorites();
                toggleFab(fabAdd);
            }
        });

        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleFab(fabAdd);
            }
        });

        // A NOMOR extra in the starting intent pre-fills the destination number.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String number = extras.getString("NOMOR");
            phoneNumberField.setText(number);
        }

        // Indonesian currency formatter passed to every PriceCheckTask started from the spinner.
        final NumberFormat priceFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, int pos, long id, String item) {
                // Position pos indexes productItems because the spinner was filled from
                // productNames, built in the same loop and order.
                IdNameItem product = productItems.get(pos);
                session.setProductName(product.getName());
                session.setProductId(product.getId());

                // Each selection starts a fresh price load for the id just stored; progressBar is
                // passed for both progress slots.
                new PriceCheckTask(context,productList,productCard,loadingLayout,loadingLayout2,priceBox,emptyLayout,progressBar,progressBar,dottedLoader,products,productAdapter,priceFormat).execute();
            }
        });

        productList.addOnItemTouchListener(new RecyclerItemClickListener(this, productList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // A tap only shows a prompt until a customer number is entered. Otherwise position
                // indexes products, the list the current adapter shows.
                if(!phoneNumberField.getText().toString().isEmpty()){
                    NominalItem nominal = products.get(position);
                    session.setPriceId(nominal.getId());
                    session.setNominal(nominal.getTitle());
                    session.setProductPrice(nominal.getPrice());

                    // Only a row whose description is exactly this HTML string goes to Checkout;
                    // any other text, including the same words with different markup, shows a
                    // toast instead. The session holds the tapped row's price id, title and price
                    // either way.
                    if (nominal.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                        // Checkout receives only the checkout flag as an extra; the choices made
                        // here are in SessionState.
                        Intent i = new Intent(context, Checkout.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true);
                        startActivity(i);
                    } else {
                        MessageHelper messageHelper = new MessageHelper(context);
                        messageHelper.showToast("Maaf produk ini sedang gangguan!");
                    }
                }else{
                    MessageHelper messageHelper = new MessageHelper(context);
                    messageHelper.showToast("Isi nomor ID Pelanggan");
                }
            }
            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        // These defaults are set before ProductListTask starts, which sends "2" as idJenisProduk.
        session.setProductTypeId("2");
        // confirmFlag is reset to "no" each time this screen is created.
        session.setConfirmFlag("no");

        // The spinner stays hidden until ProductListTask has items to put in it.
        spinner.setVisibility(View.GONE);

        // Starts the chain: the product list first, then the first product's prices, started from
        // this task's onPostExecute.
        new ProductListTask(context,spinner,productList,productCard,loadingLayout,loadingLayout2,priceBox,emptyLayout,progressBar,progressBar2,dottedLoader,productItems,productNames,products,productAdapter,infoCard,infoHeader).execute();
    }

    /**
     * Loads the product list for the session's product type, fills the shared productItems and
     * productNames, and on success hands the first product to PriceCheckTask. Its lists and views
     * are the activity's own, passed in by reference.
     */
    public class ProductListTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private MaterialSpinner spinner;
        private RecyclerView list;
        private CardView card;
        private CardView card2;
        private LinearLayout layout;
        private RelativeLayout box;
        private RelativeLayout box2;
        private LinearLayout layout2;
        private ProgressBar progress;
        private ProgressBar progress2;
        private NominalAdapter adapter;
        private SessionState session;
        List<NominalItem> products = new ArrayList<>();
        List<IdNameItem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        private String logTag = "CekProduk";
        private String result = "";
        private MyTextView infoText;
        private DottedProgressBar loader;

        public ProductListTask(Context context,MaterialSpinner mspinner, RecyclerView mlist, CardView mcard, LinearLayout mlayout, RelativeLayout mbox, RelativeLayout mbox2, LinearLayout mlayout2, ProgressBar mprogress, ProgressBar mprogress2, DottedProgressBar mloader, List<IdNameItem> mitems, List<String> mnames, List<NominalItem> mproducts, NominalAdapter madapter, CardView mcard2, MyTextView minfoText) {


            // These new lists are replaced right below by the caller's lists, so the task works on
            // the activity's productItems, productNames and products.
            this.products = new ArrayList<>();
            this.items = new ArrayList<>();
            this.names = new ArrayList<>();
            this.context = context;
            this.spinner = mspinner;
            this.list = mlist;
            this.card = mcard;
            this.layout = mlayout;
            this.box = mbox;
            this.box2 = mbox2;
            this.layout2 = mlayout2;
            this.progress = mprogress;
            this.progress2 = mprogress2;
            this.loader = mloader;
            this.products = mproducts;
            this.adapter = madapter;
            this.items = mitems;
            this.names = mnames;
            this.card2 = mcard2;
            this.infoText = minfoText;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Context and session are reread from the enclosing activity before the request is
            // built.
            context = FormBeliTokenPln.this;
            session = SessionState.getInstance(context);
            // The base URL comes from SessionPrefs and the path from a string resource. The
            // get=produk query selects the product list, while PriceCheckTask uses get=price on
            // the same path.
            String url = SessionPrefs.getVpnUrl(context)+context.getString(R.string.produk_prabayar_url)+"?get=produk";

            // creating connection hashmap request
            HashMap<String, String> postDataParams = new HashMap<>();
            // Login, agent and key values go into every request; idJenisProduk is the "2" set in
            // onCreate unless the session changed since.
            postDataParams.put("username", SessionPrefs.getLoginUsername(context));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(context));
            postDataParams.put("password", SessionPrefs.getLoginPassword(context));
            postDataParams.put("nomorTujuan", session.getDestinationNumber());
            postDataParams.put("idJenisProduk", session.getProductTypeId());
            postDataParams.put("merchant", SessionPrefs.getMerchant(context));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(context));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(logTag,""+withoutCredentials(postDataParams));

            try {
                // result keeps the raw response until the whole array parses, and only then
                // becomes "ok". After a JSONException, onPostExecute sees the raw text rather than
                // the "ok" marker and takes the warning branch.
                result = new HttpClient().performPostCall(url, postDataParams);
                JSONArray json = new JSONArray(result);
                // Both lists are cleared together so they stay parallel for the spinner lookup.
                items.clear();
                names.clear();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject row = json.getJSONObject(i);
                    IdNameItem product = new IdNameItem(row.getInt("id"), row.getString("nama_produk"));
                    items.add(product);
                    // Spinner labels are upper-cased with dashes turned to spaces, for example
                    // "token-pln" becomes "TOKEN PLN"; the item keeps the name as sent.
                    names.add(row.getString("nama_produk").toUpperCase().replace("-", " "));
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
            // An empty array still parses to "ok", so the items check is what sends an empty
            // product list to the warning branch.
            if (result == "ok" && !items.isEmpty()) {
                context = FormBeliTokenPln.this;
                session = SessionState.getInstance(context);
                // The session is set to item 0 without waiting for a selection; the spinner
                // listener handles later choices.
                IdNameItem product = items.get(0);
                session.setProductName(product.getName());
                session.setProductId(product.getId());
                spinner.setItems(names);
                spinner.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);

                // Loads prices for the product just stored in the session.
                new PriceCheckTask(context, list, card, layout, box, box2, layout2, progress, progress, loader, products, adapter, currencyFormat).execute();
            } else {
                // On failure the result area, the loading layout and the spinner are all hidden,
                // leaving only the warning dialog.
                MessageHelper messageHelper = new MessageHelper(context);
                messageHelper.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
                resultLayout.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the shared lists on the UI thread before the request, then shows the loading
            // layout and the product card.
            items.clear();
            names.clear();
            layout.setVisibility(View.VISIBLE);
            card.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the price options for the session's product id into the shared products list and
     * rebuilds the RecyclerView adapter over it. It runs once after ProductListTask and again on
     * each spinner selection.
     */
    public class PriceCheckTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView list;
        private CardView card;
        private LinearLayout layout;
        private RelativeLayout loadingBox;
        private RelativeLayout contentBox;
        private LinearLayout emptyLayout;
        private ProgressBar progress;
        private ProgressBar progress2;
        private DottedProgressBar dotLoader;
        private NominalAdapter adapter;
        private SessionState session;
        List<NominalItem> products = new ArrayList<>();
        private List<NominalItem> loaded = new ArrayList<>();
        private NumberFormat format;
        private String logTag = "CekNominal";
        private String result = "";

        public PriceCheckTask(Context context, RecyclerView list,  CardView card, LinearLayout layout, RelativeLayout box, RelativeLayout box2, LinearLayout layout2, ProgressBar progress, ProgressBar progress2, DottedProgressBar dotLoader,  List<NominalItem> emptyProducts, NominalAdapter emptyAdapter,  NumberFormat currency) {

            // As in ProductListTask, the new list is replaced by the caller's products list, which
            // is the list the row click handler indexes.
            this.products = new ArrayList<>();
            this.context = context;
            this.list = list;
            this.card = card;
            this.layout = layout;
            this.loadingBox = box;
            this.contentBox = box2;
            this.emptyLayout = layout2;
            this.progress = progress;
            this.progress2 = progress2;
            this.dotLoader = dotLoader;
            this.products = emptyProducts;
            this.adapter = emptyAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            context = FormBeliTokenPln.this;
            session = SessionState.getInstance(context);
            String url = SessionPrefs.getVpnUrl(context)+context.getString(R.string.produk_prabayar_url)+"?get=price";

            // creating connection hashmap request
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("username", SessionPrefs.getLoginUsername(context));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(context));
            postDataParams.put("password", SessionPrefs.getLoginPassword(context));
            // The product id is read from the session, so the spinner listener and ProductListTask
            // set it before starting this task.
            postDataParams.put("idProduk", String.valueOf(session.getProductId()));
            postDataParams.put("merchant", SessionPrefs.getMerchant(context));
            postDataParams.put("session_key", SessionPrefs.getSessionKey(context));
            postDataParams.put("lisensikey", SessionPrefs.getLisensiKey(context));
            Log.d(logTag,""+withoutCredentials(postDataParams));

            try {
                result = new HttpClient().performPostCall(url, postDataParams);
                // Rows go into the private loaded list on the background thread. The shared
                // products list that the adapter reads changes only on the UI thread, in
                // onPostExecute.
                JSONArray json = new JSONArray(result);
                loaded.clear();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject row = json.getJSONObject(i);
                    // The id arrives as a string and is parsed to an int; nominal_produk fills two
                    // of the argument slots.
                    NominalItem product = new NominalItem(Integer.parseInt(row.getString("id")), row.getString("nominal_produk"), row.getString("keterangan_produk"), row.getString("harga_produk"), row.getString("nominal_produk"), row.getString("icon_produk"));
                    loaded.add(product);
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
            // On success the shared list is refilled from loaded, and a new adapter with the
            // FADE_IN animation replaces any earlier one; the loaders are then hidden.
            if (result == "ok") {
                priceListLayout.setVisibility(View.VISIBLE);
                context = FormBeliTokenPln.this;
                session = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                products.clear();
                products.addAll(loaded);
                adapter = new NominalAdapter(context, session, products, animationType);
                list.setAdapter(adapter);
                list.setHasFixedSize(true);
                // A new vertical LinearLayoutManager is set on every successful load.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                list.setLayoutManager(mLayoutManager);

                resultLayout.setVisibility(View.VISIBLE);
                dotLoader.setVisibility(View.GONE);
                dotLoader.stopProgress();
                loadingBox.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the list is emptied, the loader is stopped and the empty layout is
                // shown in place of the price list.
                contentBox.setVisibility(View.VISIBLE);
                products.clear();
                dotLoader.stopProgress();
                loadingBox.setVisibility(View.GONE);
                priceListLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the shared products list, starts the dotted loader, and hides the price list
            // and the empty layout until the response is handled.
            products.clear();
            contentBox.setVisibility(View.VISIBLE);
            loadingBox.setVisibility(View.VISIBLE);
            dotLoader.setVisibility(View.VISIBLE);
            dotLoader.startProgress();
            priceListLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
