/*
 * Shows a searchable, pull-to-refresh list of deposit entries fetched from the server, plus two
 * count labels filled from the same response. Every load builds a new DepositLoadTask over the
 * fragment's views and its itemList. Loads start from onCreateView, onStart, onResume, a swipe,
 * the search button or a debounced edit of the phone field. The task empties the list on the UI
 * thread and, in the background, posts the stored login values and SessionState's destination
 * number. It then parses the returned JSON array into a private buffer and, back on the UI thread,
 * copies that buffer into itemList and binds a new DownlineAdapter.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.DebouncedTextWatcher;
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
public class DepositListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private Context context;
    /**
     * Passed by reference to every DepositLoadTask, which clears and refills it and hands it to
     * the adapter, so the row click handler's positions line up with the rows on screen.
     */
    private List<DownlineItem> itemList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private DottedProgressBar rotateLoading;
    private EditText edtPhone;
    private FancyButton btnSearch;
    /**
     * Both count labels are set from the aktif and nonaktif keys of the last object in each
     * successful response.
     */
    private TextView aktif;
    private TextView nonaktif;

    /**
     * Obtained in onCreateView; it carries the destination number from the phone field and the
     * search button to the load task.
     */
    private SessionState sessionState;

    public DepositListFragment() {
        // Required empty public constructor
    }

    public static DepositListFragment newInstance() {
        return new DepositListFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView, onStart and onResume each start a load, so the first display runs three
        // tasks; each success clears and refills the same list, so the last one to finish decides
        // the rows shown.
        itemList.clear();
        new DepositListFragment.DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                itemList, aktif, nonaktif).execute();
        // The task shows its own DottedProgressBar, so the swipe spinner is switched off at once
        // instead of waiting for the load to end.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        itemList.clear();
        // Coming back from the background calls onStart and then this method, so it starts two
        // loads; returning from a pause alone starts one.
        new DepositListFragment.DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                itemList, aktif, nonaktif).execute();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of fragment_listdeposit are
        // not applied against a container.
        View rootView = inflater.inflate(R.layout.fragment_listdeposit, null);
        // Any exception in the wiring below is printed and the partly wired view is still
        // returned, with fields after the failing step left null.
        try {
            // Activity context handed to every task, which reads resources and SessionPrefs
            // through it.
            context = getActivity();
            sessionState = SessionState.getInstance(context);


            recyclerView = rootView.findViewById(R.id.list);
            rotateLoading = rootView.findViewById(R.id.rotateloading);
            emptyLayout  = rootView.findViewById(R.id.android_empty);
            aktif = rootView.findViewById(R.id.aktify);
            nonaktif = rootView.findViewById(R.id.nonaktify);

            swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
            // Swipe gestures come back to onRefresh in this fragment.
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setEnabled(true);


            edtPhone = rootView.findViewById(R.id.txt_no_hp);
            btnSearch = rootView.findViewById(R.id.btn_cari);
            btnSearch.setOnClickListener(this);

            // Clicks look up the position in itemList, the same list the current adapter draws,
            // before passing the row's values on.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DownlineItem member = itemList.get(position);
                    // The session activity marker is written before the row's username and session
                    // go to SessionState.
                    SessionPrefs.setSessionActivity(context,"DataListDeposit");

                    sessionState.skip(member.getUsername());
                    sessionState.discard(member.getSession());

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            // First load for this view; onStart and onResume start further loads right after it.
            new DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                    itemList, aktif, nonaktif).execute();

            // Edits reach onDebouncedTextChanged through DebouncedTextWatcher, built with 1200;
            // each call stores the text as the destination number before loading.
            edtPhone.addTextChangedListener(new DebouncedTextWatcher(1200) {
                @Override
                public void onDebouncedTextChanged(Editable s) {
                    sessionState.setDestinationNumber(s.toString());
                    // Both branches start the same load, so emptying the field reloads with an
                    // empty nomorTujuan instead of keeping the earlier results.
                    if(s.length()>0) {
                        new DepositListFragment.DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                                itemList, aktif, nonaktif).execute();
                    }else{
                        new DepositListFragment.DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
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
            // repeats the destination number from the last search or edit.
            itemList.clear();
            new DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                    itemList, aktif, nonaktif).execute();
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
     * Loads the deposit list and binds it to the RecyclerView. The list given to the constructor
     * replaces the field's own list and is cleared before the load and refilled when it ends.
     */
    public class DepositLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Points at the caller's list once the constructor runs, so the fragment, this task and
         * the adapter all share one list.
         */
        List<DownlineItem> itemadapter = new ArrayList<>();
        private RecyclerView recyclerView;
        private DottedProgressBar rotateLoading;
        private Context context;
        private LinearLayout emptyView;
        private DownlineAdapter adapter;
        /**
         * Holds the raw body after the post and is overwritten with ok only once the whole array
         * has parsed; onPostExecute picks its branch from this value.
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
         * Starts at 4 and is set to 2 just before it goes to DownlineAdapter, so each adapter this
         * task builds receives 2.
         */
        private int statusList = 4;
        /**
         * Filled only in the background; the shared list is touched only in onPreExecute and
         * onPostExecute, which run on the UI thread.
         */
        private List<DownlineItem> loaded = new ArrayList<>();

        public DepositLoadTask(Context context, RecyclerView recyclerView, DottedProgressBar rotateLoading,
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
            // from binding positions that no longer exist while the new load runs.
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


            // The transfer deposit list posts to this same endpoint, and act is the only parameter
            // that tells the two apart.
            String fullurl = context.getString(R.string.base_url) + "data_list_deposit.php";
            HashMap<String, String> param = new HashMap<>();
            param.put("username",SessionPrefs.getLoginUsername(context));
            param.put("idagen",SessionPrefs.getIdAgen(context));
            param.put("password",SessionPrefs.getLoginPassword(context));
            param.put("merchant",SessionPrefs.getMerchant(context));
            param.put("nomorTujuan", sessionState.getDestinationNumber());

            param.put("act","deposit");

            // keep the password out of the log
            HashMap<String, String> logParam = new HashMap<>(param);
            logParam.put("password", "***");
            Log.d(tag, logParam+"");

            try {
                HttpClient client = new HttpClient();

                // If the body is not a JSON array, for example a JSON object, the parse below
                // throws, response keeps this raw body, and onPostExecute takes the failure
                // branch.
                response = client.post(fullurl, param);
                Log.d("response2", response);

                JSONArray menuarray = new JSONArray(response);

                loaded.clear();

                // A missing key in any object also throws; the failure branch then clears the
                // shown list.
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

                    // Overwritten for every object, so only the last one counts: with three
                    // objects, the third object's aktif and nonaktif reach the labels.
                    aktif = obj.getString("aktif");
                    nonaktif = obj.getString("nonaktif");

                    loaded.add(member);

                }
                // Reached only after every object has parsed. An empty array also gets here, and
                // the empty view then shows.
                this.response = "ok";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // doInBackground returns null on every path, so this check always passes and only
            // response chooses the branch.
            if (result == null) {
                // The == test matches because the success path assigns this very string literal,
                // which Java interns; a string built at run time would not match and would fall to
                // the failure branch.
                if (this.response=="ok") {

                    // The task's context is replaced with the fragment's current activity before
                    // the adapter and layout manager are built from it.
                    sessionState = SessionState.getInstance(context = getActivity());
                    tvaktif.setText(aktif);
                    tvnonaktif.setText(nonaktif);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    statusList = 2;
                    //sets data to RecyclerView
                    itemadapter.clear();
                    // The buffer is copied into the shared list here on the UI thread; a response
                    // of three objects leaves three rows.
                    itemadapter.addAll(loaded);
                    // A new adapter and layout manager are set on every successful load rather
                    // than the existing adapter being updated.
                    adapter = new DownlineAdapter(context, sessionState, itemadapter, statusList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(mLayoutManager);
                    this.rotateLoading.setVisibility(View.GONE);
                    rotateLoading.stopProgress();
                    // With three rows the empty view stays hidden; an empty array leaves zero rows
                    // and shows it.
                    emptyView.setVisibility(itemadapter.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    itemadapter.clear();
                    // Failure hides the whole swipe layout and shows the empty view; the layout
                    // comes back only with a later successful load from search, an edit or onStart
                    // or onResume.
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

    // Only the search button id is handled; any other view falls through and does nothing.
    switch (v.getId()) {

        case R.id.btn_cari:
            try {
            // The search stores the field's current text first, as the task reads it back from
            // SessionState as nomorTujuan.
            sessionState.setDestinationNumber(edtPhone.getText().toString());
            itemList.clear();
            new DepositLoadTask(context, recyclerView, rotateLoading, emptyLayout, swipeRefreshLayout,
                    itemList, aktif, nonaktif).execute();
            swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

    }

}
}
