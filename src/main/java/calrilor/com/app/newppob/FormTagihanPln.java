/*
 * Drives an electricity bill payment form: the user enters an account number, picks a product from
 * a server-loaded list, runs a bill inquiry and continues to checkout. Values move forward through
 * the shared SessionState singleton. onCreate sets the product type and confirm flag, text
 * watchers store the account and phone numbers, and the spinner and FetchProductTask store the
 * chosen product. The account number can be typed, passed in as the NOMOR extra, or filled from a
 * contact, the favourites list or the scanner, and onActivityResult tells these apart by result
 * code. FetchProductTask fills the activity's products and productNames lists in place, and the
 * spinner listener reads them by position.
 */
package calrilor.com.app.newppob;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.trncic.library.DottedProgressBar;

import customfonts.MyTextViewPrint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.adapter.IdNameItem;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.BillInquiryTask;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.scanner.ScanActivity;
import calrilor.com.app.scanner.ScanResultStore;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;

public class FormTagihanPln extends AppCompatActivity {

    /**
     * Shared with FetchProductTask, which fills it in place. Entry n matches entry n of
     * productNames and item n of the spinner, because both lists are appended in the same loop.
     */
    final List<IdNameItem> products = new ArrayList<IdNameItem>();
    /**
     * Upper-cased display names handed to the spinner, kept index-aligned with products.
     */
    final List<String> productNames = new ArrayList<String>();
    private Context context;
    private TextView copyButton;
    private CardView layoutTagihan;
    private LinearLayout layoutCekTagihan;
    private LinearLayout layoutContinue;
    private LinearLayout layoutLoading1;
    private RelativeLayout layoutLoading2;
    private ProgressBar progressBar;
    private DottedProgressBar loadingDots;
    private MaterialEditText norekField;
    private MaterialEditText phoneField;
    private MaterialSpinner productSpinner;
    private SessionState session;
    private MyTextViewPrint struk;
    private FancyButton checkBillButton;
    private FancyButton buyButton;
    private View backDrop;
    private View lyt_contact;
    private View lyt_favorite;
    private View lyt_scanner;
    /**
     * True while the contact, favourite and scanner options are shown; toggleBackdrop flips it.
     */
    private boolean rotate = false;

    /**
     * Opens or closes the option menu by flipping rotate, rotating the given icon to match, and
     * sliding the three option layouts in or out while showing or hiding the backdrop. Callers
     * pass fab_add even when the backdrop or an option was tapped, so the same icon always rotates
     * back.
     */
    private void toggleBackdrop(View view) {
        boolean isRotated = !rotate;
        ViewAnimations.rotateIcon(view, isRotated);
        rotate = isRotated;

        if (rotate) {
            ViewAnimations.slideIn(lyt_contact);
            ViewAnimations.slideIn(lyt_favorite);
            backDrop.setVisibility(View.VISIBLE);
            ViewAnimations.slideIn(lyt_scanner);
        } else {
            ViewAnimations.slideOut(lyt_contact);
            ViewAnimations.slideOut(lyt_favorite);
            backDrop.setVisibility(View.GONE);
            ViewAnimations.slideOut(lyt_scanner);
        }


    }

    /**
     * Setting the phone content type makes the picker return a phone entry rather than a whole
     * contact. onActivityResult does not look at request code 1; it branches on the result code.
     */
    private void openContactPicker() {
        Intent loadContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        loadContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(loadContact, 1);
    }

    /**
     * onActivityResult treats a result code of 99 or 100 as a favourites pick and reads the NOMOR
     * extra from it.
     */
    private void openFavorites() {
        Intent nf = new Intent(context, NomorFavorit.class);

        startActivityForResult(nf, 99);
    }

    /**
     * The scanned value is not read from the returned intent. onActivityResult takes it from
     * ScanResultStore when the result code is 101.
     */
    private void openScanner() {
        Intent intent = new Intent(context, ScanActivity.class);

        startActivityForResult(intent, 101);
    }

    /**
     * CLEAR_TOP brings an existing MainActivity on the back stack forward and finishes the screens
     * above it; the issplash extra is set to true.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true);
        startActivity(homeIntent);
        return true;
    }

    /**
     * Opens the contact picker directly below Android M or when READ_CONTACTS is already granted.
     * Otherwise it requests the permission with code 11. When the system says a rationale is due,
     * it first shows an explanation dialog and requests only once that dialog is dismissed.
     * onRequestPermissionsResult then opens the picker on a grant.
     */
    public void checkContactPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Contacts access needed");
                    alert.setMessage("please confirm Contacts access");
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialogInterface) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , 11);
                        }
                    });
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            11);
                }
            } else {
               openContactPicker();
            }
        }     else {
            openContactPicker();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String nomor="";
        if (resultCode == RESULT_OK) {
            data.getData();

            Uri contactUri = data.getData();

            // Two queries on the same picked URI: one for the phone number, and one for the row's
            // display name, which is only shown as a toast.
            Cursor phones = getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            Cursor name = getContentResolver().query(contactUri,null, null, null, null);
            phones.moveToFirst();
            name.moveToFirst();
            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String cName = name.getString(name.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            phones.close();
            name.close();
            // Normalise the number to the local form starting with 0
            cNumber = cNumber.replace("+","");
            cNumber = cNumber.replace(" ","");
            cNumber = cNumber.replace("-","");
            // Worked example: "+62 812-3456" becomes "628123456" after stripping, then "08123456"
            // here. The 8 check below then does not fire, because the number already starts with
            // 0. A bare "812345" skips this step and becomes "0812345" below.
            if (cNumber.startsWith("62")) {
                cNumber = "0" + cNumber.substring(2);
            }
            if (cNumber.startsWith("8")) {
                cNumber = "0" + cNumber;
            }

            // The field ends up holding only cNumber. The debounced watcher then stores that final
            // text through session.setDestinationNumber.
            norekField.setText(cNumber);
            norekField.setText("");

            MessageHelper msg = new MessageHelper(context);
            msg.showToast(cName);
            // A number that is empty after stripping leaves the field empty.
            if (!TextUtils.isEmpty(cNumber)) {
                norekField.append(cNumber);

            }

        } else if (resultCode == 99 || resultCode == 100) {
            // Number picked from the favourites list
            nomor = data.getStringExtra("NOMOR");
            norekField.setText(nomor);
        } else if (resultCode == 101) {
            // Last scanned value
            ScanResultStore scanResultStore = ScanResultStore.getInstance(context);
            ArrayList<String> scanResults = scanResultStore.getList("result_list");

            // The most recent scan is the last entry in the stored list, so the list must hold at
            // least one entry when this branch runs.
            nomor = scanResults.get(scanResults.size() - 1);
            norekField.setText(nomor);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.form_tagihan_pln );

        context = this;
        session = SessionState.getInstance( this );
        Toolbar toolbar = findViewById( R.id.toolbar );
        toolbar.setTitle( session.getPageTitle() );
        toolbar.setNavigationIcon( R.drawable.ic_back_toolbar );
        setSupportActionBar(toolbar);

        session.setProductTypeId("3");

        session.setConfirmFlag("no");

        productSpinner = findViewById(R.id.spinner);
        phoneField = findViewById(R.id.txt_no_hp_pelanggan);

        // Prefills the field with the merchant's phone and stores the same value as the session
        // email, so the session holds it even if the field is never edited.
        phoneField.setText(SessionPrefs.getPhoneMerchant(context));
        session.setEmail(SessionPrefs.getPhoneMerchant(context));

        // Clearing the field restores the merchant phone in the session instead of storing an
        // empty value.
        phoneField.addTextChangedListener(
                new DebouncedTextWatcher(1) {
                    @Override
                    public void onDebouncedTextChanged(Editable s) {
                        if (s.length() > 0)
                            session.setEmail(s.toString());
                        else
                            session.setEmail(SessionPrefs.getPhoneMerchant(context));
                    }
                });

        layoutLoading1 = findViewById( R.id.layout_loading1 );
        progressBar = findViewById(R.id.progressBar);
        // Both loading areas and the bill card start hidden. FetchProductTask shows layoutLoading1
        // while it runs, and layoutLoading2 is handed to BillInquiryTask.
        layoutLoading1.setVisibility( View.GONE );

        layoutLoading2 = findViewById( R.id.layout_loading2 );

        loadingDots = findViewById(R.id.rotateloading);
        layoutLoading2.setVisibility( View.GONE );
        layoutTagihan = findViewById( R.id.layout_tagihan );
        layoutTagihan.setVisibility( View.GONE );

        layoutCekTagihan = findViewById( R.id.layout_cek_tagihan );
        layoutContinue = findViewById( R.id.layout_continue );

        struk = findViewById( R.id.txt_struk );

        copyButton = findViewById(R.id.copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the receipt text as a plain-text clip labelled total, so the inquiry
                // result can be pasted elsewhere.
                ClipData clip = ClipData.newPlainText("total",struk.getText().toString());
                clipboard.setPrimaryClip(clip);
                MessageHelper msg = new MessageHelper(context);
                msg.showToast("Data berhasil di copy.");
            }
        });
        // The receipt stays hidden until the bill inquiry fills it.
        struk.setVisibility( View.GONE );

        norekField = findViewById(R.id.txt_norek);
        // Every settled edit is copied to the session as the destination number, whether it was
        // typed or set by a contact, favourite, scan or the NOMOR extra.
        norekField.addTextChangedListener(
                new DebouncedTextWatcher(500) {
                    @Override
                    public void onDebouncedTextChanged(Editable s) {
                        session.setDestinationNumber(s.toString());
                    }
                });

        // Runs after session.setProductTypeId("3"), because that value is sent as idJenisProduk. The task
        // writes into this activity's products and productNames, which the spinner listener reads
        // by position.
        new FetchProductTask(context,productSpinner, layoutLoading1, progressBar, products, productNames).execute();

        // Asks for the keyboard only if some view already has focus at creation; with no focused
        // view nothing is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton fabContact = findViewById(R.id.contact);
        FloatingActionButton fabFavorite = findViewById(R.id.favorite);
        FloatingActionButton fabScanner = findViewById(R.id.scanner);
        final ImageView fab_add = findViewById(R.id.fab_add);
        lyt_contact = findViewById(R.id.lyt_contact);
        lyt_favorite = findViewById(R.id.lyt_favorite);

        // The option layouts start hidden with no animation, matching rotate's initial false, so
        // the first tap on fab_add slides them in.
        ViewAnimations.hideInstantly(lyt_contact);
        ViewAnimations.hideInstantly(lyt_favorite);
        backDrop.setVisibility(View.GONE);

        lyt_scanner = findViewById(R.id.lyt_scanner);
        ViewAnimations.hideInstantly(lyt_scanner);

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBackdrop(view);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = ((FormTagihanPln)context).getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBackdrop(fab_add);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = ((FormTagihanPln)context).getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });
        // Each option runs its action and then closes the menu through toggleBackdrop(fab_add).
        fabContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkContactPermission();
                toggleBackdrop(fab_add);
            }
        });
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorites();
                toggleBackdrop(fab_add);
            }
        });
        fabScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                toggleBackdrop(fab_add);
            }
        });

        // A NOMOR extra prefills the account field. Because the watcher is already attached, the
        // value also reaches the session.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            norekField.setText(nomor);
        }

        checkBillButton = findViewById( R.id.btn_cek_tagihan );
        checkBillButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty field is rejected. Any non-empty text starts the inquiry,
                        // which receives the receipt, loading and layout views to update.
                        if (!norekField.getText().toString().isEmpty()) {
                            layoutTagihan.setVisibility( View.VISIBLE );
                            new BillInquiryTask(context,struk, layoutLoading2, loadingDots, layoutTagihan, layoutCekTagihan, layoutContinue).execute();
                        } else {
                            MessageHelper msg = new MessageHelper(context);
                            msg.showToast("Isi ID atau nomor Rekening");
                        }
                    }
                } );

        buyButton = findViewById( R.id.btn_buy );
        buyButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens Checkout with the checkout extra and CLEAR_TOP. The values chosen
                        // on this form are held in SessionState, not in this intent.
                        Intent finish = new Intent(context, Checkout.class);
                        finish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true);
                        startActivity(finish);
                    }

                } );

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        // position indexes products, which lines up with the spinner's items because productNames
        // was filled in the same order.
        productSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                IdNameItem i = products.get(position);
                session.setProductName( i.getName() );
                session.setProductId( i.getId() );
            }
        });

    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 11:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openContactPicker();
                }
                break;
        }
    }



    /**
     * Loads the postpaid product list. onPreExecute clears the shared lists and shows the loading
     * layout. doInBackground posts the login and session values and parses the reply.
     * onPostExecute then either fills the spinner and selects the first product, or shows a
     * warning. The lists it writes are the activity's own, passed in through the constructor.
     */
    public class FetchProductTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekProdukTagihan";
        private Context context;
        private SessionState session;
        private MaterialSpinner spinner;
        private ProgressBar progressBar;
        private LinearLayout loadingLayout;
        private String response = "";
        List<IdNameItem> products = new ArrayList<IdNameItem>();
        List<String> productNames = new ArrayList<String>();

        public FetchProductTask(Context context, MaterialSpinner spinner, LinearLayout loadingLayout, ProgressBar progressBar, List<IdNameItem> products, List<String> productNames) {
            // These fresh lists are replaced a few lines below by the caller's lists, so the task
            // and the activity end up sharing the same instances.
            this.products = new ArrayList<IdNameItem>();
            this.productNames = new ArrayList<String>();
            this.context = context;
            this.spinner = spinner;
            this.progressBar = progressBar;
            this.loadingLayout = loadingLayout;

            this.products = products;
            this.productNames = productNames;
        }

        @Override
        protected Void doInBackground(Void... unused)
        {
            // Uses the enclosing activity as the context, not the constructor's argument, to read
            // the saved login and session values.
            context = FormTagihanPln.this;

            session = SessionState.getInstance( context );
            String baseUrl = SessionPrefs.getVpnUrl(context);
            String path = context.getString(R.string.produk_pascabayar_url);
            // The request goes to the saved VPN base URL plus the postpaid product path, with
            // get=produk as the query. Credentials and session values travel as POST parameters.
            String url = baseUrl + path + "?get=produk";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            // Sends whatever account number and category the session holds at this moment; the
            // product type is the 3 set in onCreate.
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("idJenisProduk", session.getProductTypeId());
            params.put("katagoriProduk", session.getCategory());

            // Keep the password out of the log
            HashMap<String, String> logParams = new HashMap<>(params);
            logParams.remove("password");
            Log.d(logTag, "" + logParams);

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(url, params);
                // The reply must be a JSON array of objects with an integer id and a string
                // nama_produk; any other shape raises JSONException.
                JSONArray responseArray = new JSONArray( response );
                products.clear();
                productNames.clear();
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject o = responseArray.getJSONObject(i);
                    IdNameItem id = new IdNameItem( o.getInt("id"), o.getString("nama_produk") );
                    products.add( id );
                    // The spinner shows upper-cased names, while products keeps the server's
                    // casing, which is what setProductName receives.
                    productNames.add( o.getString("nama_produk").toUpperCase());
                }
                // Set only after the whole array has parsed. On JSONException, response keeps the
                // raw reply, so onPostExecute shows the warning, though products may already hold
                // the entries parsed before the failure.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The == test holds because the success path assigns this same string literal, and
            // Java interns identical literals. An empty array also counts as a failure.
            if (response == "ok" && !products.isEmpty()) {
                context = FormTagihanPln.this;
                session = SessionState.getInstance(context);
                // Makes the first product the session default, so a user who never picks from the
                // spinner still has a product in the session.
                IdNameItem i = products.get(0);
                session.setProductName(i.getName());
                session.setProductId(i.getId());
                spinner.setItems( productNames );
                spinner.setVisibility( View.VISIBLE );
            } else {
                MessageHelper msg = new MessageHelper( context );
                msg.showNotificationDialog( "WARNING!", "Produk tidak di temukan." );
            }

            // The loading layout is hidden on both outcomes.
            loadingLayout.setVisibility( View.GONE );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the lists on the UI thread before the request, so a rerun does not show stale
            // items; doInBackground clears them again before appending.
            products.clear();
            productNames.clear();
            loadingLayout.setVisibility( View.VISIBLE );
        }


    }



}
