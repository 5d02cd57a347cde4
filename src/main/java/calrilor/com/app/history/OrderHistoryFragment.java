/*
 * Shows product-order history fetched from the server, filtered by a status tab, a from/to date
 * range and a phone search text. The filters live in the SessionState singleton: setZone holds the
 * from-date, setRegion the to-date and setKey the search text, and OrderHistoryLoadTask reads them
 * back through getZone, getRegion and getKey when it runs. Each filter change, pull-to-refresh and
 * search tap starts a new task. The task clears the shared orders list, posts the filters, parses
 * the JSON array reply into RoItem objects and installs a fresh adapter over that list. Tapping a
 * row copies its fields into the session and opens DetailPayment.
 */
package calrilor.com.app.history;

import android.annotation.SuppressLint;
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
import calrilor.com.app.adapter.RoHistoryAdapter;
import calrilor.com.app.adapter.RoItem;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

/**
 * The fragment is its own swipe and click listener, so onRefresh and onClick below receive the
 * refresh gesture and the taps on the search button and both date rows.
 */
public class OrderHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    private RecyclerView recyclerView;
    private DottedProgressBar progressBar;
    private LinearLayout emptyLayout;
    /**
     * One list shared by reference with every OrderHistoryLoadTask and its adapter. Tasks clear
     * and refill it, and row clicks index into it by adapter position, so it must stay the same
     * instance.
     */
    private List<RoItem> orders = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private EditText phoneField;
    private FancyButton searchButton;
    private String searchPhone, status;
    private TextView dateFromView, dateToView;
    private LinearLayout dateFromLayout, dateToLayout;
    /**
     * Set from getActivity() in onCreateView, then used by the listeners and handed to each task.
     */
    private Context context;
    private SessionState session;

    /**
     * Pilihan Tab
     * @param status status
     * @return OrderHistoryFragment
     */
    public static OrderHistoryFragment newInstance(String status) {
        // The status travels in the arguments bundle, is read back in onCreateView and is sent
        // unchanged as the status request parameter.
        OrderHistoryFragment fragment = new OrderHistoryFragment();
        Bundle args = new Bundle();
        args.putString("status",status);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDateToPicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day replace the current instant, so the time of day
                        // stays the present one. monthOfYear is zero-based like Calendar.MONTH and
                        // passes straight through, e.g. 0 stays January.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long milliTime = calendar.getTimeInMillis();

                        // Convert Date to SimpleDateFormat
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String dateToStr = sdf.format(calendar.getTime());
                        // This must be stored before the task starts, because doInBackground reads
                        // the end date through getRegion and sends it as sampaiTanggal.
                        session.setRegion(dateToStr);

                        dateToView.setText(DateFormatter.format(milliTime));
                        orders.clear();
                        new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE)
        );

        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Days after today cannot be picked.
        dpd.setMaxDate(now);
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Mirrors showDateToPicker for the start of the range. It stores the chosen day through
     * setZone, which the task sends as dariTanggal.
     */
    private void showDateFromPicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long milliTime = calendar.getTimeInMillis();

                        // Convert Date to SimpleDateFormat
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String dateFromStr = sdf.format(calendar.getTime());
                        session.setZone(dateFromStr);

                        dateFromView.setText(DateFormatter.format(milliTime));
                        orders.clear();
                        new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE)
        );
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        dpd.setMaxDate(now);
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");

    }

    // Lifecycle callback: clears the stored session activity before delegating to the base fragment
    @Override
    public void onResume() {

        // Pairs with the row click, which sets the marker to DataHistoryorderproduk before opening
        // DetailPayment. Each resume, including the return from that screen, resets it to empty.
        SessionPrefs.setSessionActivity(context,"");

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_order_produk, null);

        // All setup runs inside one try. A failure here is only printed, and the root view is
        // still returned, possibly with some views unwired.
        try {

            context = getActivity();
            session = SessionState.getInstance(context);

            /* Get Bundle */
            Bundle bundle = this.getArguments();
            // getArguments() is null when the fragment was not built through newInstance. The
            // resulting exception lands in the catch below.
            status = bundle.getString("status");
            session.echo(status);

            /* RecyclerView setup */
            recyclerView = rootView.findViewById(R.id.list);
            progressBar = rootView.findViewById(R.id.rotateloading);
            emptyLayout = rootView.findViewById(R.id.android_empty);
            swipeRefresh = rootView.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);
            phoneField = rootView.findViewById(R.id.txt_no_hp);
            searchButton = rootView.findViewById(R.id.btn_cari);
            dateToView = rootView.findViewById(R.id.txt_date_to);
            dateToLayout = rootView.findViewById(R.id.layout_date_to);
            dateFromLayout = rootView.findViewById(R.id.layout_date_from);
            dateToView = rootView.findViewById(R.id.txt_date_to);
            dateFromView = rootView.findViewById(R.id.txt_date_from);

            /* Perform OnClick Listener */
            searchButton.setOnClickListener(this);
            dateFromLayout.setOnClickListener(this);
            dateToLayout.setOnClickListener(this);

            // The row listener looks up orders by position. This matches the adapter, because
            // every adapter is built over this same list.
            recyclerView.addOnItemTouchListener(

                new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        RoItem order;
                        String[] nameProduct;
                        order =  orders.get(position);

                        SessionPrefs.setSessionActivity(context,"DataHistoryorderproduk");

                        // parseInt throws NumberFormatException if the order number is not plain
                        // digits. This callback runs later, outside the surrounding try.
                        session.setOrderId(Integer.parseInt(order.getNoOrder()));
                        session.setPaymentMethod(order.getPayment());
                        session.setProductTypeId(order.getRef());
                        // Passing the status through Html.fromHtml means only its plain text is
                        // stored, without markup.
                        session.setOrderStatus(Html.fromHtml(order.getStatus()).toString());
                        session.setReceiptText(order.getNote());
                        // Only the first space-separated word is kept, lowercased: a product "Data
                        // Package" is stored as "data". An empty product string still splits into
                        // one empty element, so index 0 exists.
                        nameProduct = order.getProduct().split(" ");
                        session.setProductName(nameProduct[0].toLowerCase());

                        // If DetailPayment is already in the task, CLEAR_TOP closes the activities
                        // above it rather than stacking another copy.
                        startActivity(new Intent(getContext(), DetailPayment.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("checkout", true));

                    }
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })

            );

            Calendar calendar = Calendar.getInstance();
            // The 01 in this pattern is literal text, so the from-date label always shows the
            // first day of the current month.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MMM 01 yyyy");
            String dateFromStr = sdf.format(calendar.getTime());
            dateFromView.setText(dateFromStr);

            Calendar calender = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfs = new SimpleDateFormat("MMM dd yyyy");
            String dateToStr = sdfs.format(calender.getTime());
            dateToView.setText(dateToStr);

            Calendar calendars = Calendar.getInstance();
            // The default range runs from the first of the current month through today. It is
            // written in the same yyyy-MM-dd form the pickers store, before the first load below
            // reads it.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-01");
            String dateFromSessionStr = sdft.format(calendars.getTime());
            session.setZone(dateFromSessionStr);

            Calendar cal = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sde = new SimpleDateFormat("yyyy-MM-dd");
            String dateToSessionStr = sde.format(cal.getTime());
            session.setRegion(dateToSessionStr);

            // Each debounced change stores the text as the search key and reloads. Both branches
            // start the same task, so clearing the field also reloads, with an empty key.
            phoneField.addTextChangedListener(new DebouncedTextWatcher(1200L) {
                @Override
                public void onDebouncedTextChanged(Editable text) {
                    session.setKey(text.toString());
                    if(text.length() > 0){
                        new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    } else {
                        new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    }
                }
            });

            // The first load relies on the status, views and session dates set above.
            new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
            try {

                orders.clear();
                new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                // Hides the swipe spinner at once. Loading progress is shown by the
                // DottedProgressBar that the task starts.
                swipeRefresh.setRefreshing(false);

            } catch (Exception ex){
                ex.printStackTrace();
            }
    }



    @Override
    protected void closeScreen() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three views registered in onCreateView. Any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.layout_date_to:
                showDateToPicker();
                break;
            case R.id.layout_date_from:
                showDateFromPicker();
                break;
            case R.id.btn_cari:
                try {

                    // Stores the current field text immediately, so a tap searches without waiting
                    // for the debounced watcher.
                    session.setKey(phoneField.getText().toString());
                    orders.clear();
                    new OrderHistoryLoadTask(context, status, searchPhone, recyclerView, progressBar, emptyLayout, swipeRefresh, orders).execute();
                    swipeRefresh.setRefreshing(false);

                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs the network request and parsing in doInBackground. All view changes happen in
     * onPreExecute and onPostExecute, which run on the main thread.
     */
    public class OrderHistoryLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * The constructor assigns the caller's list here, so this aliases the fragment's orders
         * and the list the adapter displays.
         */
        List<RoItem> items = new ArrayList<>();
        /**
         * Parsed rows collect here off the main thread. They are copied into items only in
         * onPostExecute, so the displayed list is never changed from the background thread.
         */
        private List<RoItem> loadedItems = new ArrayList<>();
        private Context context;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;
        private SwipeRefreshLayout swipeRefresh;
        private RoHistoryAdapter adapter;
        private int animationType = ViewAnimator.RIGHT_LEFT;
        private String logTag = "CekHistoryorderproduk";
        /**
         * Starts empty and becomes "ok" only after the whole reply parsed. Otherwise it holds the
         * raw reply or stays empty, and onPostExecute shows the empty layout.
         */
        private String response = "", status;
        private SessionState session;

        /**
         * Only the context, views, status and list are kept. The filter values are read from
         * SessionState when the task runs.
         */
        public OrderHistoryLoadTask(Context context, String status, String searchPhone, RecyclerView recyclerView, DottedProgressBar progressBar, LinearLayout emptyLayout, SwipeRefreshLayout swipeRefresh, List<RoItem> orders) {

            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            this.swipeRefresh = swipeRefresh;
            this.items = orders;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            items.clear();
            // Notifying right after the clear keeps an adapter built over this same list from
            // reporting rows that no longer exist.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... v) {
            Context activity = getActivity();
            // Prefers the live activity and falls back to the context captured at construction
            // when the fragment is no longer attached.
            if (activity != null) context = activity;
            session = SessionState.getInstance(context);

            String url = context.getString(R.string.base_url) + "history_data_order_produk.php";

            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            // The three filters come from the session at run time, so they reflect what the
            // pickers and search field stored most recently.
            params.put("nomorTujuan", session.getKey());
            params.put("dariTanggal", session.getZone());
            params.put("sampaiTanggal", session.getRegion());
            params.put("type", "orderproduk");
            params.put("status",status);
            // Log the request without the password
            HashMap<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("password");
            Log.d(logTag, loggedParams+"");

            try {
                // make request
                    HttpClient client = new HttpClient();
                    response = client.post(url, params);
                    Log.d("response2",response);
                            // The reply must be a JSON array. Any other shape, or any element
                            // missing one of the ten keys, throws JSONException, and response is
                            // never set to ok.
                            JSONArray orders = new JSONArray(response);
                            loadedItems.clear();
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject d = orders.getJSONObject(i);
                                // Each object's ten string fields map to RoItem in constructor
                                // order, so an array of three objects yields three items.
                                RoItem data = new RoItem(d.getString("txt_no_order"),d.getString("id_jenis_produk"),d.getString("txt_date"), d.getString("txt_time"),
                                        d.getString("txt_product"),d.getString("txt_pembayaran"),d.getString("txt_no_pelanggan"),d.getString("txt_price"),
                                        d.getString("txt_status"),d.getString("txt_struk"));
                                loadedItems.add(data);
                            }

                        response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty array still counts as success: the list is emptied, nothing is displayed,
            // and the empty layout stays hidden.
            if (response == "ok") {
                context = getActivity();
                session = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                items.clear();
                items.addAll(loadedItems);
                // A new adapter over the shared items list is installed on every successful load,
                // using FADE_IN instead of the initial RIGHT_LEFT value.
                adapter = new RoHistoryAdapter(context, session, items, animationType);


                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // The layout manager is replaced along with the adapter on each load.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the list is emptied and the empty layout is shown in place of the
                // rows.
                items.clear();
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
