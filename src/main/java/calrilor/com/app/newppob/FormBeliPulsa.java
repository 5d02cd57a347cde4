/*
 * Prepaid top-up screen: the typed destination number drives two chained background requests. The
 * first fetches the operator products that match the number, and the second fetches the price list
 * of the chosen operator; tapping a price row stores the choice in SessionState and opens
 * Checkout. The phone field can also be filled from the device contacts, after a READ_CONTACTS
 * check, or from NomorFavorit, both returning through onActivityResult. The activity and its two
 * inner AsyncTasks share the operators, operatorNames and products lists and the SessionState
 * values, so FetchProductTask must store a product id before FetchPriceTask reads it. A floating
 * button toggles a small contact/favorite menu over a backdrop that also closes it.
 */
package calrilor.com.app.newppob;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.util.Map;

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

public class FormBeliPulsa extends AppCompatActivity {
    private MyTextView infoHeader;
    private ProgressBar progressBarLoading;
    private ProgressBar progressBarSecondary;
    private LinearLayout layoutBoxListPrice;
    private DottedProgressBar dottedProgressBar;
    private NominalAdapter productAdapter;
    private String phoneNumber;
    /**
     * Backing list for the price rows; the same instance is handed to both tasks and to every
     * NominalAdapter, so the click handler's products.get(position) reads the row the adapter
     * shows.
     */
    private List<NominalItem> products = new ArrayList<>();
    /**
     * Operators returned for the current number; filled in the same loop as operatorNames, so
     * index i in one matches index i in the other, which the spinner listener relies on.
     */
    final List<IdNameItem> operators = new ArrayList<>();
    final List<String> operatorNames = new ArrayList<>();
    private SessionState prefs;
    private RecyclerView recyclerView;
    private MaterialSpinner spinner;
    private CardView cardProduct, cardInfo;
    private LinearLayout layoutLoading, layoutUrutan3, layoutEmpty;
    private RelativeLayout layoutLoading2, layoutBoxPrice;
    private Context context;
    private MaterialEditText phoneNumberInput;
    private NumberFormat currencyFormat;
    private int animationType = ViewAnimator.RIGHT_LEFT;
    private View contactLayout, favoriteLayout, backDrop;
    /**
     * True while the contact/favorite menu is open; only toggleFabMenu changes it, so every caller
     * flips the state rather than setting it.
     */
    private boolean expanded = false;

    // Fungsi untuk menampilkan / menyembunyikan menu
    private void toggleFabMenu(View fabAdd) {
        // Flip first so the rest of the method animates toward the new state; two calls in a row
        // bring the menu back to where it started.
        expanded = !expanded;

        ViewAnimations.rotateIcon(fabAdd, expanded);

        if (expanded) {
            ViewAnimations.slideIn(contactLayout);
            ViewAnimations.slideIn(favoriteLayout);
            // The backdrop is visible only while the menu is open, so a tap outside the menu lands
            // on it and closes the menu through its click listener.
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(contactLayout);
            ViewAnimations.slideOut(favoriteLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    // Fungsi untuk membuka kontak
    private void pickContact() {
        // The phone content type narrows the picker to phone entries, so the returned URI points
        // to a row whose NUMBER column onActivityResult can read.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // Request code 1; onActivityResult passes reqCode only to super and branches on the result
        // code instead.
        startActivityForResult(contactPickerIntent, 1);
    }

    // Fungsi untuk membuka favorit
    private void openFavorites() {
        Intent ambil = new Intent(context, NomorFavorit.class);
        // Request code 99; the number coming back from the favorites screen is read from the NOMOR
        // extra.
        startActivityForResult(ambil, 99);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation starts MainActivity rather than finishing; CLEAR_TOP removes activities
        // above an existing MainActivity instance, and issplash is passed along for MainActivity
        // to read.
        startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                .putExtra("issplash", true)
        );

        // Returning true marks the up event as handled.
        return true;
    }

    public void requestContactPermission() {

        // Before Android 6.0 permissions are granted at install time, so the picker opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickContact();

            return;
        }

        // check whether the contacts permission has been granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // explain why the permission is needed before asking again
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.READ_CONTACTS)) {

                // Shown when the user has declined before; the permission request is made from the
                // dismiss listener, so the system prompt appears only after the explanation is
                // closed, by any means.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Contacts access needed");
                builder.setMessage("please confirm Contacts access");
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Request code 11 must match the case in onRequestPermissionsResult, or
                        // the picker would not open after a grant.
                        requestPermissions(
                                new String[]
                                        {Manifest.permission.READ_CONTACTS}
                                , 11);
                    }
                });
                builder.show();
            } else {
                // Same code 11 as the rationale path, so both routes end in the same result
                // handler.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_CONTACTS}, 11);
            }
        } else {
            pickContact();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permission[], int[] grantResults) {
        // Only code 11 is handled; a denial or an empty results array leaves the screen unchanged,
        // and the user has to tap the contact button again.
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Branches on resultCode; reqCode is used only for the super call.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri uri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                // Two queries over the same row: one projected to the phone NUMBER and one
                // unprojected to reach DISPLAY_NAME, each read from its first row and closed after
                // reading.
                Cursor c = getContentResolver().query(uri, projection, null, null,
                        null);
                Cursor cur = getContentResolver().query(uri, null, null, null, null);

                c.moveToFirst();
                cur.moveToFirst();

                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                c.close();
                cur.close();
                // Strips the formatting common in stored contacts, e.g. "+62 812-3456-789" becomes
                // "628123456789".
                String result = number.replace("+", "").replace(" ", "").replace("-","");

                // Country code 62 becomes the local leading 0: "628123456789" becomes
                // "08123456789".
                if(result.startsWith("62")){
                    result = "0" + result.substring(2);
                }

                // Numbers stored with no prefix, e.g. "8123456789", get the leading 0; a number
                // converted just above already starts with 0 and is skipped.
                if(result.startsWith("8")){
                    result = "0" + result;
                }

                // The field is filled, emptied and then filled by append, so the last change the
                // debounced watcher sees is the normalized number.
                phoneNumberInput.setText(result);
                phoneNumberInput.setText("");
                // Shows the chosen contact's display name as a toast.
                new MessageHelper(this.context).showToast(name);

                // An empty result, for a number made only of plus signs, spaces and dashes, leaves
                // the field empty.
                if (!TextUtils.isEmpty(result)) {
                    phoneNumberInput.append(result);
                }

                break;
            case 99:
                // Reached when the result code itself is 99; the NOMOR extra is set into the
                // field, which triggers the same watcher as typing.
                String nomor = data.getStringExtra("NOMOR");

                phoneNumberInput.setText(nomor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_beli_pulsa);
        // context is this activity: the permission code casts it to Activity, and the tasks use it
        // for SessionState, SessionPrefs, resources and dialogs.
        context = FormBeliPulsa.this;
        prefs = SessionState.getInstance(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topup Pulsa");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        spinner = findViewById(R.id.spinner);
        cardProduct = findViewById(R.id.card_product);
        layoutLoading = findViewById(R.id.layout_loading);
        layoutLoading2 = findViewById(R.id.layout_loading2);
        recyclerView = findViewById(R.id.recycler_view);
        layoutBoxPrice = findViewById(R.id.boxPrice);
        layoutEmpty = findViewById(R.id.android_empty);
        progressBarLoading = findViewById(R.id.progressBar2);
        dottedProgressBar = findViewById(R.id.rotateloading);
        infoHeader = findViewById(R.id.txt_info_header);
        cardInfo = findViewById(R.id.view2);
        layoutUrutan3 = findViewById(R.id.urutan3);
        layoutBoxListPrice = findViewById(R.id.boxListPrice);
        phoneNumberInput = findViewById(R.id.txt_phone_number);

        // Lookups start from the debounced callback rather than from each keystroke, so a typed
        // number leads to one product request after the user pauses; the watcher is built with
        // 1100.
        phoneNumberInput.addTextChangedListener(new DebouncedTextWatcher(1100) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                // Every change, including a shorter text, is saved as the destination number,
                // because FetchProductTask sends prefs.getDestinationNumber() and not its
                // phoneNumber argument.
                prefs.setDestinationNumber(editable.toString());

                // At least five characters are needed before asking for products; the first five,
                // e.g. "08123" from "081234567", are kept in phoneNumber, though the task
                // constructor does not store that argument.
                if (editable.length() > 4) {
                    phoneNumber = editable.toString();
                    phoneNumber = phoneNumber.substring(0, 5);

                    // Emptied before the task starts so no entries from the previous number remain
                    // while the new request runs.
                    operators.clear();
                    operatorNames.clear();
                    products.clear();

                    layoutLoading.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    layoutBoxPrice.setVisibility(View.GONE);
                    new FetchProductTask(context, phoneNumber, spinner, recyclerView, cardProduct,
                            layoutLoading, layoutLoading2, layoutBoxPrice, layoutEmpty, progressBarLoading, progressBarSecondary,
                            dottedProgressBar, operators, operatorNames, products, productAdapter, cardInfo, infoHeader).execute();
                } else if (editable.length() < 5) {

                    // This branch covers every length under 5, so any shorter text empties the
                    // lists and hides the operator spinner, the price box and the list section.
                    operators.clear();
                    operatorNames.clear();
                    products.clear();

                    spinner.setVisibility(View.GONE);
                    layoutBoxPrice.setVisibility(View.GONE);
                    layoutUrutan3.setVisibility(View.GONE);
                }
            }
        });

        // Shows the keyboard only if some view already has focus at this point in onCreate.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton contact = findViewById(R.id.contact);
        FloatingActionButton favorite = findViewById(R.id.favorite);
        ImageView fabAdd = findViewById(R.id.fab_add);
        contactLayout = findViewById(R.id.lyt_contact);
        favoriteLayout = findViewById(R.id.lyt_favorite);
        // Both menu entries start hidden, matching expanded = false, so the first fab tap slides
        // them in.
        ViewAnimations.hideInstantly(contactLayout);
        ViewAnimations.hideInstantly(favoriteLayout);

        backDrop.setVisibility(View.GONE);

        // Opening or closing the menu also hides the keyboard of whichever view has focus.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes fabAdd, not the backdrop, so the rotation is applied to the fab icon and
                // its state stays in step with expanded.
                toggleFabMenu(fabAdd);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle after starting the contact flow closes the menu that was opened to
                // reach this button.
                requestContactPermission();
                toggleFabMenu(fabAdd);
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
                toggleFabMenu(fabAdd);
            }
        });

        // A number passed in under NOMOR is set into the field and goes through the same watcher
        // and lookup as a typed number.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            phoneNumberInput.setText(nomor);
        }

        // Locale in-ID formats amounts in Indonesian rupiah; this local variable is what the
        // spinner listener below hands to FetchPriceTask.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // position indexes operators because operatorNames, which the spinner shows, was
                // filled in the same order.
                IdNameItem selectedItem = operators.get(position);

                prefs.setProductName(selectedItem.getName());
                // Saved before the task starts because FetchPriceTask sends prefs.getProductId()
                // as idProduk.
                prefs.setProductId(selectedItem.getId());

                // Each selection reloads the prices; progressBarLoading fills both progress bar
                // parameters.
                new FetchPriceTask(context, recyclerView, cardProduct, layoutLoading, layoutLoading2,
                        layoutBoxPrice, layoutEmpty, progressBarLoading, progressBarLoading, dottedProgressBar, products, productAdapter, currencyFormat).execute();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // products is the list the adapter displays, so position maps directly to the
                // tapped row.
                NominalItem e = products.get(position);

                // Price id, nominal and price go to SessionState before Checkout starts, so the
                // selection travels through prefs rather than Intent extras.
                prefs.setPriceId(e.getId());
                prefs.setNominal(e.getTitle());
                prefs.setProductPrice(e.getPrice());

                String desc = e.getDescription();

                // Only rows whose description is exactly this HTML string open Checkout; any other
                // description shows the disruption toast and keeps the user on this screen.
                if (desc.equals("<font color=#009900>Produk normal</font>")) {
                    startActivity(new Intent(context, Checkout.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                            .putExtra("checkout", true)
                    );
                } else {
                    final MessageHelper msgHelper = new MessageHelper(FormBeliPulsa.this.context);
                    msgHelper.showToast("Maaf produk ini sedang gangguan!");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Product type "1" is what FetchProductTask sends as idJenisProduk; the confirm flag is
        // set to "no" on every creation of this screen.
        prefs.setProductTypeId("1");
        prefs.setConfirmFlag("no");
    }


    /**
     * Posts the destination number to the product endpoint and fills operators and operatorNames
     * from the JSON array, each element giving an int id and a nama_produk. On success it selects
     * the first operator and starts FetchPriceTask; as an inner class it also reaches the
     * activity's layoutUrutan3 and currencyFormat fields.
     */
    public class FetchProductTask extends AsyncTask<Void, Void, Void> {
        private String response;
        private String tag = "CekProduk";
        private Context context;
        private SessionState prefs;
        private RecyclerView recyclerView;
        List<NominalItem> products;
        private NominalAdapter adapter;
        private LinearLayout layoutLoading, layoutEmpty;
        private RelativeLayout layoutLoading2, layoutPrice;
        private ProgressBar progressBar, progressBarSecondary;
        private DottedProgressBar dottedProgressBar;
        private CardView cardProduct, cardInfo;
        List<IdNameItem> operators;
        List<String> operatorNames;
        private MaterialSpinner spinner;
        private MyTextView infoHeader;

        public FetchProductTask(Context context, String phoneNumber, MaterialSpinner spinner, RecyclerView recyclerView, CardView cardProduct,
                                LinearLayout layoutLoading, RelativeLayout layoutLoading2, RelativeLayout layoutPrice, LinearLayout layoutEmpty, ProgressBar progressBar,
                                ProgressBar progressBarSecondary, DottedProgressBar dottedProgressBar, List<IdNameItem> operators, List<String> operatorNames
                , List<NominalItem> products, NominalAdapter adapter, CardView cardInfo, MyTextView infoHeader) {

            // These new lists are replaced a few lines below by the caller's lists, so the task
            // writes straight into the activity's own operators, operatorNames and products.
            this.products = new ArrayList<>();
            this.operators = new ArrayList<>();
            this.operatorNames = new ArrayList<>();
            this.context = context;
            this.spinner = spinner;
            this.recyclerView = recyclerView;
            this.cardProduct = cardProduct;
            this.layoutLoading = layoutLoading;
            this.layoutLoading2 = layoutLoading2;
            this.layoutPrice = layoutPrice;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarSecondary = progressBarSecondary;
            this.dottedProgressBar = dottedProgressBar;
            this.products = products;
            this.adapter = adapter;
            this.operators = operators;
            this.operatorNames = operatorNames;
            this.cardInfo = cardInfo;
            this.infoHeader = infoHeader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared on the UI thread before the request starts.
            operators.clear();
            operatorNames.clear();

            layoutLoading.setVisibility(View.VISIBLE);
            cardProduct.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... strings) {
            this.prefs = SessionState.getInstance(context);
            // The URL joins the VPN base from SessionPrefs, the produk_prabayar_url string
            // resource and the get=produk query.
            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=produk";

            Map<String, String> params = new HashMap<String, String>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            // Full destination number from prefs, saved by the text watcher just before this task
            // was created.
            params.put("nomorTujuan", prefs.getDestinationNumber());
            params.put("idJenisProduk", prefs.getProductTypeId());
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));

            try {
                HttpClient httpClient = new HttpClient();

                // If the body is not a JSON array, the JSONException is caught and response keeps
                // the raw body, so onPostExecute takes the failure branch.
                response = httpClient.post(url, params);
                JSONArray jsonArray = new JSONArray(response);
                IdNameItem item;

                // Cleared again before filling so the lists hold only this response's entries.
                operators.clear();
                operatorNames.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    item = new IdNameItem(jsonObject.getInt("id"),
                            jsonObject.getString("nama_produk"));

                    operators.add(item);
                    // Display names are upper-cased with dashes turned to spaces, e.g. "pulsa-xl"
                    // becomes "PULSA XL"; the raw name stays in the IdNameItem.
                    operatorNames.add(jsonObject.getString("nama_produk").toUpperCase().replace("-", " "));

                }

                // response is set to the literal "ok" only after every element has parsed, and
                // onPostExecute compares it against that same literal.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // An empty array also counts as no products, so the warning dialog covers both an
            // empty reply and a failed parse.
            if (response == "ok" && !operators.isEmpty()) {

                this.prefs = SessionState.getInstance(context);
                // The first operator becomes the default selection, matching the spinner's first
                // item. Its id must be stored before FetchPriceTask starts, because that task
                // sends getProductId as idProduk.
                IdNameItem item = operators.get(0);
                prefs.setProductName(item.getName());
                prefs.setProductId(item.getId());

                spinner.setItems(operatorNames);
                spinner.setVisibility(View.VISIBLE);

                layoutLoading.setVisibility(View.GONE);

                // Starts the price load with the activity's currencyFormat field, passing the same
                // progressBar for both progress parameters.
                new FetchPriceTask(context, recyclerView, cardProduct, layoutLoading, layoutLoading2,
                        layoutPrice, layoutEmpty, progressBar, progressBar, dottedProgressBar, products, adapter, currencyFormat).execute();
            } else {
                // After the warning dialog, the price list section, the loading layout and the
                // spinner are all hidden.
                new MessageHelper(context).showNotificationDialog("WARNING!", "Produk tidak di temukan.");

                layoutUrutan3.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the selected product id to the price endpoint and parses each element into a
     * NominalItem in a private list. On the UI thread it swaps that list into the shared products
     * and binds a new NominalAdapter. Constructor parameters are positional: callers pass
     * cardProduct as cardInfo, layoutLoading as layoutContainer and layoutLoading2 as
     * layoutLoading.
     */
    public class FetchPriceTask extends AsyncTask<Void, Void, Void> {
        private String response;
        private String tag = "CekNominal";
        private Context context;
        private SessionState prefs;
        private RecyclerView recyclerView;
        List<NominalItem> products;
        /**
         * Filled on the background thread, so the shared products list, which an adapter may still
         * show, changes only in onPostExecute.
         */
        private List<NominalItem> loaded = new ArrayList<>();
        private NominalAdapter adapter;
        private LinearLayout layoutContainer, layoutEmpty;
        private RelativeLayout layoutLoading, layoutPrice;
        private ProgressBar progressBar, progressBarSecondary;
        private DottedProgressBar dottedProgressBar;
        private CardView cardInfo;
        private NumberFormat currencyFormat;

        public FetchPriceTask(Context context, RecyclerView recyclerView, CardView cardInfo, LinearLayout layoutContainer, RelativeLayout layoutLoading, RelativeLayout layoutPrice,
                              LinearLayout layoutEmpty, ProgressBar progressBar, ProgressBar progressBarSecondary, DottedProgressBar dottedProgressBar, List<NominalItem> products, NominalAdapter adapter, NumberFormat currencyFormat) {
            this.products = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.cardInfo = cardInfo;
            this.layoutContainer = layoutContainer;
            this.layoutLoading = layoutLoading;
            this.layoutPrice = layoutPrice;
            this.layoutEmpty = layoutEmpty;
            this.progressBar = progressBar;
            this.progressBarSecondary = progressBarSecondary;
            this.dottedProgressBar = dottedProgressBar;
            this.products = products;
            this.adapter = adapter;
            this.currencyFormat = currencyFormat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Emptied at the start so the old prices are gone from the shared list while the new
            // ones load.
            products.clear();

            // layoutPrice and layoutLoading, the caller's layoutLoading2, show the dotted progress
            // while the list box and the empty view are hidden.
            layoutPrice.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.VISIBLE);
            dottedProgressBar.setVisibility(View.VISIBLE);
            dottedProgressBar.startProgress();
            layoutBoxListPrice.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... strings) {
            this.prefs = SessionState.getInstance(context);
            String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.produk_prabayar_url) + "?get=price";

            Map<String, String> params = new HashMap<String, String>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            // Product id saved in prefs by FetchProductTask or by the spinner listener just before
            // this task was created.
            params.put("idProduk", String.valueOf(prefs.getProductId()));
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));

            try {
                HttpClient httpClient = new HttpClient();

                response = httpClient.post(url, params);
                JSONArray jsonArray = new JSONArray(response);

                NominalItem item;
                loaded.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // id arrives as a string and is parsed to int; nominal_produk fills two of the
                    // constructor's arguments.
                    item = new NominalItem(Integer.parseInt(jsonObject.getString("id")), jsonObject.getString("nominal_produk"), jsonObject.getString("keterangan_produk"),
                            jsonObject.getString("harga_produk"), jsonObject.getString("nominal_produk"), jsonObject.getString("icon_produk"));

                    loaded.add(item);
                }

                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // An empty array also lands here: the list box shows with no rows and the empty view
            // stays hidden.
            if (response == "ok") {
                layoutBoxListPrice.setVisibility(View.VISIBLE);
                this.prefs = SessionState.getInstance(context);

                // Each successful price load builds a fresh adapter with animation type NONE, so
                // the field's initial 4 is overwritten before any adapter here uses it.
                animationType = ViewAnimator.NONE;
                products.clear();
                products.addAll(loaded);
                // A new adapter over the shared products list on each load, so the click
                // listener's products.get(position) and the adapter read the same rows.
                adapter = new NominalAdapter(context, prefs, products, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // A fresh LinearLayoutManager built from the application context replaces the
                // previous one on every successful load.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                layoutUrutan3.setVisibility(View.VISIBLE);
                dottedProgressBar.setVisibility(View.GONE);
                dottedProgressBar.stopProgress();
                layoutLoading.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.GONE);
            } else {
                // On failure the price area stays visible, the dotted progress stops, and the list
                // box gives way to the empty view.
                layoutPrice.setVisibility(View.VISIBLE);

                products.clear();
                dottedProgressBar.stopProgress();
                layoutLoading.setVisibility(View.GONE);
                layoutBoxListPrice.setVisibility(View.GONE);
                layoutUrutan3.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
