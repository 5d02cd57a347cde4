/*
 * Lists withdrawal history for a typed number and a date range. Unlike OrderFragment, this screen
 * stores the start date in the session's zone and the end date in region. Its task sends zone as
 * dariTanggal and region as sampaiTanggal, so both ends stay consistent. The date pickers, a
 * debounced edit of the number field, the search button, a swipe refresh and view creation each
 * start a WithdrawHistoryTask. The task posts the filters with the login fields and parses the
 * JSON array into BonusHistoryItem rows off the UI thread. It then refills the fragment's items
 * list and binds a fresh adapter, or shows the empty view.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import calrilor.com.app.adapter.BonusHistoryAdapter;
import calrilor.com.app.adapter.BonusHistoryItem;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class WithdrawHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private EditText phoneInput;
    private TextView dateFromView, dateToView;
    private FancyButton searchButton;
    private String filter;
    private RecyclerView list;
    /**
     * This list instance is passed to every WithdrawHistoryTask as its results list, so tasks
     * clear and refill it in place.
     */
    private List<BonusHistoryItem> items = new ArrayList();
    private DottedProgressBar progressBar;
     private SwipeRefreshLayout swipeRefresh;
    private Context context;
    private SessionState session;

    private LinearLayout emptyLayout;
    private LinearLayout dateToLayout;
    private LinearLayout dateFromLayout;

    /**
     * Opens a date picker on today, capped at today; the chosen day becomes the end of the range,
     * stored in region, and the history reloads at once.
     */
    private void pickDateTo() {
        // Setup current calendar
        Calendar currentCalendar = Calendar.getInstance();
        DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Starts from the current moment, so only the date fields change;
                        // Calendar.DATE and Calendar.DAY_OF_MONTH are the same field.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);

                        long milis = calendar.getTimeInMillis();
                        // Set date
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The picker's monthOfYear is zero based, as Calendar.MONTH expects, so
                        // monthOfYear 11 with dayOfMonth 3 yields "-12-03" for the month and day.
                        String dateString = dateFormat.format(calendar.getTime());

                        session.setRegion(dateString);
                        // The label is built from the millis value with DateFormatter.formatDate,
                        // while the request uses the string stored in region.
                        dateToView.setText(DateFormatter.formatDate(milis));
                        // Cleared here and again in onPreExecute, which also detaches the adapter.
                        items.clear();
                        new WithdrawHistoryFragment.WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    }
                },
                currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH)
        );
        datepickerdialog.setThemeDark(false);
        datepickerdialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Later days are disabled, so the end date can't fall after today.
        datepickerdialog.setMaxDate(currentCalendar);
        datepickerdialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Same flow as pickDateTo, except the chosen day is the start of the range, stored in zone and
     * shown in the from label.
     */
    private void pickDateFrom() {
        // Setup current calendar
        Calendar currentCalendar = Calendar.getInstance();
        DatePickerDialog datepickerdialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DATE, dayOfMonth);

                        long milis = calendar.getTimeInMillis();
                        // Set date
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateString = dateFormat.format(calendar.getTime());

                        session.setZone(dateString);
                        dateFromView.setText(DateFormatter.formatDate(milis));
                        items.clear();
                        new WithdrawHistoryFragment.WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    }
                },
                currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH)
        );
        datepickerdialog.setThemeDark(false);
        datepickerdialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        datepickerdialog.setMaxDate(currentCalendar);
        datepickerdialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }
    public WithdrawHistoryFragment() {
    }

    public static WithdrawHistoryFragment newInstance() {
        WithdrawHistoryFragment fragment = new WithdrawHistoryFragment();

        return fragment;
    }
    /**
     * Resets the session activity marker to an empty string each time this screen comes back to
     * the front.
     */
    @Override
    public void onResume() {
        SessionPrefs.setSessionActivity(context,"");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_history_withdraw, null);

        // Any exception while wiring views is only printed; the root view is still returned.
        try {
            context = getActivity();
            session = SessionState.getInstance(context);

            list = rootView.findViewById(R.id.list);

            progressBar = rootView.findViewById(R.id.rotateloading);

            emptyLayout = rootView.findViewById(R.id.android_empty);

            swipeRefresh = rootView.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(this);

            phoneInput = rootView.findViewById(R.id.txt_no_hp);

            searchButton = rootView.findViewById(R.id.btn_cari);

            dateToView = rootView.findViewById(R.id.txt_date_to);

            dateToLayout = rootView.findViewById(R.id.layout_date_to);

            dateFromLayout = rootView.findViewById(R.id.layout_date_from);


            dateToView = rootView.findViewById(R.id.txt_date_to);

            dateFromView = rootView.findViewById(R.id.txt_date_from);

                searchButton.setOnClickListener(this);
                dateFromLayout.setOnClickListener(this);
                dateToLayout.setOnClickListener(this);

            // Set tanggal dari ke tanggal 1 bulan ini //
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM 01 yyyy");
            String dateString = dateFormat.format(cal.getTime());
            dateFromView.setText(dateString);

            // Set tanggal sampai dengan tanggal sekarang //
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat todayLabelFormat = new SimpleDateFormat("MMM dd yyyy");
            String todayLabel = todayLabelFormat.format(cal1.getTime());
            dateToView.setText(todayLabel);

            // Set tanggal dari ke tanggal 1 bulan ini //
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat firstOfMonthParamFormat = new SimpleDateFormat("yyyy-MM-01");
            String firstOfMonthParam = firstOfMonthParamFormat.format(cal2.getTime());
            // The start date goes into zone here, matching dariTanggal in the task, whereas
            // OrderFragment keeps its start date in region.
            session.setZone(firstOfMonthParam);

            // Set tanggal sampai dengan tanggal sekarang //
            Calendar cal3 = Calendar.getInstance();
            SimpleDateFormat todayParamFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayParam = todayParamFormat.format(cal3.getTime());
            // The end date goes into region, which the task sends as sampaiTanggal.
            session.setRegion(todayParam);
            // the number field starts empty, and so does the number the requests send
            session.setKey("");

                // Built with 1200L; each debounced change stores the text as key, and both
                // branches start the same task, so emptying the field also reloads, with an empty
                // key.
                phoneInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
                    @Override
                    public void onDebouncedTextChanged(Editable editable) {
                        session.setKey(editable.toString());

                        if (editable.length() > 0) {
                            new WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                        } else {
                            new WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                        }
                    }
                });

                // The first load uses the default range and the empty key set above.
                new WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }


        return rootView;
    }

    /**
     * The swipe spinner is stopped right after the task starts; the task's own progress bar marks
     * the load.
     */
    @Override
    public void onRefresh() {
        try {
            items.clear();
            new WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the host activity, where OrderFragment instead starts MainActivity.
     */
    @Override
    protected void closeScreen() {
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cari:
                try {
                    // Reads the field at once, skipping the debounce wait of the text watcher.
                    session.setKey(phoneInput.getText().toString());
                    items.clear();
                    new WithdrawHistoryTask(context, filter, list, progressBar, emptyLayout, swipeRefresh, items).execute();
                    // The list is cleared and reloaded with the phone field's number and the dates
                    // already in the session.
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


    /**
     * Runs one history load: onPreExecute empties the shared list and detaches the adapter, and
     * doInBackground posts and parses into loaded. onPostExecute then copies loaded into the
     * shared list and binds a new adapter, or shows the empty view.
     */
    public class WithdrawHistoryTask extends AsyncTask<Void, Void, Void> {
        private String tag = "CekHistorywithdraw";
        private SessionState session;
        /**
         * Holds the raw body after the post and is set to the literal "ok" only after every row
         * parsed; onPostExecute tests for that literal.
         */
        private String response = "";
        List<BonusHistoryItem> results = new ArrayList();
        /**
         * Filled only on the background thread; the shared results list is changed only on the UI
         * thread, in onPreExecute and onPostExecute.
         */
        private List<BonusHistoryItem> loaded = new ArrayList<>();
        private BonusHistoryAdapter adapter;
        /**
         * Starts as RIGHT_LEFT but is set to FADE_IN just before the only adapter construction, so
         * every adapter built here gets FADE_IN.
         */
        private int animationType = ViewAnimator.RIGHT_LEFT;
        private Context context;
        private RecyclerView recyclerView;
        private DottedProgressBar progressBar;
        private LinearLayout emptyLayout;
        private SwipeRefreshLayout swipeRefresh;

        public WithdrawHistoryTask(Context context, String filter, RecyclerView recyclerView,
                               DottedProgressBar progressBar, LinearLayout emptyLayout,
                               SwipeRefreshLayout swipeRefresh, List<BonusHistoryItem> results) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.emptyLayout = emptyLayout;
            this.swipeRefresh = swipeRefresh;
            this.results = results;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The context given to the constructor is replaced here, and again in onPostExecute,
            // by the fragment's getActivity() result.
            Context activity = WithdrawHistoryFragment.this.getActivity();
            // When the fragment is detached, getActivity() returns null and the constructor's
            // context is kept for the lookups below.
            if (activity != null) {
                this.context = activity;
            }
            // The filters are read from the session when the task runs, so a task started right
            // after a date pick sends the new date.
            session = SessionState.getInstance(context);


            // Uses the same login fields and filter keys as OrderFragment's task, but a different
            // endpoint and type value.
            String url = context.getString(R.string.base_url) + "history_data_bonus.php";

            HashMap<String, String> payload = new HashMap<>();
            payload.put("username", SessionPrefs.getLoginUsername(context));
            payload.put("idagen", SessionPrefs.getIdAgen(context));
            payload.put("password", SessionPrefs.getLoginPassword(context));
            payload.put("merchant", SessionPrefs.getMerchant(context));
            payload.put("nomorTujuan", session.getKey());
            // zone carries the start date and region the end date, as set by the pickers and
            // onCreateView.
            payload.put("dariTanggal", session.getZone());
            payload.put("sampaiTanggal", session.getRegion());
            payload.put("type", "historywithdraw");
            // Password is masked before logging
            HashMap<String, String> loggedPayload = new HashMap<>(payload);
            // The copy keeps the password key with a masked value; the request itself uses the
            // unmasked payload.
            loggedPayload.put("password", "***");
            Log.d(tag, loggedPayload + "");

            try {
                HttpClient httpClient = new HttpClient();
                // Only JSONException is caught; a body that isn't a JSON array leaves response
                // holding the raw text, which onPostExecute treats as a failure.
                response = httpClient.post(url, payload);
                Log.d("response2", response);
                JSONArray array = new JSONArray(response);
                loaded.clear();
                // An empty array still ends in "ok", so an empty list is bound and the empty view
                // stays hidden.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    BonusHistoryItem item = new BonusHistoryItem(
                            object.getString("txt_no_order"),
                            object.getString("id_jenis_produk"),
                            object.getString("txt_date"),
                            object.getString("txt_time"),
                            object.getString("txt_product"),
                            object.getString("txt_pembayaran"),
                            object.getString("txt_no_pelanggan"),
                            object.getString("txt_price"),
                            object.getString("txt_status"),
                            object.getString("txt_struk"));
                    loaded.add(item);
                }
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            results.clear();
            // Detaching the adapter removes the old rows from the screen while results is empty,
            // instead of notifying a bound adapter as OrderFragment does.
            recyclerView.setAdapter(null);
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgress();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The == check compares references; it holds after the "ok" assignment in
            // doInBackground because equal string literals are interned to one object.
            if (response == "ok") {
                // The adapter and layout manager get the current activity, looked up again here on
                // the UI thread.
                this.context = WithdrawHistoryFragment.this.getActivity();
                session = SessionState.getInstance(context);
                animationType = ViewAnimator.FADE_IN;
                results.clear();
                results.addAll(loaded);
                // A new adapter wraps the shared list now filled from loaded.
                adapter = new BonusHistoryAdapter(context, session, results, animationType);

                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Any items still in the list are dropped before the empty view is shown.
                results.clear();
                // the rows of an earlier load go with the list they showed
                recyclerView.setAdapter(null);
                progressBar.setVisibility(View.GONE);
                progressBar.stopProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
