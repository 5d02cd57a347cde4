/*
 * Lets the user buy a voucher. On start it fetches a product list from the server and fills a
 * spinner with it. It then fetches the price list for the chosen product and shows it in a
 * RecyclerView, and tapping a price while a phone number is filled in stores the choice in
 * SessionState and opens Checkout. CekProdukTask and CekNominalTask are AsyncTasks that build a
 * request from SessionPrefs credentials and session values, parse a JSON array in the background
 * and update views in onPostExecute; the first chains the second for the first product. The number
 * can be typed, picked from contacts after a READ_CONTACTS check, or returned by NomorFavorit
 * through onActivityResult.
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
import calrilor.com.app.adapter.IdNameItem;
import calrilor.com.app.adapter.NominalAdapter;
import calrilor.com.app.adapter.NominalItem;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.utils.ViewAnimator;

public class FormBeliVoucher extends AppCompatActivity {

    private NominalAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar, progressBarExtra;
    private LinearLayout layoutLoading, layoutEmpty, layoutResult, layoutPriceList;
    private RelativeLayout layoutLoading2, layoutPriceBox;
    private MaterialEditText txtPhoneNumber;
    /**
     * SessionState instance that the product, price and typed number are written to; the tasks
     * read getDestinationNumber, getProductTypeId and getProductId back from it when building
     * their requests.
     */
    private SessionState session;
    private DottedProgressBar rotateLoading;
    private CardView cardProduct, cardPriceInfo;
    private MaterialSpinner spinner;
    private MyTextView txtInfoHeader;
    /**
     * Backing list of the price RecyclerView. CekNominalTask fills it in onPostExecute and the row
     * click handler reads it by adapter position, so both must refer to this same instance.
     */
    private List<NominalItem> voucherItems = new ArrayList<>();
    private NumberFormat currencyFormat;
    private Context context;

    /**
     * Parallel lists filled in one loop by CekProdukTask: index i of productNames is the spinner
     * label for productList entry i. This is how the spinner listener maps a selected position
     * back to a product id.
     */
    final List<IdNameItem> productList = new ArrayList<>();
    final List<String> productNames = new ArrayList<>();
    /**
     * Starts as RIGHT_LEFT, but CekNominalTask sets it to FADE_IN just before creating the only
     * NominalAdapter in this code, so FADE_IN is the value every shown adapter receives.
     */
    private int animationType = ViewAnimator.RIGHT_LEFT;

    /**
     * True while the contact and favorite mini-buttons are out; toggleFabMenu is the only method
     * that writes it.
     */
    private boolean fabExpanded = false;
    private View layoutContact, layoutFavorite, backDrop;

    /**
     * The icon is rotated with the negated old state, which is the new state, before the flag
     * flips. The backdrop is visible only while the menu is expanded, so a tap outside the buttons
     * lands on it and its click handler collapses the menu.
     */
    private void toggleFabMenu(View view) {
        ViewAnimations.rotateIcon(view, !fabExpanded);
        fabExpanded = !fabExpanded;

        if (fabExpanded) {
            ViewAnimations.slideIn(layoutContact);
            ViewAnimations.slideIn(layoutFavorite);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(layoutContact);
            ViewAnimations.slideOut(layoutFavorite);
            backDrop.setVisibility(View.GONE);
        }
    }
    /**
     * Restricting the picker to Phone.CONTENT_TYPE makes it return a phone-number data row, which
     * is why onActivityResult can query NUMBER straight from the returned URI. Request code 1 is
     * not checked on return; onActivityResult branches on the result code only.
     */
    private void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1);
    }
    /**
     * A number comes back only if NomorFavorit finishes with result code 99 or 100 and a NOMOR
     * extra; the request code 99 itself is never examined.
     */
    private void openFavoriteList() {
        Intent nomorFavorite = new Intent(context, NomorFavorit.class);
        startActivityForResult(nomorFavorite, 99);
    }
    /**
     * Starts MainActivity with CLEAR_TOP instead of finishing, so if MainActivity is already in
     * the task, the activities above it, this one included, are finished. The issplash extra is
     * passed along and true is returned to mark the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp(){
        startActivity(new Intent(context,MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
        return true;
    }
    /**
     * Below API 23 permissions are granted at install, so the picker opens directly. From 23 on, a
     * granted permission opens the picker; otherwise the system request is made with code 11,
     * preceded by a rationale dialog when the system asks for one. After a request, the picker
     * opens from onRequestPermissionsResult.
     */
    public void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("Contacts access needed");
                    alertDialogBuilder.setMessage("please confirm Contacts access");
                    // The request is issued from the dismiss listener, and the builder sets no
                    // buttons, so the permission prompt follows however the dialog is closed.
                    alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {
                                                    Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            11);
                }

            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Branches on resultCode alone: RESULT_OK is handled as a contact pick, and 99 or 100 as a
     * favorite pick. A cancelled picker returns RESULT_CANCELED, so neither branch runs and a null
     * data intent is not touched.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // Two queries on the same data URI: one projected to the phone NUMBER, and one without
            // a projection whose DISPLAY_NAME column supplies the name for the toast.
            Cursor c =  getContentResolver().query(contactData, new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }, null, null, null);
            Cursor cursor = getContentResolver()
                    .query(contactData, null, null, null, null);

            c.moveToFirst();
            cursor.moveToFirst();

            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            c.close();
            cursor.close();
            // Normalizes to a local number. Plus signs, spaces and dashes are removed, a leading
            // 62 becomes 0, and a bare leading 8 gets a 0. Example: "+62 812-3456-7890" becomes
            // "6281234567890", then "081234567890". The 62 step runs first and leaves a leading 0,
            // so the 8 rule does not prefix it again. "812 3456" becomes "08123456", and a number
            // already starting with 0 is left as is.
            String pureNumber =  number.replace("+", "").replace(" ","").replace("-","");

            if (pureNumber.startsWith("62")) {
                pureNumber = "0"+ pureNumber.substring(2);
            }

            if (pureNumber.startsWith("8")) {
                pureNumber = "0"+ pureNumber;
            }

            // The field is set, cleared, then appended to, so the final text is pureNumber, or
            // empty when pureNumber is empty. Each of these changes also passes through the text
            // watcher added in onCreate.
            txtPhoneNumber.setText(pureNumber);
            txtPhoneNumber.setText("");
            new MessageHelper(context).showToast(name);
            if (!TextUtils.isEmpty(pureNumber)) txtPhoneNumber.append(pureNumber);

        } else if (resultCode == 99 || resultCode == 100) {
            // This setText goes through the same watcher as typing, which is what carries a
            // favorite number into the session.
            String hasilpesan = data.getStringExtra("NOMOR");
            txtPhoneNumber.setText(hasilpesan);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_voucher);
        // context is this activity, which is what makes the (Activity) casts in
        // requestContactPermission valid.
        context = this;
        session = SessionState.getInstance(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("Voucher");
        myToolbar .setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(myToolbar);
        spinner = findViewById(R.id.spinner);

        cardProduct = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);

        layoutPriceBox = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBar = findViewById(R.id.progressBar2);

        rotateLoading = findViewById(R.id.rotateloading);

        txtInfoHeader = findViewById(R.id.txt_info_header);
        cardPriceInfo = findViewById(R.id.view2);

        layoutResult = findViewById(R.id.urutan3);
        layoutPriceList = findViewById(R.id.boxListPrice);

        txtPhoneNumber = findViewById(R.id.txt_phone_number);
        // Copies the field into the session's destination number through a DebouncedTextWatcher
        // constructed with 1200L. CekProdukTask sends that session value as nomorTujuan, while the
        // row click handler checks the field text itself.
        txtPhoneNumber.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setDestinationNumber(s.toString());
            }
        });

        // Shows the keyboard only if some view already holds focus at this point; with no focused
        // view nothing happens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        //FAB

        backDrop = findViewById(R.id.back_drop);
        ImageButton contact = findViewById(R.id.contact);
        ImageButton favorite = findViewById(R.id.favorite);
        ImageView fab = findViewById(R.id.fab_add);

        layoutContact = findViewById(R.id.lyt_contact);
        layoutFavorite =  findViewById(R.id.lyt_favorite);

        // The mini-buttons start hidden and the backdrop gone, matching the initial fabExpanded
        // value of false.
        ViewAnimations.hideInstantly(layoutContact);
        ViewAnimations.hideInstantly(layoutFavorite);
        backDrop.setVisibility(View.GONE);
        // Toggles the menu and then hides the keyboard from whichever view holds focus, if any.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(view);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });

        // Passes fab rather than the clicked backdrop, so the rotation is applied to the FAB icon.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu(fab);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });


        // After starting the permission check or the picker, the menu is collapsed; passing fab
        // rotates the FAB icon back.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
                toggleFabMenu(fab);
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavoriteList();
                toggleFabMenu(fab);
            }
        });


        // A NOMOR extra from the launching intent pre-fills the number. getString returns null
        // when the key is absent, and setText(null) leaves the field empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("NOMOR");
            txtPhoneNumber.setText(value);
        }

        // Rupiah currency formatter ("in" is Java's language code for Indonesian), passed to every
        // CekNominalTask started from the spinner.
        final NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // The position indexes productList directly, relying on productNames having been built in
        // the same order. Each selection stores the product in the session before starting a fresh
        // CekNominalTask, which reads getProductId in its doInBackground.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                IdNameItem list = productList.get(position);
                session.setProductName(list.getName());
                session.setProductId(list.getId());

                new CekNominalTask(context,recyclerView,cardProduct,layoutLoading,
                        layoutLoading2,layoutPriceBox, layoutEmpty,progressBar,
                        progressBar,rotateLoading,voucherItems,adapter,format).execute();
            }
        });

        // position comes from the RecyclerView and indexes voucherItems, the same list the adapter
        // was built on.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        if (!txtPhoneNumber.getText().toString().isEmpty()) {
                            NominalItem list = voucherItems.get(position);
                            // The price id, nominal and price are stored before the status check,
                            // so the session holds the last tapped row even when Checkout does not
                            // open.
                            session.setPriceId(list.getId());
                            session.setNominal(list.getTitle());
                            session.setProductPrice(list.getPrice());

                            // Only rows whose description is exactly this HTML string go to
                            // Checkout. Any other description, including the same text with
                            // different markup, falls through to the toast.
                            if (list.getDescription().equals("<font color=#009900>Produk normal</font>")) {
                                startActivity(new Intent(context, Checkout.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        .putExtra("checkout", true));
                            } else new MessageHelper(context).showToast("Maaf produk ini sedang gangguan!");

                        } else new MessageHelper(context).showToast("Isi nomor HP Pelanggan");
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

        // Type and confirm flag must be in the session before CekProdukTask starts, because its
        // doInBackground sends getProductTypeId as idJenisProduk. The spinner stays hidden until
        // products arrive.
        session.setProductTypeId("9");
        session.setConfirmFlag("no");
        spinner.setVisibility(View.GONE);
        new CekProdukTask(context,spinner,recyclerView,cardProduct,
                layoutLoading,layoutLoading2,layoutPriceBox, layoutEmpty,
                progressBar,progressBarExtra,rotateLoading,productList,
                productNames,voucherItems,adapter,cardPriceInfo,
                txtInfoHeader).execute();
    }

    /**
     * Handles only request code 11, the code requestContactPermission uses. A denied permission
     * does nothing, so the picker stays closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }

    /**
     * Loads the product list for the type in session.getProductTypeId(), fills the spinner, selects the
     * first product and chains a CekNominalTask for it. productList and productNames are the
     * activity's own lists, so the spinner listener reads what this task writes.
     */
    public class CekProdukTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private MaterialSpinner spinner;
        private RecyclerView recyclerView;
        private CardView cardProduct, cardPriceInfo;
        private LinearLayout layoutLoading, layoutEmpty;
        private RelativeLayout layoutLoading2, layoutPriceBox;
        private ProgressBar progressBar, progressBarExtra;
        private DottedProgressBar rotateLoading;
        /**
         * These initial ArrayLists are replaced in the constructor by the caller's lists, the
         * activity's own in this code.
         */
        List<NominalItem> voucherItems = new ArrayList<>();
        List<IdNameItem> productList = new ArrayList<>();
        List<String> productNames = new ArrayList<>();
        private NominalAdapter adapter;
        private MyTextView txtInfoHeader;
        private SessionState session;
        private String tag = "CekProduk";
        /**
         * Set to the literal "ok" only after every array element has parsed. On a JSONException it
         * keeps the raw server text, or "" if sendRequest never returned, and onPostExecute then
         * takes the failure branch.
         */
        private String response="";

        public CekProdukTask(Context context, MaterialSpinner spinner, RecyclerView recyclerView,
                             CardView cardProduct, LinearLayout layoutLoading,
                             RelativeLayout layoutLoading2, RelativeLayout layoutPriceBox,
                             LinearLayout layoutEmpty, ProgressBar progressBar,
                             ProgressBar progressBarExtra, DottedProgressBar rotateLoading, List<IdNameItem> productList, List<String> productNames,
                             List<NominalItem> voucherItems, NominalAdapter adapter,
                             CardView cardPriceInfo, MyTextView txtInfoHeader) {
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardProduct = cardProduct;
            this.layoutLoading = layoutLoading;
            this.layoutLoading2 = layoutLoading2;
            this.layoutPriceBox = layoutPriceBox;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarExtra = progressBarExtra;
            this.rotateLoading = rotateLoading;
            this.productList = productList;
            this.productNames = productNames;
            this.voucherItems = voucherItems;
            this.adapter = adapter;
            this.cardPriceInfo = cardPriceInfo;
            this.txtInfoHeader = txtInfoHeader;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Context and session are rebound to the enclosing activity here on the worker thread,
            // replacing the context given to the constructor.
            context = FormBeliVoucher.this;
            session = SessionState.getInstance(context);

            // Both tasks call the same endpoint; the get query selects produk here and price in
            // CekNominalTask.
            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url)+"?get=produk";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("idJenisProduk", session.getProductTypeId());
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));
            // only the keys are logged, the values hold credentials
            Log.d(tag,""+params.keySet());

            try{
                HttpClient sh = new HttpClient();
                response = sh.sendRequest(url, params);

                // The shared lists are cleared again only once the body parses as an array. If a
                // later element fails to parse, the lists are left partly filled, but response is
                // not "ok", so the failure branch runs.
                JSONArray jsonarray = new JSONArray(response);
                productList.clear();
                productNames.clear();

                for(int i = 0; i < jsonarray.length(); i++){
                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                    IdNameItem list = new IdNameItem(jsonObject.getInt("id"), jsonObject.getString("nama_produk"));
                    productList.add(list);
                    // Spinner labels are upper-cased with dashes turned into spaces. The raw name
                    // stays in productList, and that raw name is what setProductName stores.
                    productNames.add(jsonObject.getString("nama_produk").toUpperCase().replace("-", " "));
                }

                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Success needs both a completed parse and at least one product; an empty array takes
            // the warning branch.
            if (response == "ok" && !productList.isEmpty()) {
                context = FormBeliVoucher.this;
                session = SessionState.getInstance(context);

                // The first product is stored in the session directly, so the chained
                // CekNominalTask prices it without waiting for a spinner selection.
                IdNameItem getList = productList.get(0);
                session.setProductName(getList.getName());
                session.setProductId(getList.getId());
                spinner.setItems(productNames);
                spinner.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);

                new CekNominalTask(context, recyclerView, cardProduct, layoutLoading, layoutLoading2, layoutPriceBox,
                        layoutEmpty, progressBar, progressBar, rotateLoading, voucherItems, adapter,
                        currencyFormat).execute();

            } else {
                new MessageHelper(context).showNotificationDialog("WARNING!","Produk tidak di temukan.");
                // layoutResult is the activity's field, reached through the inner-class reference
                // because this task declares none of its own.
                layoutResult.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the request, so a failed load leaves both lists
            // empty and the spinner listener has no old entries to index.
            productList.clear();
            productNames.clear();
            layoutLoading.setVisibility(View.VISIBLE);
            cardProduct.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the price list for session.getProductId() and shows it in the RecyclerView, or the
     * empty layout on failure. Parsing fills the private parsedItems off the main thread, while
     * the shared voucherItems list is changed only in onPreExecute and onPostExecute, which run on
     * the main thread.
     */
    public class CekNominalTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView recyclerView;
        private CardView cardView;
        private LinearLayout layoutLoading, layoutEmpty;
        private RelativeLayout layoutLoading2, layoutPriceBox;
        private ProgressBar progressBar, progressBarExtra;
        private DottedProgressBar rotateLoading;
        private NominalAdapter adapter;
        private NumberFormat currencyFormat;
        /**
         * Ends up as the caller's list, which is the activity's voucherItems at both call sites,
         * so the row click handler sees what onPostExecute copies in.
         */
        List<NominalItem> voucherItems;
        private List<NominalItem> parsedItems = new ArrayList<>();
        private SessionState session;
        private String tag = "CekNominal";
        private String response="";

        public CekNominalTask(Context context, RecyclerView recyclerView, CardView cardView, LinearLayout layoutLoading,
                              RelativeLayout layoutLoading2, RelativeLayout layoutPriceBox, LinearLayout layoutEmpty,
                              ProgressBar progressBar, ProgressBar progressBarExtra, DottedProgressBar rotateLoading,
                              List<NominalItem> voucherItems, NominalAdapter adapter, NumberFormat currencyFormat) {
            // This fresh list is overwritten by the caller's list further down in the constructor.
            this.voucherItems = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.layoutLoading = layoutLoading;
            this.layoutLoading2 = layoutLoading2;
            this.layoutPriceBox = layoutPriceBox;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarExtra = progressBarExtra;
            this.rotateLoading = rotateLoading;
            this.voucherItems = voucherItems;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            context = FormBeliVoucher.this;
            session = SessionState.getInstance(context);
            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";
            HashMap<String, String> params = new HashMap<>();

            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            // The product id comes from the session, so whichever product was stored last, by the
            // spinner or by CekProdukTask, is the one priced.
            params.put("idProduk", String.valueOf(session.getProductId()));
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));
            // only the keys are logged, the values hold credentials
            Log.d(tag, "" + params.keySet());

            try{
                HttpClient sh = new HttpClient();
                response = sh.sendRequest(url, params);
                // A body that is not a JSON array throws here and response keeps the raw text, so
                // onPostExecute shows the empty layout.
                JSONArray jsonarray = new JSONArray(response);
                parsedItems.clear();

                for(int i = 0; i < jsonarray.length(); i++){
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    NominalItem list = new NominalItem(
                            Integer.parseInt(jsonObject.getString("id")),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("keterangan_produk"),
                            jsonObject.getString("harga_produk"),
                            jsonObject.getString("nominal_produk"),
                            jsonObject.getString("icon_produk")
                    );
                    parsedItems.add(list);
                }

                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Unlike CekProdukTask, an empty array still counts as success here: it shows an empty
            // list rather than layoutEmpty.
            if (response == "ok") {
                // Copied in on the main thread, so the click handler never reads a list that is
                // still being filled.
                voucherItems.clear();
                voucherItems.addAll(parsedItems);
                layoutPriceList.setVisibility(View.VISIBLE);
                context = FormBeliVoucher.this;
                session = SessionState.getInstance(context);

                // Writes the activity's animationType. The new adapter goes into this task's own
                // adapter field and the activity's adapter field is not touched; a new adapter and
                // LinearLayoutManager are set on every successful load.
                animationType = ViewAnimator.FADE_IN;
                adapter = new NominalAdapter(context, session, voucherItems, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(llm);
                layoutResult.setVisibility(View.VISIBLE);
                rotateLoading.setVisibility(View.GONE);
                rotateLoading.stopProgress();
                layoutLoading2.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.GONE);

            } else {
                // On failure the shared list is cleared and the price list and result layouts are
                // swapped for layoutEmpty, with the loader stopped.
                layoutPriceBox.setVisibility(View.VISIBLE);
                voucherItems.clear();
                rotateLoading.stopProgress();
                layoutLoading2.setVisibility(View.GONE);
                layoutPriceList.setVisibility(View.GONE);
                layoutResult.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list and shows the dotted loader, hiding both the price list and
            // the empty view until onPostExecute decides which one to show.
            voucherItems.clear();
            layoutPriceBox.setVisibility(View.VISIBLE);
            layoutLoading2.setVisibility(View.VISIBLE);
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.startProgress();
            layoutPriceList.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }
}
