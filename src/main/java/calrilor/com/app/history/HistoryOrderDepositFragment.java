/*
 * Shows the agent's deposit order history, filtered by a phone number and a date range, and opens
 * a payment detail screen for a tapped row. The filter lives in the shared SessionState: the key
 * holds the number, the zone holds the start date and the region holds the end date. These are set
 * by the search box, the search button and the two date pickers. Each change, a pull to refresh
 * and the first view creation start a LoadHistoryTask, which posts those values with the stored
 * login and refills the fragment's orders list, the same list the row click reads.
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
import calrilor.com.app.DetailPayment;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.DepositHistoryAdapter;
import calrilor.com.app.adapter.DepositItem;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class HistoryOrderDepositFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView orderList;
    private DottedProgressBar progressBar;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private EditText phoneInput;
    private FancyButton searchButton;
    private LinearLayout dateFromLayout;
    private LinearLayout dateToLayout;
    private TextView dateFromText;
    private TextView dateToText;
    private SessionState session;
    /**
     * Shared with each LoadHistoryTask and read by the row click listener, so its positions must
     * match the adapter's rows.
     */
    private List<DepositItem> orders = new ArrayList<>();
    private Context context;
    private String searchNumber;

    /**
     * Lets the user pick the upper bound of the range, no later than today, stores it in the
     * session region, shows it as a label and reloads.
     */
    private void pickEndDate()
    {
        final Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current moment, so only year, month and day come from the
                // dialog; the time of day stays as now and only affects the millis used for the
                // label.
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, the same as Calendar.MONTH, so the third month
                // arrives as 2 and is set unchanged.
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long millis = date.getTimeInMillis();
                // This four-digit year, two-digit month and day string is what the task later
                // sends as sampaiTanggal.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = dateFormat.format(date.getTime());
                session.setRegion(dateString);
                dateToText.setText(DateFormatter.formatDate(millis));

                orders.clear();
                new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Days after today cannot be chosen.
        datePickerDialog.setMaxDate(now);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Mirror of pickEndDate for the lower bound: the chosen day goes into the session zone, which
     * the task sends as dariTanggal.
     */
    private void pickStartDate()
    {
        final Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long millis = date.getTimeInMillis();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = dateFormat.format(date.getTime());
                session.setZone(dateString);
                dateFromText.setText(DateFormatter.formatDate(millis));

                orders.clear();
                new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.setMaxDate(now);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    public static HistoryOrderDepositFragment newInstance() {
        HistoryOrderDepositFragment fragmentFirst = new HistoryOrderDepositFragment();
        return fragmentFirst;
    }

    @Override
    public void onResume() {
        // Clears the session activity marker that the row click sets before opening the detail
        // screen, so returning here resets it.
        SessionPrefs.setSessionActivity(context, "");
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_order_deposit,null);
        // Any failure while wiring the views is printed and the view is still returned, possibly
        // without listeners or the first load.
        try {
            context = getActivity();
            session = SessionState.getInstance(context);
            orderList = view.findViewById(R.id.list);
            progressBar = view.findViewById(R.id.rotateloading);
            emptyLayout = view.findViewById(R.id.android_empty);

            refreshLayout = view.findViewById(R.id.swiperefresh);
            refreshLayout.setOnRefreshListener(this);

            phoneInput  = view.findViewById(R.id.txt_no_hp);
            searchButton = view.findViewById(R.id.btn_cari);
            dateToText = view.findViewById(R.id.txt_date_to);
            dateToLayout = view.findViewById(R.id.layout_date_to);
            dateFromLayout = view.findViewById(R.id.layout_date_from);
            dateToText = view.findViewById(R.id.txt_date_to);
            dateFromText = view.findViewById(R.id.txt_date_from);
            searchButton.setOnClickListener(this);
            dateFromLayout.setOnClickListener(this);
            dateToLayout.setOnClickListener(this);



            orderList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), orderList, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the shared orders list, which matches the rows because the
                    // adapter is built from that same list.
                    DepositItem item = orders.get(position);
                    SessionPrefs.setSessionActivity(context, "DataHistoryorderdeposit");
                    // The order number must be numeric, or parseInt throws
                    // NumberFormatException two lines below.
                    session.setProductTypeId(item.getRef() );
                    session.setPaymentMethod(item.getPayment() );
                    session.setOrderId(Integer.parseInt(item.getNoOrder()) );
                    session.setReceiptText(Html.fromHtml(item.getNote()).toString() );
                    session.setPrice(item.getPrice());

                    // Only the first word of the product text, lowercased, is kept; an empty
                    // product gives an empty name, since split then returns a single empty
                    // element.
                    String productArray[] = item.getProduct().split(" ");

                    session.setProductName(productArray[0].toLowerCase());

                    // CLEAR_TOP removes any activities above an existing DetailPayment in the
                    // task, and NO_ANIMATION skips the transition.
                    startActivity(new Intent(getContext(), DetailPayment.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP )
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION ).putExtra("checkout", true));
                }
                @Override
                public void onItemLongClick(View view, int position) {}
            }));

            // The default range runs from the first of the current month to today; the labels and
            // the session values are set separately below.
            final Calendar c = Calendar.getInstance();
            // The pattern writes a literal 01 for the day, so the label shows the month's first
            // day whatever today is.
            SimpleDateFormat firstOfMonthLabelFormat = new SimpleDateFormat("MMM 01 yyyy");
            String day = firstOfMonthLabelFormat.format(c.getTime());
            dateFromText.setText(day);

            final Calendar c2 = Calendar.getInstance();
            SimpleDateFormat todayLabelFormat = new SimpleDateFormat("MMM dd yyyy");
            String todayLabel = todayLabelFormat.format(c2.getTime());
            dateToText.setText(todayLabel);

            Calendar c3 = Calendar.getInstance();
            // The same literal 01 trick builds the start date sent to the server.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-01");
            String formattedDate = df.format(c3.getTime());
            // Zone and region must be set before the first load at the end of this method, because
            // the task reads them from the session.
            session.setZone(formattedDate);

            Calendar c4 = Calendar.getInstance();
            SimpleDateFormat todayParamFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate2 = todayParamFormat.format(c4.getTime());
            session.setRegion(formattedDate2);

            // Waits 1200 ms after the last edit, then stores the text as the search key and
            // reloads; clearing the box reloads as well, with an empty key.
            phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200) {
                @Override
                public void onDebouncedTextChanged(Editable s) {

                    session.setKey(s.toString());

                    if (s.length() > 0)
                    {
                        new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
                    }
                    else
                    {
                        new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
                    }
                }
            });

            // First load, using the default dates and whatever key the session already holds.
            new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }




    /**
     * Fetches the history in the background and fills the shared orders list on the UI thread. The screen shows
     * either the list or the empty layout.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private DepositHistoryAdapter adapter;
        private String logTag = "CekHistoryorderdeposit", response = "";
        private LinearLayout emptyLayout;
        private RecyclerView recyclerView;
        private SwipeRefreshLayout refreshLayout;
        private DottedProgressBar progressBar;
        private SessionState session;
        /**
         * Replaced in the constructor by the fragment's list, so clearing it here empties what the
         * click listener reads.
         */
        List<DepositItem> orders = new ArrayList<>();
        private int animationType = ViewAnimator.RIGHT_LEFT;
        /**
         * Rows parsed on the background thread wait here and are copied into orders only on the UI
         * thread, so the list the adapter shows is not changed off the main thread.
         */
        private List<DepositItem> loaded = new ArrayList<>();

        public LoadHistoryTask(Context context, String searchNumber, RecyclerView recyclerView, DottedProgressBar progressBar, LinearLayout emptyLayout, SwipeRefreshLayout refreshLayout, List<DepositItem> orders) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            this.refreshLayout = refreshLayout;
            this.orders = orders;
        }

        /**
         * Runs on the UI thread before the request: empties the list, hides the empty layout and
         * starts the progress animation.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            orders.clear();
            // Notifying right after the clear stops the RecyclerView from binding positions that
            // no longer exist.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The filter is read when the task runs, so the latest key and dates stored in the
            // session are the ones sent.
            session = SessionState.getInstance(context);
            String url = context.getString(R.string.base_url) + "history_data_order_deposit.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            params.put("nomorTujuan", session.getKey());
            params.put("dariTanggal", session.getZone());
            params.put("sampaiTanggal", session.getRegion());
            params.put("type", "orderdeposit");

            // Logs a copy without the password, while the full map goes to the request.
            HashMap<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("password");
            Log.d(logTag, "" + loggedParams);
            try {
                response = new HttpClient().post(url, params);
                Log.d("response2", response);

                // The body must be a JSON array; an object or plain error text throws
                // JSONException, leaving response as that text so onPostExecute takes the empty
                // branch.
                JSONArray jArray = new JSONArray(response);

                // Cleared first so rows from an earlier run of this task object are not repeated.
                loaded.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    // A missing key in any object aborts the whole loop; rows added before it stay
                    // in the loaded list and never reach orders.
                    DepositItem item = new DepositItem(jsonObject.getString("txt_no_order"), jsonObject.getString("id_jenis_produk"), jsonObject.getString("txt_date"), jsonObject.getString("txt_time"), jsonObject.getString("txt_product"), jsonObject.getString("txt_pembayaran"), jsonObject.getString("txt_no_pelanggan"), jsonObject.getString("txt_price"), jsonObject.getString("txt_status"), jsonObject.getString("txt_struk"));
                    loaded.add(item);
                }
                // Marks a fully parsed response for onPostExecute
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the request and chooses between the list and the empty
         * layout by whether response was set to ok.
         */
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            if (response == "ok") {
                // Session and context are taken again from the fragment's current activity before
                // building the adapter.
                session = SessionState.getInstance(getActivity());
                context = getActivity();
                animationType = ViewAnimator.FADE_IN;
                orders.clear();
                orders.addAll(loaded);
                // Each successful load builds a new adapter and layout manager over the shared
                // list, with rows fading in rather than sliding from the right.
                adapter = new DepositHistoryAdapter(context, session, orders, animationType);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);

                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();

                emptyLayout.setVisibility(View.GONE);
            } else {
                // Drops any previous rows so clicks cannot reach them.
                orders.clear();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a reload and stops the swipe spinner at once; the task's own progress bar shows
     * loading instead.
     */
    @Override
    public void onRefresh() {
        try {
            orders.clear();
            new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
            refreshLayout.setRefreshing(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void closeScreen() {
        // Finishes the whole activity rather than going back to an earlier fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The search button reads the box directly, without the 1200 ms debounce; the date rows
        // open their pickers, which reload after a date is chosen.
        switch(v.getId())
        {
            case R.id.btn_cari:
                try {
                    session.setKey(phoneInput.getText().toString());
                    orders.clear();
                    new LoadHistoryTask(context, searchNumber, orderList, progressBar, emptyLayout, refreshLayout, orders).execute();
                    refreshLayout.setRefreshing(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case R.id.layout_date_to:
                pickEndDate();
                break;

            case R.id.layout_date_from:
                pickStartDate();
                break;
        }
    }
}
