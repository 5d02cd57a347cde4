/*
 * Shows the transfer deposit list with a search field, pull-to-refresh, two count labels and a
 * button that opens OrderDeposit. Loads start from onCreateView, a swipe, the search button or a
 * debounced edit of the phone field; onStart is not overridden and onResume only calls its base
 * class. Each load builds a TransferDepositLoadTask over the fragment's views and itemList. The
 * task empties the list, posts the stored login values and SessionState's destination number with
 * act transferdeposit in the background, parses the JSON array into a buffer, and copies that
 * buffer into itemList on the UI thread. Row clicks read that same list by position.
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
import calrilor.com.app.OrderDeposit;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.adapter.DownlineItem;
import calrilor.com.app.adapter.DownlineAdapter;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

/**
 * A simple {@link Fragment} subclass.
 */
public class TransferDepositFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener  {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private Context context;
    /**
     * Passed by reference to every TransferDepositLoadTask and read by position in the row click
     * handler, so its order must match the adapter's rows.
     */
    private List<DownlineItem> itemList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private DottedProgressBar rotateLoading;
    /**
     * Opens OrderDeposit through this fragment's onClick.
     */
    private FloatingActionButton depositOrder;
    private EditText edtPhone;
    private FancyButton btnSearch;
    /**
     * Both count labels are set from the aktif and nonaktif keys of the last object in each
     * successful response.
     */
    private TextView aktif;
    private TextView nonaktif;

    private SessionState sessionState;

    public TransferDepositFragment() {
        // Required empty public constructor
    }


    public static TransferDepositFragment newInstance() {
        return new TransferDepositFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Starts no load, so returning to this screen keeps its earlier rows until a refresh, a
        // search or an edit of the phone field.
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of
        // fragment_listtransferdeposit are not applied against a container.
        View rootView = inflater.inflate(R.layout.fragment_listtransferdeposit, null);
        // Any exception in the wiring below is printed and the partly wired view is still
        // returned, with fields after the failing step left null.
        try {
            context = getActivity();
            sessionState = SessionState.getInstance(context);


            recyclerView = rootView.findViewById(R.id.list);
            rotateLoading = rootView.findViewById(R.id.rotateloading);
            emptyLayout  = rootView.findViewById(R.id.android_empty);
            aktif = rootView.findViewById(R.id.aktify);
            nonaktif = rootView.findViewById(R.id.nonaktify);
            //open order deposit
            depositOrder = rootView.findViewById(R.id.orderDeposit);
            // Handled in onClick together with the search button.
            depositOrder.setOnClickListener(this);


            swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setEnabled(true);


            edtPhone = rootView.findViewById(R.id.txt_no_hp);
            btnSearch = rootView.findViewById(R.id.btn_cari);
            btnSearch.setOnClickListener(this);

            // Clicks look up the position in itemList, the same list the current adapter draws.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DownlineItem member = itemList.get(position);
                    // The marker written here is DataListDeposit, the same one the deposit list
                    // writes, so this value alone does not tell the two lists apart.
                    SessionPrefs.setSessionActivity(context,"DataListDeposit");

                    sessionState.skip(member.getUsername());
                    sessionState.discard(member.getSession());

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            // The only load started without user action, and it runs once for each created view.
            new TransferDepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                    itemList, aktif, nonaktif).execute();

            edtPhone.addTextChangedListener(new DebouncedTextWatcher(1200) {
                @Override
                public void onDebouncedTextChanged(Editable s) {
                    sessionState.setDestinationNumber(s.toString());
                    // Both branches start the same load, so emptying the field reloads with an
                    // empty nomorTujuan.
                    if(s.length()>0) {
                        new TransferDepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                                itemList, aktif, nonaktif).execute();
                    }else{
                        new TransferDepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                                itemList, aktif, nonaktif).execute();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return rootView;

    }
    @Override
    public void onRefresh() {
        try {
            // Same steps as the search button but without storing the field's text, so a refresh
            // repeats the last stored destination number.
            itemList.clear();
            new TransferDepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                    itemList, aktif, nonaktif).execute();
            // The task shows its own progress bar, so the swipe spinner is switched off at once.
            swipeRefreshLayout.setRefreshing(false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void closeScreen() {
        // Finishes the host activity as a whole rather than removing only this fragment.
        getActivity().finish();
    }
    /**
     * Loads the transfer deposit list from the same endpoint as the deposit list, differing only
     * in act. The list given to the constructor is kept by reference, cleared before the load and
     * refilled on the UI thread after it.
     */
    public class TransferDepositLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Points at the caller's list once the constructor runs, so the fragment, this task and
         * the adapter all share one list.
         */
        List<DownlineItem> itemadapter = new ArrayList<>();
        /**
         * Filled only in the background; the shared list is changed only in onPreExecute and
         * onPostExecute, on the UI thread.
         */
        private List<DownlineItem> loaded = new ArrayList<>();
        private RecyclerView recyclerView;
        private DottedProgressBar rotateLoading;
        private Context context;
        private LinearLayout emptyView;
        private DownlineAdapter adapter;
        /**
         * Holds the raw body after the post and becomes ok only after the whole array has parsed;
         * onPostExecute branches on it.
         */
        private String response ="";
        private SessionState sessionState;
        private TextView tvaktif;
        private TextView tvnonaktif;
        /**
         * Stay null when the array is empty, so the labels are then set from null.
         */
        private String aktif,nonaktif;
        private String tag = "dataDeposit";
        private SwipeRefreshLayout swipeRefreshLayout;
        /**
         * Starts at 4 and is set to 2 just before it reaches DownlineAdapter, so each adapter
         * built here receives 2.
         */
        private int statusList = 4;

        public TransferDepositLoadTask(Context context, RecyclerView recyclerView, DottedProgressBar rotateLoading,
                               LinearLayout emptyView, SwipeRefreshLayout swipeRefreshLayout,
                               List<DownlineItem> itemList,
                               TextView tvaktif, TextView tvnonaktif) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.rotateLoading = rotateLoading;
            this.emptyView = emptyView;
            this.swipeRefreshLayout = swipeRefreshLayout;
            this.itemadapter = itemList;
            this.tvaktif = tvaktif;
            this.tvnonaktif = tvnonaktif;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptying the shared list and notifying the current adapter stops the RecyclerView
            // from binding positions that no longer exist during the load.
            itemadapter.clear();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            this.rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.startProgress();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Uses the context given to the constructor.
            sessionState = SessionState.getInstance(context);


            // Same endpoint and parameters as the deposit list; only the act value differs.
            String fullurl = context.getString(R.string.base_url) + "data_list_deposit.php";
            HashMap<String, String> param = new HashMap<>();
            param.put("username",SessionPrefs.getLoginUsername(context));
            param.put("idagen",SessionPrefs.getIdAgen(context));
            param.put("password",SessionPrefs.getLoginPassword(context));
            param.put("merchant",SessionPrefs.getMerchant(context));
            param.put("nomorTujuan", sessionState.getDestinationNumber());

            param.put("act","transferdeposit");

            // keep the password out of the log
            HashMap<String, String> logParam = new HashMap<>(param);
            logParam.put("password", "***");
            Log.d(tag, logParam+"");

            try {
                HttpClient client = new HttpClient();

                // A body that is not a JSON array makes the parse below throw, leaves response
                // holding the raw body, and sends onPostExecute to its failure branch.
                response = client.post(fullurl, param);
                Log.d("response2", response);

                JSONArray menuarray = new JSONArray(response);

                loaded.clear();

                // Any object missing one of these keys also throws partway; the failure branch
                // then clears the shown list.
                for (int index = 0; index < menuarray.length(); index++) {

                    // Getting object of given index
                    JSONObject obj = menuarray.getJSONObject(index);

                    DownlineItem member = new DownlineItem(
                            obj.getString("nama"),
                            obj.getString("username"),
                            obj.getString("merchant"),
                            obj.getString("session"),
                            obj.getString("pesanterakhir"),
                            obj.getString("waktu"),
                            obj.getString("jpesanpending")

                    );

                    // Overwritten for every object, so with three objects the labels show the
                    // third object's values.
                    aktif = obj.getString("aktif");
                    nonaktif = obj.getString("nonaktif");

                    loaded.add(member);

                }
                // Reached only after every object has parsed; an empty array also gets here.
                this.response = "ok";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // doInBackground returns null on every path, so only response chooses the branch.
            if (result == null) {
                // The == test matches because the success path assigns this same interned string
                // literal.
                if (this.response=="ok") {

                    // The task's context is replaced with the fragment's current activity before
                    // the adapter and layout manager are built.
                    sessionState = SessionState.getInstance(context = getActivity());
                    tvaktif.setText(aktif);
                    tvnonaktif.setText(nonaktif);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    statusList = 2;
                    //sets data to RecyclerView
                    itemadapter.clear();
                    // Copies the buffer into the shared list on the UI thread; three parsed
                    // objects give three rows.
                    itemadapter.addAll(loaded);
                    adapter = new DownlineAdapter(context, sessionState, itemadapter, statusList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(mLayoutManager);
                    this.rotateLoading.setVisibility(View.GONE);
                    rotateLoading.stopProgress();
                    // The empty view is hidden even when the array was empty, so [] shows no rows
                    // and no empty view, whereas the deposit list shows its empty view in that
                    // case.
                    emptyView.setVisibility(View.GONE);
                } else {
                    itemadapter.clear();
                    // Failure hides the whole swipe layout and shows the empty view until a later
                    // successful load.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    this.rotateLoading.setVisibility(View.GONE);
                    rotateLoading.stopProgress();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }


        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.orderDeposit:
                // Opens OrderDeposit with the orderdeposit extra set to true; SINGLE_TOP reuses an
                // OrderDeposit already at the top of the task instead of stacking another, and
                // NO_ANIMATION skips the transition.
                startActivity(new Intent(context, OrderDeposit.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("orderdeposit",true)
                );

                break;

            case R.id.btn_cari:
                try {
                    // The search stores the field's current text first, as the task reads it back
                    // from SessionState as nomorTujuan.
                    sessionState.setDestinationNumber(edtPhone.getText().toString());
                    itemList.clear();
                    new TransferDepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                            itemList, aktif, nonaktif).execute();
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
