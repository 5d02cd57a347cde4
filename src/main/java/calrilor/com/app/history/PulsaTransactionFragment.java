/*
 * Lists the user's pulsa transactions for a date range and an optional destination number, and
 * opens Detail for a tapped row. The two date pickers, the number field and the search button
 * write their values into the shared SessionState (the from-date through setZone, the to-date
 * through setRegion, the number through setKey). Each change starts a new TransactionLoadTask,
 * which reads those values back and posts them with the stored login data. The task parses the
 * JSON array reply into its own list off the main thread. On the main thread it then copies the
 * rows into the fragment's transactions list and hands that list to a fresh TransactionAdapter;
 * the item click handler reads the same list by position. onCreateView must run first, since it
 * sets the context and prefs that the other handlers use.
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

public class PulsaTransactionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Every TransactionLoadTask is handed this same list, and it is the list the current adapter
     * holds, so a tapped position indexes the row that is shown.
     */
    private List<TransactionItem> transactions = new ArrayList<>();
    private DottedProgressBar progressBar;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Carries the filter from the UI to each task as strings: zone holds the from-date, region the
     * to-date and key the destination number.
     */
    private SessionState prefs;
    /**
     * Set in onCreateView; onStart can use it because the fragment lifecycle calls onCreateView
     * before onStart.
     */
    private Context context;
    private EditText phoneInput;
    private FancyButton searchButton;
    private TextView dateToText, dateFromText;
    private LinearLayout layoutDateTo, layoutDateFrom;

    /**
     * Opens a picker preset to today, with today as the latest selectable day; the chosen day
     * becomes the to-date and the list reloads.
     */
    private void showToDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(Calendar.YEAR, year);
                calendarTo.set(Calendar.MONTH, monthOfYear);
                calendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based like Calendar.MONTH, so index 2 formats as 03 in
                // yyyy-MM-dd; the time of day stays the current one, and the millis feed only the
                // display text.
                long date = calendarTo.getTimeInMillis();
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String mydate = sdf.format(calendarTo.getTime());
                // region is what doInBackground sends as sampaiTanggal, so the server gets this
                // yyyy-MM-dd string, not the display text.
                prefs.setRegion(mydate);
                dateToText.setText(DateFormatter.format(date));
                transactions.clear();
                new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Passing the current Calendar as the maximum keeps future days out of reach.
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Same flow as showToDatePicker for the start of the range: the day is stored through setZone,
     * sent as dariTanggal, and shown in dateFromText.
     */
    private void showFromDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.set(Calendar.YEAR, year);
                calendarTo.set(Calendar.MONTH, monthOfYear);
                calendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long date = calendarTo.getTimeInMillis();
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String mydate = sdf.format(calendarTo.getTime());
                prefs.setZone(mydate);
                dateFromText.setText(DateFormatter.format(date));
                transactions.clear();
                new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    public static PulsaTransactionFragment newInstance() {
        PulsaTransactionFragment fragment = new PulsaTransactionFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        // Resets the session activity marker that the row click sets to "DataTransaksi" before
        // opening Detail, so coming back to this screen clears it.
        SessionPrefs.setSessionActivity(context, "");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaksi_pulsa, null);

        // All setup shares one try: if any lookup or call throws, the remaining steps are skipped,
        // the stack trace is printed and the partly wired view is still returned.
        try {
            context = getActivity();
            prefs = SessionState.getInstance(context);

            recyclerView = view.findViewById(R.id.list);
            progressBar = view.findViewById(R.id.rotateloading);
            emptyLayout = view.findViewById(R.id.android_empty);
            swipeRefresh = view.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);
            phoneInput = view.findViewById(R.id.txt_no_hp);
            searchButton = view.findViewById(R.id.btn_cari);
            dateToText = view.findViewById(R.id.txt_date_to);
            layoutDateTo = view.findViewById(R.id.layout_date_to);
            layoutDateFrom = view.findViewById(R.id.layout_date_from);
            dateToText = view.findViewById(R.id.txt_date_to);
            dateFromText = view.findViewById(R.id.txt_date_from);

            searchButton.setOnClickListener(this);
            layoutDateFrom.setOnClickListener(this);
            layoutDateTo.setOnClickListener(this);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, final int position) {
                    TransactionItem transaction = transactions.get(position);
                    SessionPrefs.setSessionActivity(context, "DataTransaksi");
                    // Detail reads these values from the shared prefs, not from the intent.
                    // parseInt throws here if the order id is not numeric, and this handler is
                    // outside the setup try.
                    prefs.setOrderId(Integer.parseInt(transaction.getOrderId()));
                    prefs.setAccount(transaction.getCustomerNumber());
                    prefs.setProductTypeId(transaction.getReference());
                    // fromHtml strips markup and decodes entities, so "A&amp;B" becomes "A&B".
                    prefs.setOrderStatus(Html.fromHtml(transaction.getStatus()).toString());
                    prefs.setReceiptText(transaction.getDescription());
                    // Only the first word is kept, lowercased: "Pulsa Reguler" gives "pulsa".
                    // Splitting an empty label yields one empty element, so productWords[0] always exists.
                    String[] productWords = transaction.getProduct().split(" ");
                    prefs.setProductName(productWords[0].toLowerCase());
                    prefs.setCode(transaction.getRemark());
                    // Detail gets only the checkout extra. CLEAR_TOP closes anything above an
                    // existing Detail in the back stack instead of stacking another one, and
                    // NO_ANIMATION skips the transition.
                    startActivity(new Intent(getContext(), Detail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("checkout", true));
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            // Both labels start at today in the MMM dd yyyy pattern of the default locale: a month
            // abbreviation, a two-digit day and a four-digit year.
            Calendar calendarFrom = Calendar.getInstance();
            String myFormat = "MMM dd yyyy";
            SimpleDateFormat sdfFrom = new SimpleDateFormat(myFormat);
            String dateFrom = sdfFrom.format(calendarFrom.getTime());
            dateFromText.setText(dateFrom);

            Calendar calendarTo = Calendar.getInstance();
            String myFormatTo = "MMM dd yyyy";
            SimpleDateFormat sdfTo = new SimpleDateFormat(myFormatTo);
            String dateTo = sdfTo.format(calendarTo.getTime());
            dateToText.setText(dateTo);

            // Both server dates also start at today, so the first load asks for today's
            // transactions only; they must be in prefs before the task at the end of this block
            // reads them.
            Calendar calendarFromServer = Calendar.getInstance();
            String myFormatFrom= "yyyy-MM-dd";
            SimpleDateFormat sdfFromServer = new SimpleDateFormat(myFormatFrom);
            String mydateFrom = sdfFromServer.format(calendarFromServer.getTime());
            prefs.setZone(mydateFrom);

            Calendar calendarToServer = Calendar.getInstance();
            String myFormatToServer= "yyyy-MM-dd";
            SimpleDateFormat sdfToServer = new SimpleDateFormat(myFormatToServer);
            String mydateTo = sdfToServer.format(calendarToServer.getTime());
            prefs.setRegion(mydateTo);
            // the number field starts empty, and so does the number the requests send
            prefs.setKey("");

            // The callback stores the key before starting a task because the task reads the number
            // from prefs, not from the field; 1200 ms is the delay handed to DebouncedTextWatcher.
            phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
                @Override
                public void onDebouncedTextChanged(Editable newText) {
                    prefs.setKey(newText.toString());
                    // A load starts whether or not text remains; an emptied field sends an empty
                    // nomorTujuan.
                    if (newText.length() > 0) {
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    } else {
                        new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    }
                }
            });

            // Initial load, with today as both dates and an empty number.
            new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return view;
    }

    @Override
    public void onRefresh() {
        try {
            transactions.clear();
            new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
            // The swipe spinner is hidden at once without waiting for the task; the task's
            // DottedProgressBar shows the wait instead.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void closeScreen() {
        // Ends the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_date_from:
                showFromDatePicker();
                break;
            case R.id.layout_date_to:
                showToDatePicker();
                break;
            case R.id.btn_cari:
                try {
                    // Reads the field directly, so a search does not wait for the debounce and
                    // uses exactly the text shown.
                    prefs.setKey(phoneInput.getText().toString());
                    transactions.clear();
                    new TransactionLoadTask(context, recyclerView, progressBar, emptyLayout, swipeRefresh, transactions).execute();
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Each instance runs once. execute() uses AsyncTask's default serial executor, so tasks run
     * one after another; when several are started, the last one started finishes last and its rows
     * are the ones left on screen.
     */
    public class TransactionLoadTask extends AsyncTask<Void, Void, Void> {
        private String tag = "CekTransaksi";
        private String response = "";
        private TransactionAdapter transactionAdapter;
        private Context context;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;
        private SwipeRefreshLayout swipeRefresh;
        private SessionState prefs;

        /**
         * The constructor replaces this with the fragment's list, so clearing or filling it
         * changes what the fragment and its click handler see.
         */
        List<TransactionItem> transactions = new ArrayList<>();
        /**
         * Filled only on the background thread and copied into the shared list in onPostExecute,
         * so the list an adapter holds is changed only on the main thread.
         */
        private final List<TransactionItem> loaded = new ArrayList<>();
        private int animationType = ViewAnimator.RIGHT_LEFT;

        public TransactionLoadTask(Context context, RecyclerView recyclerView, DottedProgressBar progressBar,
                LinearLayout emptyLayout, SwipeRefreshLayout swipeRefresh, List<TransactionItem> transactions) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            this.swipeRefresh = swipeRefresh;
            this.transactions = transactions;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Calls the outer fragment's getActivity, which returns null once the fragment is
            // detached; the early return leaves response empty, and onPostExecute treats that as a
            // failure.
            context = getActivity();
            if (context == null) {
                return null;
            }
            prefs = SessionState.getInstance(context);

            String url = SessionPrefs.getVpnUrl(context)+context.getString(R.string.list_transaksi);
            // Rebuilt from the current prefs values on each run, so every load sends the latest
            // dates and number.
            HashMap params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("nomorTujuan", prefs.getKey());
            params.put("dariTanggal", prefs.getZone());
            params.put("sampaiTanggal", prefs.getRegion());
            params.put("session_key", SessionPrefs.getSessionKey(context));
            params.put("lisensikey", SessionPrefs.getLisensiKey(context));
            params.put("type", "pulsa");
            // only the parameter names are logged, the values hold credentials
            Log.d(tag, ""+params.keySet());
            try {
                HttpClient httpClient = new HttpClient();
                // response keeps the raw reply until every row has parsed; only then is it
                // replaced by "ok".
                response = httpClient.post(url,params);
                Log.d("response2", response);
                JSONArray data = new JSONArray(response);

                TransactionItem transactionItem;
                // Items added before a parse failure stay in the task's own list and are not
                // shown.
                loaded.clear();

                for (int i=0; i<data.length(); i++) {
                    JSONObject report = data.getJSONObject(i);

                    // getString throws JSONException when a key is missing, which ends the loop
                    // before response is set to "ok".
                    transactionItem = new TransactionItem(report.getString("txt_no_orders"),
                            report.getString("id_jenis_product"), report.getString("txt_dates"),
                            report.getString("txt_times"), report.getString("txt_product"),
                            report.getString("txt_pembayaran"), report.getString("txt_no_pelanggan"),
                            report.getString("txt_price"), report.getString("txt_status"),
                            report.getString("txt_struk"), report.getString("icon_produk"));
                    loaded.add(transactionItem);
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
            // Takes this branch only when doInBackground reached its "ok" assignment. A detached
            // fragment, a reply that is not a JSON array, or a row missing a field leaves the raw
            // or empty text and goes to the else branch. An empty array still counts as success:
            // no rows are shown and the empty layout stays hidden.
            if (response == "ok") {
                context = getActivity();
                prefs = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                transactions.clear();
                transactions.addAll(loaded);
                // A new adapter and layout manager are attached on every successful load rather
                // than updating the old adapter.
                transactionAdapter = new TransactionAdapter(context, prefs, transactions, animationType);
                recyclerView.setAdapter(transactionAdapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                transactions.clear();
                // the rows of an earlier load go with the list they showed
                recyclerView.setAdapter(null);
                this.progressBar.setVisibility(View.GONE);
                this.progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared and the adapter detached together, so the RecyclerView never
            // holds a list that has just emptied without a change notice. The empty layout stays
            // hidden while the progress bar runs.
            transactions.clear();
            recyclerView.setAdapter(null);
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }
    }
}
