/*
 * Shows a filterable history of PPOB transactions and opens a detail screen for a tapped row. The
 * from date, the to date and the phone-number filter are kept in the shared SessionState as zone,
 * region and key. The date pickers, the debounced phone field, the search button and
 * swipe-to-refresh each update that state and then start a new LoadTransactionsTask. The task
 * posts the filter with stored login data to the server and parses the JSON array in the
 * background. On the UI thread it copies the items into the fragment's transactions list and binds
 * a fresh adapter to that list. The item click handler reads the same list by position, so the
 * list and the adapter must always change together.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.trncic.library.DottedProgressBar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter2.TransactionAdapter;
import calrilor.com.app.adapter2.TransactionItem;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.newppob.Detail;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class PpobTransactionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    private SessionState sessionStore;
    private RecyclerView recyclerView;
    private DottedProgressBar progressBar;
    private LinearLayout emptyLayout,fromDateLayout,toDateLayout;
    private TextView fromDateText,toDateText;
    private SwipeRefreshLayout refreshLayout;
    private EditText phoneInput;
    private FancyButton searchButton;
    private Context context;

    /**
     * Shared with every LoadTransactionsTask, which clears and refills it; the adapter shows it
     * and the click handler indexes into it by position.
     */
    private List<TransactionItem> transactions = new ArrayList<TransactionItem>();

    /**
     * Opens a date picker that stops at today; the chosen day becomes region, the upper end of the
     * range, and the list reloads.
     */
    private void showToDatePicker(){
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it passes unchanged; the
                // yyyy-MM-dd text shows it one higher, so 0 becomes 01.
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                long date = cal.getTimeInMillis();
                // The server gets the yyyy-MM-dd form, while the label gets DateFormatter's
                // display form of the same moment.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                String strRegion = sdf1.format(cal.getTime());

                sessionStore.setRegion(strRegion);
                toDateText.setText(DateFormatter.format(date));
                transactions.clear();
                new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
            }
        },c.get(c.YEAR),c.get(c.MONTH),c.get(c.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // The picker's upper limit is the same Calendar used for its initial selection, so no day
        // after today can be chosen.
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Same flow as showToDatePicker, but the chosen day is stored as zone, the lower end of the
     * range, which is sent as dariTanggal.
     */
    private void showFromDatePicker(){
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                long date = cal.getTimeInMillis();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                String strZone = sdf1.format(cal.getTime());

                sessionStore.setZone(strZone);
                fromDateText.setText(DateFormatter.format(date));
                transactions.clear();
                new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
            }
        },c.get(c.YEAR),c.get(c.MONTH),c.get(c.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    public static PpobTransactionFragment newInstance() {
        PpobTransactionFragment f = new PpobTransactionFragment();
        return f;
    }

    @Override
    public void onResume() {
        // Clears the activity marker that the item click sets before opening Detail, so the marker
        // is empty again after returning to this screen.
        SessionPrefs.setSessionActivity(context, "");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_transaksi_ppob, null);
        try {

            // All setup sits in one try block; an exception part-way leaves the later listeners
            // unset and the first load unstarted, but the view is still returned.
            context = getActivity();
            sessionStore = SessionState.getInstance(context);

            recyclerView = view.findViewById(R.id.list);
            progressBar = view.findViewById(R.id.rotateloading);
            emptyLayout = view.findViewById(R.id.android_empty);
            refreshLayout = view.findViewById(R.id.swiperefresh);
            refreshLayout.setOnRefreshListener(this);

            phoneInput = view.findViewById(R.id.txt_no_hp);
            searchButton = view.findViewById(R.id.btn_cari);
            toDateText = view.findViewById(R.id.txt_date_to);
            toDateLayout = view.findViewById(R.id.layout_date_to);
            fromDateLayout = view.findViewById(R.id.layout_date_from);
            toDateText = view.findViewById(R.id.txt_date_to);
            fromDateText = view.findViewById(R.id.txt_date_from);

            searchButton.setOnClickListener(this);
            fromDateLayout.setOnClickListener(this);
            toDateLayout.setOnClickListener(this);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // position indexes the shared list, which holds the same items in the
                            // same order as the adapter bound in onPostExecute.
                            TransactionItem dataitem = transactions.get(position);

                            // The marker set here is reset to an empty string in onResume().
                            SessionPrefs.setSessionActivity(context, "DataTransaksi");
                            // parseInt needs the order id to be a plain integer string; the other
                            // fields pass through as text, with HTML markup stripped from the
                            // product before it is stored as the status.
                            sessionStore.setOrderId(Integer.parseInt(dataitem.getOrderId()));
                            sessionStore.setAccount(dataitem.getCustomerNumber());
                            sessionStore.setProductTypeId(dataitem.getReference());
                            sessionStore.setOrderStatus(Html.fromHtml(dataitem.getProduct()).toString());
                            sessionStore.setReceiptText(dataitem.getDescription());

                            // Only the first space-separated token of the date is kept,
                            // lowercased; a value with no space is kept whole.
                            String[] str_date = dataitem.getDate().split(" ");
                            sessionStore.setProductName(str_date[0].toLowerCase());
                            // Detail gets only the checkout flag as an extra; the transaction
                            // fields reach it through the sessionStore values set above.
                            Intent i = new Intent(getContext(), Detail.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout",true);
                            startActivity(i);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));

            // Both labels start at today in MMM dd yyyy form, and zone and region both start at
            // today in yyyy-MM-dd, so the first load covers today only.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy");
            String formattedFrom = df.format(c.getTime());
            fromDateText.setText(formattedFrom);

            Calendar cto = Calendar.getInstance();
            SimpleDateFormat dfto = new SimpleDateFormat("MMM dd yyyy");
            String formattedto = dfto.format(cto.getTime());
            toDateText.setText(formattedto);

            Calendar cl = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String strZone = sdf1.format(cl.getTime());
            sessionStore.setZone(strZone);

            Calendar cl2 = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String strRegion = sdf2.format(cl2.getTime());
            sessionStore.setRegion(strRegion);
            // the number field starts empty, and so does the number the requests send
            sessionStore.setKey("");


            // Fires 1200 ms after typing stops; the key is stored first and both branches start
            // the same load, so clearing the field reloads with an empty number.
            phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
                @Override
                public void onDebouncedTextChanged(Editable newText) {
                    sessionStore.setKey(newText.toString());
                    if(newText.length() > 0){
                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
                    }else{

                        new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
                    }
                }
            });

            // First load, with today's range and an empty number.
            new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onRefresh() {
        try{
            transactions.clear();
            new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
            refreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void closeScreen() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the three views given this listener in onCreateView.
        switch (v.getId()) {
            case R.id.layout_date_to:
                showToDatePicker();
                break;
            case R.id.layout_date_from:
                showFromDatePicker();
                break;
            case R.id.btn_cari:
                try{
                    // Reads the field directly, so a search loads at once without waiting for the
                    // debounce delay.
                    sessionStore.setKey(phoneInput.getText().toString());
                    transactions.clear();
                    new LoadTransactionsTask(context, recyclerView, progressBar, emptyLayout, refreshLayout, transactions).execute();
                    refreshLayout.setRefreshing(false);
                }catch (Exception e){
                    e.printStackTrace();
                        }
                break;
        }
    }

    /**
     * An inner class, so it can call getActivity() on the fragment. Several tasks can run at once,
     * from date changes, typing, refresh and search; each clears the shared list on start and
     * refills or empties it on finish, so the task that finishes last decides what is shown.
     */
    public class LoadTransactionsTask extends AsyncTask<Void, Void, Void> {
        private String logTag = "CekTransaksi";
        private Context context;
        private RecyclerView recyclerView;
        private TransactionAdapter adapter;
        private DottedProgressBar progressBar;
        /**
         * Holds the raw server text until parsing succeeds, then the literal "ok" that
         * onPostExecute tests for.
         */
        private String response = "";
        private LinearLayout emptyLayout;
        private SwipeRefreshLayout refreshLayout;
        /**
         * Replaced in the constructor by the fragment's list, so the clears and refills here act
         * on the list the click handler reads.
         */
        List<TransactionItem> transactions = new ArrayList<TransactionItem>();
        /**
         * Filled on the background thread; onPostExecute copies it into the shared list on the UI
         * thread.
         */
        private List<TransactionItem> loaded = new ArrayList<TransactionItem>();
        private SessionState sessionStore;
        private int animationType = ViewAnimator.RIGHT_LEFT;

        public LoadTransactionsTask(Context context, RecyclerView recyclerView, DottedProgressBar progressBar, LinearLayout emptyLayout, SwipeRefreshLayout refreshLayout, List<TransactionItem> transactions) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            this.refreshLayout = refreshLayout;
            this.transactions = transactions;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and detaching the adapter together keeps the adapter from showing
            // a list that no longer matches it while loading.
            transactions.clear();
            recyclerView.setAdapter(null);
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Context and sessionStore are fetched again here, keeping the constructor's context
            // once the fragment has left its activity.
            Context activity = getActivity();
            if (activity != null) {
                context = activity;
            }

            sessionStore = SessionState.getInstance(context);
            // The endpoint is the stored base URL followed by the list path from string resources.
            String server_url = SessionPrefs.getVpnUrl(context)+context.getString(R.string.list_transaksi);

            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("username", SessionPrefs.getLoginUsername(context));
            postData.put("idagen",SessionPrefs.getIdAgen(context));
            postData.put("password", SessionPrefs.getLoginPassword(context));
            postData.put("merchant", SessionPrefs.getMerchant(context));
            // key, zone and region carry the phone-number filter and the two range ends that the
            // fragment stored.
            postData.put("nomorTujuan",sessionStore.getKey());
            postData.put("dariTanggal", sessionStore.getZone());
            postData.put("sampaiTanggal", sessionStore.getRegion());
            postData.put("session_key", SessionPrefs.getSessionKey(context));
            postData.put("lisensikey", SessionPrefs.getLisensiKey(context));
            postData.put("type", "ppob");

            // Credentials and keys are left out of the log
            HashMap<String, String> logData = new HashMap<String, String>(postData);
            logData.remove("password");
            logData.remove("session_key");
            logData.remove("lisensikey");
            Log.d(logTag, "" + logData);

            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(server_url, postData);
                Log.d("response2",response);

                // A body that is not a JSON array, or any element missing one of the eleven
                // fields, throws JSONException; response is then never set to "ok", and items
                // parsed before the failure stay in loaded but are never shown.
                JSONArray jsonarray = new JSONArray(response);
                // Items are gathered here and copied into the shared list in onPostExecute, so the
                // adapter built there and the fragment's click handler both read the same items in
                // the same order.
                loaded.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    TransactionItem Transaksi;
                    Transaksi = new TransactionItem(jsonobject.getString("txt_no_orders"),
                                                                    jsonobject.getString("id_jenis_product"),
                                                                    jsonobject.getString("txt_dates"),
                                                                    jsonobject.getString("txt_times"),
                                                                    jsonobject.getString("txt_product"),
                                                                    jsonobject.getString("txt_pembayaran"),
                                                                    jsonobject.getString("txt_no_pelanggan"),
                                                                    jsonobject.getString("txt_price"),
                                                                    jsonobject.getString("txt_status"),
                                                                    jsonobject.getString("txt_struk"),
                                                                    jsonobject.getString("icon_produk"));

                    loaded.add(Transaksi);
                }
                // Reached only when every element has parsed; an empty array also gets here, which
                // gives an empty list with the empty layout hidden.
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Compares with the same literal assigned in doInBackground, which is only set once
            // parsing has finished.
            if (response == "ok") {
                // Context and session store are fetched again on the UI thread for the new
                // adapter.
                context = getActivity();
                sessionStore = SessionState.getInstance(context);
                transactions.clear();
                transactions.addAll(loaded);
                // A new adapter over the shared list and a new layout manager are set on each
                // successful load.
                adapter = new TransactionAdapter(context, sessionStore, transactions, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the shared list is emptied, so the click handler finds no rows from
                // an earlier load.
                transactions.clear();
                // the rows of an earlier load go with the list they showed
                recyclerView.setAdapter(null);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
