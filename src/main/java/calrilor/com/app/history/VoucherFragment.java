/*
 * Fetches voucher rows from the server's data_list_voucher.php and shows them in a list, reloading
 * from onCreateView, onStart, onResume, pull-to-refresh, the search button and the debounced
 * destination-number field. Each load is a LoadVouchersTask sharing the fragment's items list and
 * views. onPreExecute clears the list and starts the progress bar, doInBackground sends the stored
 * login fields and the destination number from SessionState and parses the JSON array into a
 * private list, and onPostExecute copies it into items and installs a new ReferralAdapter or shows
 * the empty view. Both paths that change the number store it in SessionState before starting a
 * task, because the task reads it from there.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.ReferralAdapter;
import calrilor.com.app.adapter.DownlineItem;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class VoucherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Every LoadVouchersTask is handed this object, and item taps read it. Tasks clear and refill
     * it in place, so it must remain the same list.
     */
    private List<DownlineItem> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private RecyclerView rv;
    private LinearLayout android_empty;
    private TextView aktify, nonaktify;
    private EditText txtnohp;
    private FancyButton cariButton;
    private DottedProgressBar pDialog;
    private SessionState session;

    public static VoucherFragment newInstance() {
        VoucherFragment fragment = new VoucherFragment();
        return fragment;
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * onStart and onResume each clear items and start a load, in addition to the load onCreateView starts.
     */
    @Override public void onStart() {
        super.onStart();
        // onResume follows onStart, so a fresh start queues two more loads behind the one from
        // onCreateView. execute() runs them one after another, and the last to finish decides what
        // the list shows.
        items.clear();
        new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
        // execute() does not wait for the request, so clearing the swipe spinner here only covers
        // a refresh gesture still showing.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        items.clear();
        new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listvoucher, null);
        try{
            context = getActivity();

            session = SessionState.getInstance(context);

            rv = v.findViewById(R.id.list);
            pDialog = v.findViewById(R.id.rotateloading);
            android_empty = v.findViewById(R.id.android_empty);

            aktify = v.findViewById(R.id.aktify);
            nonaktify = v.findViewById(R.id.nonaktify);

            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(this);
            setHasOptionsMenu(true);

            txtnohp = v.findViewById(R.id.txt_no_hp);
            cariButton = v.findViewById(R.id.btn_cari);
            cariButton.setOnClickListener(this);

            // A tap reads the row from items by position, relying on items matching the adapter's
            // order. The row's selection key and value go to SessionState, with "DataListVoucher"
            // recorded as the session activity.
            rv.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rv ,new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DownlineItem data = items.get(position);
                    SessionPrefs.setSessionActivity(context,"DataListVoucher");
                    session.skip(data.getSelectionKey());
                    session.discard(data.getSelectionValue());
                }
                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Initial load. Any later loads queue behind it on AsyncTask's serial executor.
            new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
            txtnohp.addTextChangedListener(new DebouncedTextWatcher(1200) {
                @Override
                public void onDebouncedTextChanged(Editable s) {
                    // Stored before loading because doInBackground takes nomorTujuan from
                    // SessionState, not from the text field.
                    session.setDestinationNumber(s.toString());
                    if(s.length()>0){
                        new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
                    }else{
                        new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
                    }
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onRefresh() {
        try{
            items.clear();
            new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
            // The request is still running when this line executes. pDialog, not the swipe
            // spinner, shows progress from here.
            swipeRefreshLayout.setRefreshing(false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void closeScreen() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("issplash", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cari :
                try{
                    // Takes the field's current text immediately, bypassing the debounce, then
                    // clears and reloads.
                    session.setDestinationNumber(txtnohp.getText().toString());
                    items.clear();
                    new LoadVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
                    swipeRefreshLayout.setRefreshing(false);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Inner, not static, because it calls the enclosing fragment's getActivity(). dataList is the fragment's
     * items list, not a copy.
     */
    public class LoadVouchersTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView rv;
        private DottedProgressBar pDialog;
        private LinearLayout android_empty;
        private SwipeRefreshLayout swipeRefreshLayout;
        private TextView aktify, nonaktify;
        private ReferralAdapter adapter;
        private String logTag = "dataVoucher";
        /**
         * Raw server body until the array parses fully, then the literal "ok". onPostExecute reads
         * it because the task's result is always null.
         */
        private String response = "";
        List<DownlineItem> dataList = new ArrayList<DownlineItem>();
        /**
         * Built off the main thread so the shared dataList is only touched in onPreExecute and
         * onPostExecute.
         */
        private List<DownlineItem> parsedList = new ArrayList<DownlineItem>();
        /**
         * Each parsed row overwrites these, so the counts shown come from the last row. An empty
         * array leaves them null.
         */
        private String aktifCount, nonaktifCount;
        /**
         * Starts at 4 and is changed to 2 only when parsing succeeds, right before it is passed to
         * ReferralAdapter.
         */
        private int statusServer = 4;
        private SessionState session;

        public LoadVouchersTask(Context context, RecyclerView rv, DottedProgressBar pDialog, LinearLayout android_empty, SwipeRefreshLayout swipeRefreshLayout, List<DownlineItem> items, TextView aktify, TextView nonaktify){
            this.context = context;
            this.rv = rv;
            this.pDialog = pDialog;
            this.android_empty = android_empty;
            this.swipeRefreshLayout = swipeRefreshLayout;
            this.dataList = items;
            this.aktify = aktify;
            this.nonaktify = nonaktify;
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            session = SessionState.getInstance(context);
            String url = context.getString(R.string.base_url) + "data_list_voucher.php";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            // Read at background time, so a queued task sends the number stored most recently, not
            // the one current at execute().
            params.put("nomorTujuan", session.getDestinationNumber());
            // Only this password-free copy is logged. params, with the password, is sent.
            HashMap<String, String> logParams = new HashMap<String, String>(params);
            logParams.remove("password");
            Log.d(logTag,"" + logParams);

            try {
                HttpClient client = new HttpClient();
                response = client.sendRequest(url,params);
                Log.d("response2", response);

                // A JSONException from a body that is not an array, or from a row lacking any of
                // the nine keys, skips the "ok" assignment. onPostExecute then shows the empty
                // view and discards whatever parsedList holds.
                JSONArray jsonArray = new JSONArray(response);
                parsedList.clear();
                // With "[]" the loop never runs and response still becomes "ok". The result is an
                // empty list, a hidden empty view and null counts.
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DownlineItem item = new DownlineItem(
                            jsonObject.getString("nama"),
                            jsonObject.getString("username"),
                            jsonObject.getString("merchant"),
                            jsonObject.getString("session"),
                            jsonObject.getString("pesanterakhir"),
                            jsonObject.getString("waktu"),
                            jsonObject.getString("jpesanpending")
                    );
                    aktifCount = jsonObject.getString("aktif");
                    nonaktifCount = jsonObject.getString("nonaktif");
                    parsedList.add(item);
                }
                // marks a fully parsed list for onPostExecute
                response = "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Always true: doInBackground returns null.
            if (result == null) {
                // Matches the literal assigned in doInBackground because Java interns identical
                // string literals into one object.
                if(response == "ok"){
                    // Uses the context given to the constructor, which is the fragment's activity
                    // captured in onCreateView.
                    session = SessionState.getInstance(context);
                    // Refilled in place on the main thread before a new adapter and layout manager
                    // are set.
                    dataList.clear();
                    dataList.addAll(parsedList);
                    aktify.setText(aktifCount);
                    nonaktify.setText(nonaktifCount);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    statusServer = 2;

                    adapter = new ReferralAdapter(context, session, dataList, statusServer);
                    rv.setAdapter(adapter);
                    rv.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    rv.setLayoutManager(llm);

                    pDialog.setVisibility(View.GONE);
                    pDialog.stopProgress();
                    android_empty.setVisibility(View.GONE);
                }else{
                    // Failure path: the rows are dropped, the list hidden and the empty view
                    // shown.
                    dataList.clear();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    pDialog.setVisibility(View.GONE);
                    pDialog.stopProgress();
                    android_empty.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread during execute(). The shared list is emptied and any current
            // adapter notified, so old rows vanish while pDialog shows progress.
            dataList.clear();
            if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
            android_empty.setVisibility(View.GONE);
            pDialog.setVisibility(View.VISIBLE);
            pDialog.startProgress();
        }
    }
}
