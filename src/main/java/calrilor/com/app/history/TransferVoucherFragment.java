/*
 * Fetches transfer-voucher rows from the server's data_list_deposit.php with act=transfervoucher
 * and shows them in a list, reloading from onCreateView, pull-to-refresh, the search button and
 * the debounced destination-number field. Each load is a LoadTransferVouchersTask that shares the
 * fragment's items list and views. Its onPreExecute clears the list and starts the progress bar,
 * doInBackground sends the stored login fields plus the destination number held in SessionState
 * and parses the JSON array into a private list, and onPostExecute copies that list into items and
 * installs a new DownlineAdapter or shows the empty view. The task reads the destination number
 * from SessionState, not from the field, so it must be stored there before a task starts. The
 * floating button opens OrderDeposit.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import calrilor.com.app.OrderDeposit;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.DownlineItem;
import calrilor.com.app.adapter.DownlineAdapter;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class TransferVoucherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Every LoadTransferVouchersTask is handed this object, and item taps read it. Tasks clear and
     * refill it in place, so it must stay the same list for the fragment's lifetime.
     */
    private List<DownlineItem> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private RecyclerView rv;
    private LinearLayout android_empty;
    private TextView aktify, nonaktify;
    private EditText txtnohp;
    private FancyButton cariButton;
    private FloatingActionButton orderButton;
    private DottedProgressBar pDialog;
    private SessionState session;

    public static TransferVoucherFragment newInstance() {
        TransferVoucherFragment fragment = new TransferVoucherFragment();
        return fragment;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listtransfervoucher, null);
        try{
            context = getActivity();

            session = SessionState.getInstance(context);

            rv = v.findViewById(R.id.list);
            pDialog = v.findViewById(R.id.rotateloading);
            android_empty = v.findViewById(R.id.android_empty);

            aktify = v.findViewById(R.id.aktify);
            nonaktify = v.findViewById(R.id.nonaktify);
            orderButton = v.findViewById(R.id.orderDeposit);
            orderButton.setOnClickListener(this);

            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(this);
            setHasOptionsMenu(true);

            txtnohp = v.findViewById(R.id.txt_no_hp);
            cariButton = v.findViewById(R.id.btn_cari);
            cariButton.setOnClickListener(this);

            // A tap looks up the row in items by position, which relies on items holding the rows
            // in the order the adapter shows them. The row's selection key and value go to
            // SessionState, and "DataListDeposit" is recorded as the session activity.
            rv.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rv ,new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DownlineItem data = items.get(position);
                    SessionPrefs.setSessionActivity(context,"DataListDeposit");
                    session.skip(data.getSelectionKey());
                    session.discard(data.getSelectionValue());
                }
                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Initial load. execute() runs tasks one at a time on AsyncTask's serial executor, so
            // later loads queue behind this one, though each onPreExecute runs as soon as
            // execute() is called.
            new LoadTransferVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();

            txtnohp.addTextChangedListener(new DebouncedTextWatcher(1200) {
                @Override
                public void onDebouncedTextChanged(Editable s) {
                    // Stored first because doInBackground sends session.getDestinationNumber() as
                    // nomorTujuan, not the field's text.
                    session.setDestinationNumber(s.toString());
                    if(s.length()>0){
                        new LoadTransferVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
                    }else{
                        new LoadTransferVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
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
            new LoadTransferVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
            // execute() returns without waiting for the request, so the swipe spinner is dismissed
            // at once and pDialog shows progress instead.
            swipeRefreshLayout.setRefreshing(false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * BaseFragment's closeScreen hook, implemented here by starting MainActivity with the issplash
     * extra and no transition animation.
     */
    @Override
    protected void closeScreen() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instead of stacking
        // another instance.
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
                    // The search button stores the field's current text at once, without waiting
                    // for the debounce, then clears the list and reloads.
                    session.setDestinationNumber(txtnohp.getText().toString());
                    items.clear();
                    new LoadTransferVouchersTask(context, rv, pDialog, android_empty, swipeRefreshLayout, items, aktify, nonaktify).execute();
                    swipeRefreshLayout.setRefreshing(false);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.orderDeposit:
                // FLAG_ACTIVITY_CLEAR_TOP without FLAG_ACTIVITY_SINGLE_TOP: if an OrderDeposit is
                // already in the task, it and everything above it finish, and a fresh instance
                // receives the transfervoucher extra.
                Intent intent = new Intent(context, OrderDeposit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("transfervoucher", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Inner, not static, because it calls the enclosing fragment's getActivity(). dataList is the fragment's
     * items list itself, so clearing or filling it here changes what the fragment sees.
     */
    public class LoadTransferVouchersTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView rv;
        private DottedProgressBar pDialog;
        private LinearLayout android_empty;
        private SwipeRefreshLayout swipeRefreshLayout;
        private TextView aktify, nonaktify;
        private DownlineAdapter adapter;
        private String logTag = "dataTransferVoucher";
        /**
         * Holds the raw server body until parsing succeeds, then becomes the literal "ok".
         * onPostExecute branches on this value because doInBackground always returns null.
         */
        private String response = "";
        List<DownlineItem> dataList = new ArrayList<DownlineItem>();
        /**
         * Filled on the background thread, so the shared dataList is changed only in onPreExecute
         * and onPostExecute, which AsyncTask runs on the main thread.
         */
        private List<DownlineItem> parsedList = new ArrayList<DownlineItem>();
        /**
         * Overwritten by each parsed row, so the last row's aktif and nonaktif values are the ones
         * shown. They stay null when the array is empty.
         */
        private String aktifCount, nonaktifCount;
        /**
         * Starts at 4 and is set to 2 only on the success path, just before it is passed to
         * DownlineAdapter.
         */
        private int statusServer = 4;
        private SessionState session;

        public LoadTransferVouchersTask(Context context, RecyclerView rv, DottedProgressBar pDialog, LinearLayout android_empty, SwipeRefreshLayout swipeRefreshLayout, List<DownlineItem> items, TextView aktify, TextView nonaktify){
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
            String url = context.getString(R.string.base_url) + "data_list_deposit.php";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            // Read when doInBackground runs, not when execute() was called, so a task queued
            // behind others sends whatever number was stored most recently.
            params.put("nomorTujuan", session.getDestinationNumber());
            params.put("act", "transfervoucher");
            // The copy without the password is what gets logged. The full map, password included,
            // is what gets sent.
            HashMap<String, String> logParams = new HashMap<String, String>(params);
            logParams.remove("password");
            Log.d(logTag,"" + logParams);

            try {
                HttpClient client = new HttpClient();
                response = client.sendRequest(url,params);
                Log.d("response2", response);

                // Any JSONException skips the "ok" assignment, so onPostExecute takes the
                // empty-view branch and a partly filled parsedList is never shown. This covers a
                // body that is not an array and a row missing any of the nine keys read below.
                JSONArray jsonArray = new JSONArray(response);
                parsedList.clear();
                // For a body of "[]" the loop runs zero times and response still becomes "ok".
                // onPostExecute then shows an empty list with the empty view hidden and null
                // counts.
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
            // Always true, since doInBackground returns null; the outcome travels in response
            // instead.
            if (result == null) {
                // The reference comparison matches the assignment in doInBackground because Java
                // interns identical string literals into one object.
                if(response == "ok"){
                    // context is reassigned to the enclosing fragment's getActivity() at
                    // completion time. The session, adapter and layout manager below all use that
                    // value.
                    session = SessionState.getInstance(context = getActivity());
                    aktify.setText(aktifCount);
                    nonaktify.setText(nonaktifCount);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    statusServer = 2;

                    // The shared list is refilled in place on the main thread. Every successful
                    // load then sets a new adapter and a new layout manager.
                    dataList.clear();
                    dataList.addAll(parsedList);
                    adapter = new DownlineAdapter(context, session, dataList, statusServer);
                    rv.setAdapter(adapter);
                    rv.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    rv.setLayoutManager(llm);

                    pDialog.setVisibility(View.GONE);
                    pDialog.stopProgress();
                    android_empty.setVisibility(View.GONE);
                }else{
                    // Failure leaves items empty and hides the whole SwipeRefreshLayout. Only the
                    // success branch makes it visible again.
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
            // Runs on the main thread inside execute(), before the request. Emptying the shared
            // list and notifying any current adapter removes the old rows while pDialog spins.
            dataList.clear();
            if (rv.getAdapter() != null) {
                rv.getAdapter().notifyDataSetChanged();
            }
            android_empty.setVisibility(View.GONE);
            pDialog.setVisibility(View.VISIBLE);
            pDialog.startProgress();
        }
    }
}
