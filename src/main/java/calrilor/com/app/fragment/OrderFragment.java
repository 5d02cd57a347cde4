/*
 * Lists order voucher history for a typed number and a date range, and opens a payment detail
 * screen for a tapped row. The filters live in SessionState: the typed number as key, the start
 * date as region and the end date as zone, each date as a yyyy-MM-dd string. Picking either date,
 * a debounced edit of the number field, the search button, a swipe refresh and view creation each
 * start a new HistoryTask. The task posts the filters and login fields to the server and parses
 * the JSON array into OrderItem rows off the UI thread. It then refills the fragment's items list
 * and binds a fresh adapter.
 */
package calrilor.com.app.fragment;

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

import calrilor.com.app.DetailPayment;
import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.OrderHistoryAdapter;
import calrilor.com.app.adapter.OrderItem;
import calrilor.com.app.history.BaseFragment;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class OrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private String filter;
    /**
     * One list instance is handed to every HistoryTask and read by the row click handler, so tasks
     * clear and refill it in place and a tapped position indexes the rows bound to the adapter.
     */
    private List<OrderItem> items = new ArrayList();
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView list;
    private Context context;
    private LinearLayout emptyLayout;
    private DottedProgressBar progressBar;
    private FancyButton searchButton;
    private LinearLayout dateToLayout;
    private LinearLayout dateFromLayout;
    private EditText phoneInput;
    private TextView dateFromView;
    private TextView dateToView;
    private SessionState session;

    public OrderFragment() {
    }

    /**
     * Opens a date picker that starts on today and is capped at today; the chosen day becomes the
     * end of the range and the history reloads at once.
     */
    private void pickDateTo() {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                // The calendar starts as the current moment and only its date fields are replaced,
                // so the millis shown in the label keep the current time of day, while the
                // yyyy-MM-dd string depends on the date alone.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // monthOfYear from the picker is zero based and Calendar.MONTH takes it as is, so
                // monthOfYear 0 with dayOfMonth 5 formats with "-01-05" as its month and day.
                SimpleDateFormat paramFormat = new SimpleDateFormat("yyyy-MM-dd");

                long value = newDate.getTimeInMillis();
                String data = paramFormat.format(newDate.getTime());

                // This picker's value goes into zone, and doInBackground sends zone as
                // "sampaiTanggal". The "from" picker's value goes into region, which is sent as
                // "dariTanggal".
                session.setZone(data);
                // The label gets the DateFormatter text of the millis value, while the request
                // uses the yyyy-MM-dd string stored just above.
                dateToView.setText(DateFormatter.format(value));
                // HistoryTask.onPreExecute clears the same list again and notifies the adapter, so
                // old rows vanish before the new load.
                items.clear();
                new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Days after today can't be picked, so the end date never lies in the future.
        dpd.setMaxDate(now);
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Same flow as pickDateTo, but the chosen day becomes the start of the range, stored as region
     * and shown in the from label.
     */
    private void pickDateFrom() {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat paramFormat = new SimpleDateFormat("yyyy-MM-dd");

                long value = newDate.getTimeInMillis();
                String data = paramFormat.format(newDate.getTime());

                session.setRegion(data);
                dateFromView.setText(DateFormatter.format(value));
                items.clear();
                new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        dpd.setMaxDate(now);
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    /**
     * Resets the session activity marker that a row click sets before opening DetailPayment, so it
     * is empty again whenever this screen comes back to the front.
     */
    @Override
    public void onResume() {
        SessionPrefs.setSessionActivity(context, "");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_order_voucher, null);
        // Any exception during setup is only printed; the inflated view is still returned,
        // possibly with listeners not yet wired and no load started.
        try {

            context = getActivity();
            session = SessionState.getInstance(context);

            list = view.findViewById(R.id.list);
            progressBar = view.findViewById(R.id.rotateloading);
            emptyLayout = view.findViewById(R.id.android_empty);
            swipeRefresh = view.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);
            phoneInput = view.findViewById(R.id.txt_no_hp);
            searchButton = view.findViewById(R.id.btn_cari);
            dateToView = view.findViewById(R.id.txt_date_to);
            dateToLayout = view.findViewById(R.id.layout_date_to);
            dateFromLayout = view.findViewById(R.id.layout_date_from);
            dateToView = view.findViewById(R.id.txt_date_to);
            dateFromView = view.findViewById(R.id.txt_date_from);

            searchButton.setOnClickListener(this);
            dateFromLayout.setOnClickListener(this);
            dateToLayout.setOnClickListener(this);

            list.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), list, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position comes from the touched row and indexes items, the same list the
                    // adapter shows after a successful load.
                    final OrderItem item = items.get(position);

                    SessionPrefs.setSessionActivity(context, "DataHistoryordervoucher");

                    // The order number string must parse as a decimal int; otherwise parseInt
                    // throws NumberFormatException inside this click handler.
                    session.setOrderId(Integer.parseInt(item.getNoOrder()));
                    session.setPaymentMethod(item.getPayment());
                    session.setProductTypeId(item.getRef());
                    // The price text is parsed as HTML, and its plain text with the tags removed
                    // is what setOrderStatus stores.
                    session.setOrderStatus(Html.fromHtml(item.getPrice()).toString());
                    session.setReceiptText(item.getNote());
                    // Only the first space-separated word of the product is kept, lowercased: a
                    // product "Voucher Game" stores "voucher"; an empty product splits into one
                    // empty element, so "" is stored.
                    String[] label = item.getProduct().split(" ");
                    session.setProductName(label[0].toLowerCase());

                    // The session values are all set before the activity starts;
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // DetailPayment in the task, and the "checkout" extra is true.
                    startActivity(new Intent(getContext(), DetailPayment.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("checkout", true));


                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            // The labels show the default range in the MMM dd yyyy style, from the first of the
            // current month to today, matching the region and zone stored below.
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat firstOfMonthLabelFormat = new SimpleDateFormat("MMM 01 yyyy");
            String firstOfMonthLabel = firstOfMonthLabelFormat.format(cal1.getTime());
            dateFromView.setText(firstOfMonthLabel);

            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat todayLabelFormat = new SimpleDateFormat("MMM dd yyyy");
            String todayLabel = todayLabelFormat.format(cal2.getTime());
            dateToView.setText(todayLabel);

            Calendar cal3 = Calendar.getInstance();
            // The day field is the literal 01, so the default range always starts on the first of
            // the current month. The date-to default below uses today.
            SimpleDateFormat firstOfMonthParamFormat = new SimpleDateFormat("yyyy-MM-01");
            String region = firstOfMonthParamFormat.format(cal3.getTime());
            session.setRegion(region);

            Calendar cal4 = Calendar.getInstance();
            SimpleDateFormat todayParamFormat = new SimpleDateFormat("yyyy-MM-dd");
            String zone = todayParamFormat.format(cal4.getTime());
            session.setZone(zone);

            // The watcher is built with 1200L; on each debounced change the key is updated and
            // both branches start the same task, so an emptied field also reloads, with an empty
            // key.
            phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
                @Override
                public void onDebouncedTextChanged(Editable editable) {
                    session.setKey(editable.toString());
                    if (editable.length() > 0) {
                        new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    }else {
                        new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    }
                }
            });

            // The first load runs with the default dates just stored and whatever key the session
            // already holds, since the key is not reset here.
            new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The swipe spinner is switched off right after the task starts; the progress bar shown by
     * HistoryTask.onPreExecute marks the load instead.
     */
    @Override
    public void onRefresh() {
        try {
            items.clear();
            new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back to MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing MainActivity
     * instance is reused and the activities above it are closed; the "issplash" extra is true.
     */
    @Override
    protected void closeScreen() {
        startActivity(new Intent(context, MainActivity
                .class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash", true));
    }

    /**
     * Runs one history load: onPreExecute empties the shared list and shows the progress bar, and
     * doInBackground posts the filters and parses rows into loaded. onPostExecute then copies
     * loaded into the shared list and binds a new adapter, or shows the empty view on failure.
     */
    public class HistoryTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        /**
         * response holds the raw body after the post and is replaced by the literal "ok" only when
         * every row parsed; onPostExecute tests for that literal.
         */
        private String tag = "CekHistoryordervoucher", response = "";
        private int columnCount = 4;
        private OrderHistoryAdapter adapter;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;
        private SwipeRefreshLayout swipeRefresh;
        private SessionState session;
        List<OrderItem> items = new ArrayList();
        /**
         * Filled on the background thread only, so the shared list that the adapter reads is
         * changed only on the UI thread.
         */
        private List<OrderItem> loaded = new ArrayList<>();

        public HistoryTask(Context context, String filter, RecyclerView lv, DottedProgressBar pg, LinearLayout e, SwipeRefreshLayout s, List<OrderItem> i) {
            this.context = context;
            this.recyclerView = lv;
            this.progressBar = pg;
            this.emptyLayout = e;
            this.swipeRefresh = s;
            this.items = i;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The application context of the constructor argument is used, so it stays valid
            // after the fragment detaches.
            this.context = context.getApplicationContext();
            // The session filters are read when the task runs, not when it is created, so a task
            // started right after a date pick sends the new date.
            session = SessionState.getInstance(context);
            String url = context.getString(R.string.base_url) + "history_data_order_voucher.php";
            HashMap<String, String> map = new HashMap<>();
            map.put("username", SessionPrefs.getLoginUsername(context));
            map.put("idagen", SessionPrefs.getIdAgen(context));
            map.put("password", SessionPrefs.getLoginPassword(context));
            map.put("merchant", SessionPrefs.getMerchant(context));
            map.put("nomorTujuan", session.getKey());
            map.put("dariTanggal", session.getRegion());
            map.put("sampaiTanggal", session.getZone());
            map.put("type", "ordervoucher");
            // the password is left out of the logged request
            HashMap<String, String> logged = new HashMap<>(map);
            logged.remove("password");
            Log.d(tag, "" + logged);
            try {
                // Only JSONException is caught here; a body that isn't a JSON array leaves
                // response holding the raw text, which onPostExecute treats as failure.
                response = new HttpClient().post(url, map);
                Log.d("response2", response);
                JSONArray rows = new JSONArray(response);
                // Rows are parsed into a separate list and copied into items on the UI thread. A
                // missing key mid-array throws JSONException, and onPostExecute then shows the
                // empty view.
                loaded.clear();
                // An empty array still ends in "ok", so the list is bound with no rows and the
                // empty view stays hidden.
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    OrderItem order = new OrderItem(
                            row.getString("txt_no_order"),
                            row.getString("id_jenis_produk"),
                            row.getString("txt_date"),
                            row.getString("txt_time"),
                            row.getString("txt_product"),
                            row.getString("txt_pembayaran"),
                            row.getString("txt_no_pelanggan"),
                            row.getString("txt_price"),
                            row.getString("txt_status"),
                            row.getString("txt_struk"));
                    loaded.add(order);

                }
                // marks a fully parsed response for onPostExecute
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);
            // The == check compares references; it holds after the "ok" assignment in
            // doInBackground because equal string literals are interned to one object.
            if (response == "ok") {
                items.clear();
                items.addAll(loaded);
                // The adapter and layout manager are built with the fragment's activity, not the
                // application context used for the request.
                context = getActivity();
                session = SessionState.getInstance(context);
                columnCount = 2;
                // A new adapter is created on each successful load, wrapping the shared list now
                // filled from loaded.
                adapter = new OrderHistoryAdapter(context, session, items, 2);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // On failure the shared list is emptied and the empty view is shown; the previous
                // adapter stays attached.
                items.clear();
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            items.clear();
            // No adapter exists before the first successful load, hence the null check; after
            // that, the notify makes the cleared list show as empty while loading.
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cari:
                try {
                    // The search reads the field at once instead of waiting for the debounced
                    // watcher, then reloads with the dates already in the session.
                    session.setKey(phoneInput.getText().toString());
                    items.clear();
                    new HistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    swipeRefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_date_from:
                pickDateFrom();
                break;
            case R.id.layout_date_to:
                pickDateTo();
                break;
        }
    }
}
