/*
 * Screen for buying a prepaid data package: the user enters or picks a destination number, the
 * server returns the products for it, then the prices for the chosen product, and tapping a price
 * opens checkout. Typing into the phone field stores the number in the shared SessionState. Once
 * the text has five or more characters, it starts ProductLoadTask, which fills the activity's
 * product lists, preselects the first product in the session and chains a PriceLoadTask; the
 * spinner also starts a PriceLoadTask on each selection. Both tasks post the same login and
 * session fields to the prepaid URL with a different get parameter and parse a JSON array reply.
 * The product, name and price lists are created once and shared by reference with the tasks, the
 * spinner and the list click handler, so their positions must stay aligned. A floating menu fills
 * the phone field from a picked contact (behind READ_CONTACTS) or from the favorites screen.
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

public class FormBeliPaketData extends AppCompatActivity {
    /**
     * Price rows the adapter shows. PriceLoadTask clears and refills this list in place, and the
     * item click handler reads it by adapter position, so it must match the rows on screen.
     */
    private List<NominalItem> priceItems = new ArrayList();
    private ProgressBar progressBar;
    private ProgressBar secondProgressBar;
    /**
     * First five characters of the typed number, set by the text watcher each time the text has at
     * least five characters.
     */
    private String phonePrefix;
    /**
     * Current state of the floating menu; toggleFabMenu flips it, and the contact and favorite
     * buttons call the same toggle to close the menu after acting.
     */
    private boolean fabExpanded;
    private View contactLayout;
    private View favoriteLayout;
    private View backDrop;
    /**
     * Products from the last lookup, kept in the same order as productNames so that a spinner
     * position indexes both lists.
     */
    final List<IdNameItem> productItems;
    final List<String> productNames;
    private LinearLayout orderSection;
    private CardView productCard;
    private LinearLayout priceListBox;
    private NominalAdapter adapter;
    private RelativeLayout priceBox;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private DottedProgressBar loadingIndicator;
    private Context context;
    private NumberFormat currencyFormat;
      private SessionState session;
    private MyTextView infoHeader;
    private CardView summaryCard;
    private MaterialSpinner spinner;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private MaterialEditText phoneInput;
    /**
     * Animation type handed to every NominalAdapter that PriceLoadTask builds.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;

    /**
     * The shared lists are created here and, being final, never replaced, so the references handed
     * to the tasks stay the ones the spinner and click handlers read.
     */
    public FormBeliPaketData() {
        fabExpanded = false;
        productItems = new ArrayList();
        productNames = new ArrayList();
    }
      /**
       * Flips the menu state, rotates the fab icon to match, and slides both action rows in or
       * out. The backdrop is shown only while the menu is open, so tapping outside it closes the
       * menu through the backdrop's listener.
       */
      private void toggleFabMenu(final View fab) {
    boolean expand = !fabExpanded;
    ViewAnimations.rotateIcon(fab, expand);
    fabExpanded = expand;

    if (expand) {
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
    * Picks from phone-number rows rather than whole contacts, so the returned URI carries a NUMBER
    * column; request code 1 marks the result.
    */
   private void pickContact() {
    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
    startActivityForResult(i, 1);
}
 /**
  * Opens the favorites screen for a result; onActivityResult reads the chosen number from the
  * NOMOR extra when the result code is 99 or 100.
  */
 private void openFavorites() {
        Intent intent = new Intent(context, NomorFavorit.class);
        startActivityForResult(intent, 99);
    }
    /**
     * Goes back to MainActivity by clearing the activity stack above it, with the issplash extra
     * set, and returns true to mark the up action as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(
            new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }
    @Override
      protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.form_beli_paket_data);
        this.context = this;
        session = SessionState.getInstance(this);
        // Records this screen as the current session activity in preferences.
        SessionPrefs.setSessionActivity(context,"FormBeliPaket");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Paket Data");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        productCard = findViewById(R.id.card_product);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        priceBox = findViewById(R.id.boxPrice);
        emptyLayout = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);
        loadingIndicator = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        summaryCard = findViewById(R.id.view2);
        orderSection = findViewById(R.id.urutan3);
        priceListBox = findViewById(R.id.boxListPrice);
         phoneInput = findViewById(R.id.txt_phone_number);
        // Each edit reaches onDebouncedTextChanged through a watcher built with 1100 ms.
        phoneInput.addTextChangedListener(new DebouncedTextWatcher(1100L) {
      

    @Override
    public void onDebouncedTextChanged(Editable string) {
   
        // Every edit, short ones included, is written to the session; ProductLoadTask sends this
        // value as nomorTujuan.
        session.setDestinationNumber(string.toString());
        // For example, "081234567" has nine characters, so phonePrefix becomes "08123" and a new
        // product lookup starts.
        if (string.length() > 4) {
            phonePrefix = string.toString();
            phonePrefix = phonePrefix.substring(0, 5);
            // Old products and prices are dropped at once, and the spinner and price box are
            // hidden, so nothing stale can be selected while the lookup runs.
            productItems.clear();
            productNames.clear();
            priceItems.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            priceBox.setVisibility(View.GONE);
            // The activity's own lists are passed in, and the task fills them in place rather than
            // returning new ones. The view arguments line up with the task's parameters:
            // layout_loading as its header, layout_loading2 as its overlay, boxPrice as its
            // content and android_empty as its error view.
            new ProductLoadTask(
                    context,
                    spinner,
                    recyclerView,
                    productCard,
                    loadingLayout,
                    loadingLayout2,
                    priceBox,
                    emptyLayout,
                    progressBar,
                    secondProgressBar,
                    loadingIndicator,
                    productItems,
                    productNames,
                    priceItems,
                    adapter,
                    summaryCard,
                    infoHeader
            ).execute();

        } else {

            // With fewer than five characters, no lookup is made; the lists are emptied and the
            // spinner, prices and order section are hidden.
            if (string.length() < 5) {
                productItems.clear();
                productNames.clear();
                priceItems.clear();
                spinner.setVisibility(View.GONE);
                priceBox.setVisibility(View.GONE);
                orderSection.setVisibility(View.GONE);
            }
        }

    }
});

        // If a view already has focus, the soft keyboard is shown for it.
        InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                inputManager.showSoftInput(currentFocus, 0);
            }
final ImageView fab = findViewById(R.id.fab_add);
final FloatingActionButton fabContact = findViewById(R.id.contact);
final FloatingActionButton favoriteButton = findViewById(R.id.favorite);

backDrop = findViewById(R.id.back_drop);
contactLayout = findViewById(R.id.lyt_contact);
favoriteLayout = findViewById(R.id.lyt_favorite);


// Both menu rows start hidden without animation, which matches fabExpanded starting false.
ViewAnimations.hideInstantly(contactLayout);
ViewAnimations.hideInstantly(favoriteLayout);
backDrop.setVisibility(View.GONE);

// Opening or closing the menu also hides the keyboard, so it does not cover the action rows.
fab.setOnClickListener(v -> {
    toggleFabMenu(v);  
    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    View focused = getCurrentFocus();
    if (focused != null) {
        im.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

});


backDrop.setOnClickListener(v -> {
    toggleFabMenu(fab);  
    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    View focused = getCurrentFocus();
    if (focused != null) {
        im.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }
});


    // The permission check runs first, and the menu is then closed with the same toggle.
    fabContact.setOnClickListener(v -> {
          requestContactPermission();
        toggleFabMenu(fab);
    });
    
            favoriteButton.setOnClickListener(v -> {
            openFavorites();
            toggleFabMenu(fab);
        });
 // A NOMOR extra prefills the phone field, which passes through the text watcher like typed input.
 Intent incoming = getIntent();
        Bundle data = incoming.getExtras();
        if (data != null) {
            String number = data.getString("NOMOR");
            phoneInput.setText(number);
          
        }
          


        // Indonesian rupiah currency format, handed to each PriceLoadTask that the spinner starts.
        final NumberFormat rupiahFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        
         this.spinner.setOnItemSelectedListener(new    MaterialSpinner.OnItemSelectedListener<String>() {

                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    // A spinner position indexes productItems because ProductLoadTask builds
                    // productNames in the same loop and order.
                    IdNameItem model = productItems.get(position);
                    session.setProductName(model.getName());
                    // The product id is stored under this session slot because PriceLoadTask sends
                    // getProductId() as idProduk. It must be set before the task executes.
                    session.setProductId(model.getId());
         // A fresh task is built for each selection; it reads the product id set just above from
         // the session.
         new PriceLoadTask(
                    context,
                    recyclerView,
                    productCard,
                    loadingLayout,
                    loadingLayout2,
                    priceBox,
                    emptyLayout,
                    progressBar,
                    progressBar,
                    loadingIndicator,
                    priceItems,
                    adapter,
                    rupiahFormat
            ).execute();
        }
    });
                this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this.recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from the adapter, which is built over this same
                        // priceItems list, so it indexes the tapped row.
                        NominalItem model = priceItems.get(position);
                        session.setPriceId(model.getId());
                        session.setNominal(model.getTitle());
                        session.setProductPrice(model.getPrice());
                        // Checkout opens only when the description matches this exact HTML string;
                        // any other description, including another color or spacing, shows the
                        // out-of-service toast instead.
                        if(model.getDescription().equals("<font color=#009900>Produk normal</font>")){
                       startActivity(new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));
                       }else{
                         new MessageHelper(context).showToast("Maaf produk ini sedang gangguan!");
                       }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        // Product type "5" and confirm flag "no" are written to the session; ProductLoadTask sends
        // the type as idJenisProduk.
        session.setProductTypeId("5");
          session.setConfirmFlag("no");
      }
  
/**
 * On API 23 and above, the contact picker opens directly once READ_CONTACTS is granted. Otherwise
 * the permission is requested with code 11, after an explanatory dialog when the system says a
 * rationale should be shown; the dialog asks for the permission when dismissed. Below API 23, the
 * permission was granted at install time, so the picker opens straight away.
 */
public void requestContactPermission() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Contacts access needed");
                alert.setMessage("please confirm Contacts access");
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
                    }
                });
                alert.show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 11);
            }

        } else {
            pickContact();
        }
    } else {
        pickContact();
    }
}

/**
 * A result of RESULT_OK is read as a picked contact, while result codes 99 or 100 carry a number
 * in the NOMOR extra. Both paths write the number into the phone field, which drives a new product
 * lookup.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == Activity.RESULT_OK) {

        Uri contactUri = data.getData();
        // The picked URI is queried twice: once for just the phone number, and once with all
        // columns to read the display name.
        Cursor cursorPhone = getContentResolver().query(
                contactUri,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);

        Cursor cursor = getContentResolver().query(
                contactUri,
                null,
                null,
                null,
                null);

        // Each cursor must be moved to its first row before any getString call.
        cursorPhone.moveToFirst();
        cursor.moveToFirst();

        String phoneRaw = cursorPhone.getString(
                cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        String name = cursor.getString(
                cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        cursorPhone.close();
        cursor.close();

        // Normalize phone
        String phone = phoneRaw
                .replace("+", "")
                .replace(" ", "")
                .replace("-", "");

        // Order matters: the country code is stripped first, so "+62 812-3456" becomes "628123456"
        // and then "08123456". The leading-8 check below then no longer matches.
        if (phone.startsWith("62")) {
            phone = "0" + phone.substring(2);
        }

        // A number given without its leading zero gets one, so "8123456" becomes "08123456".
        if (phone.startsWith("8")) {
            phone = "0" + phone;
        }

        // The field is set and cleared before append so the number ends with the cursor after its
        // last digit; each of these edits reaches the text watcher.
        phoneInput.setText(phone);
        phoneInput.setText("");

        // The contact's display name is shown as a toast to confirm which contact was picked.
        MessageHelper messageHelper = new MessageHelper(context);
        messageHelper.showToast(name);

        if (!TextUtils.isEmpty(phone)) {
            phoneInput.append(phone);
        }

    } else if (resultCode == 99 || resultCode == 100) {

        // A number from the favorites screen replaces the field's text directly, with no
        // normalizing.
        String number = data.getStringExtra("NOMOR");
        phoneInput.setText(number);
    }
}

      
       /**
        * Request code 11 is the one used in requestContactPermission. The picker opens only when
        * the first result is a grant; a denial, or an empty result array, does nothing.
        */
       @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11:
         {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } 

                return;
            }
        }

}


/**
 * Fetches the products for the destination number stored in the session and fills the shared
 * product and name lists. When it succeeds, it preselects the first product and starts the price
 * load. When the lookup fails or returns no products, it hides the selection controls and warns
 * the user.
 */
public class ProductLoadTask extends AsyncTask<Void, Void, Void> {

    private SessionState session;
    /**
     * Log tag used when the request keys are logged.
     */
    private String tag = "CekProduk";
    /**
     * Holds the raw server reply until parsing succeeds, then the marker "ok"; onPostExecute
     * decides success from it.
     */
    private String response = "";
    List<NominalItem> priceItems;
    List<IdNameItem> productItems;
    List<String> productNames;

    private Context context;
    private MaterialSpinner spinner;
    private RecyclerView recyclerView;
    private CardView productCard;
    private LinearLayout headerLayout;
    private RelativeLayout loadingOverlay;
    private RelativeLayout contentOverlay;
    private LinearLayout errorLayout;
    private ProgressBar progressBar;
    private ProgressBar secondProgressBar;
    private DottedProgressBar loadingIndicator;
    private NominalAdapter adapter;
    private CardView summaryCard;
    private MyTextView infoText;

    /**
     * The fresh lists made first are replaced by the caller's lists, so the task reads and writes
     * the activity's own lists.
     */
    public ProductLoadTask(
            Context ctx,
            MaterialSpinner spinnerView,
            RecyclerView recycler,
            CardView cardProduct,
            LinearLayout header,
            RelativeLayout overlayBox,
            RelativeLayout contentBox,
            LinearLayout errorBox,
            ProgressBar bar,
            ProgressBar bar2,
            DottedProgressBar loader,
            List<IdNameItem> productList,
            List<String> nameList,
            List<NominalItem> priceList,
            NominalAdapter adapterIn,
            CardView summaryView,
            MyTextView infoView) {

        this.priceItems = new ArrayList<>();
        this.productItems = new ArrayList<>();
        this.productNames = new ArrayList<>();

        this.context = ctx;
        this.spinner = spinnerView;
        this.recyclerView = recycler;
        this.productCard = cardProduct;
        this.headerLayout = header;
        this.loadingOverlay = overlayBox;
        this.contentOverlay = contentBox;
        this.errorLayout = errorBox;
        this.progressBar = bar;
        this.secondProgressBar = bar2;
        this.loadingIndicator = loader;
        this.priceItems = priceList;
        this.adapter = adapterIn;
        this.productItems = productList;
        this.productNames = nameList;
        this.summaryCard = summaryView;
        this.infoText = infoView;
    }

    /**
     * Runs the product request off the UI thread. The session and context are reacquired from the
     * enclosing activity rather than from the constructor arguments.
     */
    @Override
    protected Void doInBackground(Void... arg0) {

        session = SessionState.getInstance(FormBeliPaketData.this);
        context = FormBeliPaketData.this;
        // The product list endpoint is the VPN base URL from preferences, plus the prepaid product
        // path, plus "?get=produk".
        String reqUrl = SessionPrefs.getVpnUrl(context)
                + context.getString(R.string.produk_prabayar_url) + "?get=produk";
        HashMap<String, String> params = new HashMap<>();

        params.put("username", SessionPrefs.getLoginUsername(context));
        params.put("idagen", SessionPrefs.getIdAgen(context));
        params.put("password", SessionPrefs.getLoginPassword(context));
        params.put("nomorTujuan", session.getDestinationNumber());
        params.put("idJenisProduk", session.getProductTypeId());
        params.put("merchant", SessionPrefs.getMerchant(context));
        params.put("session_key", SessionPrefs.getSessionKey(context));
        params.put("lisensikey", SessionPrefs.getLisensiKey(context));
        // Only the parameter names are logged, not their values.
        Log.d(tag, params.keySet().toString());

        try {
            HttpClient httpClient = new HttpClient();
            this.response = httpClient.performRequest(reqUrl, params);
            JSONArray resultList = new JSONArray(this.response);

// The lists are cleared again right before filling, so a reply adds exactly its own entries with
// nothing kept from a previous run.
this.productItems.clear();
this.productNames.clear();
for (int i = 0; i < resultList.length(); i++) {
    JSONObject obj = resultList.getJSONObject(i);

    IdNameItem item = new IdNameItem(obj.getInt("id"), obj.getString("nama_produk"));
    this.productItems.add(item);
    // The display name is upper-cased with hyphens turned into spaces, so "paket-data" shows as
    // "PAKET DATA" while IdNameItem keeps the raw name.
    this.productNames.add(obj.getString("nama_produk").toUpperCase().replace("-", " "));
}
            // The marker is set only after every element has parsed. An empty array still reaches
            // it, and onPostExecute then treats the empty list as not found.
            this.response = "ok";

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        // The reference comparison is true only when doInBackground assigned this same "ok"
        // literal; success also requires at least one product.
        if (this.response == (Object) "ok" && !this.productItems.isEmpty()) {

            session = SessionState.getInstance(FormBeliPaketData.this);
            context = FormBeliPaketData.this;

            // The first product is stored in the session because the spinner shows it as selected,
            // and the chained PriceLoadTask reads its id from the session.
            IdNameItem m =  this.productItems.get(0);
            session.setProductName(m.getName());
            session.setProductId(m.getId());

            this.spinner.setItems(this.productNames);
            this.spinner.setVisibility(View.VISIBLE);
            this.headerLayout.setVisibility(View.GONE);
            // Prices load right away for the preselected product, without waiting for a spinner
            // selection.
            new PriceLoadTask(
                    context,
                    recyclerView,
                    productCard,
                    headerLayout,
                    loadingOverlay,
                    contentOverlay,
                    errorLayout,
                    progressBar,
                    progressBar,
                    loadingIndicator,
                    priceItems,
                    adapter,
                    currencyFormat
            ).execute();

        } else {
            // On failure or an empty result, the warning dialog is shown and the order section,
            // loading header and spinner are hidden.
            MessageHelper box = new MessageHelper(context);
            box.showNotificationDialog("WARNING!", "Produk tidak di temukan.");
            FormBeliPaketData.this.orderSection.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the UI thread before the request; it empties the shared lists and shows the loading
     * header and product card.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        productItems.clear();
        productNames.clear();
        this.headerLayout.setVisibility(View.VISIBLE);
        this.productCard.setVisibility(View.VISIBLE);

    }
}
    /**
     * Fetches the price rows for the product id in the session into a private buffer, then, on the
     * UI thread, copies them into the shared price list and builds a new adapter over it. On
     * failure, it shows the error view and hides the price list and order section.
     */
    public class PriceLoadTask extends AsyncTask<Void, Void, Void> {

        private SessionState session;
        private String tag = "CekNominal";
        private String response = "";
        List<NominalItem> priceItems;
        /**
         * Background-only buffer, so the shared priceItems list, which the UI reads, changes only
         * in onPostExecute.
         */
        private List<NominalItem> loaded = new ArrayList<>();
        private Context context;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout headerLayout;
        private RelativeLayout loadingOverlay;
        private RelativeLayout contentOverlay;
        private LinearLayout errorLayout;
        private ProgressBar progressBar;
        private ProgressBar secondProgressBar;
        private DottedProgressBar loadingIndicator;
        private NumberFormat currencyFormat;
        private NominalAdapter adapter;


        /**
         * As with ProductLoadTask, the fresh list is replaced by the caller's list, so this task
         * fills the activity's priceItems.
         */
        public PriceLoadTask(
                Context ctx,
                RecyclerView recycler,
                CardView card,
                LinearLayout header,
                RelativeLayout overlay,
                RelativeLayout contentBox,
                LinearLayout errorBox,
                ProgressBar bar,
                ProgressBar bar2,
                DottedProgressBar loader,
                List<NominalItem> items,
                NominalAdapter adapterIn,
                NumberFormat format) {

            this.priceItems = new ArrayList<>();
            this.context = ctx;
            this.recyclerView = recycler;
            this.cardView = card;
            this.headerLayout = header;
            this.loadingOverlay = overlay;
            this.contentOverlay = contentBox;
            this.errorLayout = errorBox;
            this.progressBar = bar;
            this.secondProgressBar = bar2;
            this.loadingIndicator = loader;
            this.priceItems = items;
            this.adapter = adapterIn;
            this.currencyFormat = format;
        }

        /**
         * Runs the price request; the product id comes from the session, which the spinner or
         * ProductLoadTask must have set before execute.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            session = SessionState.getInstance(FormBeliPaketData.this);
            context = FormBeliPaketData.this;


             String reqUrl = SessionPrefs.getVpnUrl(context) + context.getString(
             R.string.produk_prabayar_url) + "?get=price";
             HashMap<String, String> params = new HashMap<>();
             params.put("username", SessionPrefs.getLoginUsername(context));
             params.put("idagen",SessionPrefs.getIdAgen(context));
             params.put("password", SessionPrefs.getLoginPassword(context));
             params.put("idProduk", String.valueOf(session.getProductId()));
             params.put("merchant", SessionPrefs.getMerchant(context));
             params.put("session_key", SessionPrefs.getSessionKey(context));
             params.put("lisensikey", SessionPrefs.getLisensiKey(context));
             Log.d(tag, params.keySet().toString());


            try {
                HttpClient client = new HttpClient();
                this.response = client.performRequest(reqUrl, params);
                JSONArray jsonArray = new JSONArray(this.response);

                // The buffer is emptied before parsing, so it holds only this reply's rows.
                loaded.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // The id arrives as a string and is parsed to int. nominal_produk fills two of
                    // the item's fields, and the title that the click handler stores comes from
                    // it.
                    NominalItem model = new NominalItem(
                            Integer.parseInt(item.getString("id")),
                            item.getString("nominal_produk"),
                            item.getString("keterangan_produk"),
                            item.getString("harga_produk"),
                            item.getString("nominal_produk"),
                            item.getString("icon_produk")
                    );
                    loaded.add(model);

                }

                // The marker is set only once every row has parsed, so a partly parsed reply is
                // treated as a failure.
                this.response = "ok";

            } catch (JSONException je) {
                je.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread, so replacing priceItems and the adapter here cannot race with the
         * item click handler.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (this.response == (Object) "ok") {
            priceListBox.setVisibility(View.VISIBLE);
            session = SessionState.getInstance(FormBeliPaketData.this);
            context = FormBeliPaketData.this;

                // The rows get animation type NONE; the field starts at 4 until the first price
                // load succeeds.
                animationType = ViewAnimator.NONE;
                // Clearing and refilling keeps the same list object, which the activity's click
                // handler reads by position.
                this.priceItems.clear();
                this.priceItems.addAll(loaded);
                // A new adapter is built over the refreshed list on every successful load and set
                // on the RecyclerView.
                this.adapter =  new NominalAdapter(context, session, this.priceItems, animationType);
           this.recyclerView.setAdapter(this.adapter);
           this.recyclerView.setHasFixedSize(true);

             LinearLayoutManager layoutManager = new LinearLayoutManager(
                     FormBeliPaketData.this.getApplicationContext());
           this.recyclerView.setLayoutManager(layoutManager);

            // The order section appears only after prices load, and the loading indicator is
            // stopped and hidden.
            orderSection.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.stopProgress(); //jadikan idle
           
            loadingOverlay.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            } else {
            // On failure, the price rows are dropped and the content box and error view are shown
            // in place of the list.
            super.onPostExecute(result);
            contentOverlay.setVisibility(View.VISIBLE);
            this.priceItems.clear();
            loadingIndicator.stopProgress(); //jadikan idle
            loadingOverlay.setVisibility(View.GONE);
                priceListBox.setVisibility(View.GONE);
                orderSection.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Empties the shared price list and shows the loading overlay and a running indicator.
         * Hiding the list box and error view keeps earlier rows or errors off screen during the
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            priceItems.clear();
            this.contentOverlay.setVisibility(View.VISIBLE);
            this.loadingOverlay.setVisibility(View.VISIBLE);
            this.loadingIndicator.setVisibility(View.VISIBLE);
            this.loadingIndicator.startProgress(); //start loading
            priceListBox.setVisibility(View.GONE);
            this.errorLayout.setVisibility(View.GONE);

        }
    }


}
