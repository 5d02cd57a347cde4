/*
 * Lists stokis entries from the server so the user can pick one to return to the calling screen.
 * StokisTask takes the current search keyword from the shared SessionState when constructed and
 * posts it with the saved login fields to data_downline.php, with act set to stokis, on a
 * background thread. It turns the JSON array reply into MemberEntry rows and then binds a
 * StokisAdapter or shows the empty view, resetting the stored keyword either way. The activity
 * builds a new task on create, on swipe refresh and after each debounced edit of the search field,
 * always storing the keyword first.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.adapter.MemberEntry;
import calrilor.com.app.adapter.StokisAdapter;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.widget.DividerItemDecoration;

public class DataStokis extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Fetches and binds the list once per instance. Since an AsyncTask cannot be executed twice,
     * each reload creates a new one, and items carries the parsed rows from the worker thread to
     * the adapter.
     */
    public class StokisTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        StokisAdapter adapter;
        private String logTag = "DataUser";
        private SessionState searchStore;
        private LinearLayout progressLayout, emptyLayout;
        List<MemberEntry> items ;
        private RecyclerView recyclerView;
        private String response = "";
        private String keyword;

        public StokisTask(Context context, RecyclerView recyclerView,LinearLayout progressLayout,LinearLayout emptyLayout) {
            items = new ArrayList<>();
            // The keyword is captured at construction, so only a key stored before this point
            // reaches the request.
            keyword = SessionState.getInstance(DataStokis.this).getKey();

            this.context = context;
            this.recyclerView = recyclerView;
            this.progressLayout=progressLayout;
            this.emptyLayout=emptyLayout;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Assigned on the worker thread and only read in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            searchStore= SessionState.getInstance(DataStokis.this);
            HttpClient client = new HttpClient();
            // The enclosing activity overrides the context passed to the constructor and supplies
            // the URL, preferences and resources below.
            context=DataStokis.this;
            String url = context.getString(R.string.base_url)+"data_downline.php";
            HashMap<String, String> data = new HashMap<>();
            data.put("username", SessionPrefs.getLoginUsername(context));
            data.put("idagen", SessionPrefs.getIdAgen(context));
            data.put("password", SessionPrefs.getLoginPassword(context));
            data.put("merchant", SessionPrefs.getMerchant(context));
            data.put("keywoard", keyword);
            data.put("act", "stokis");
            // the password is masked before the request data is logged
            HashMap<String, String> logData = new HashMap<>(data);
            logData.put("password", "***");
            Log.d(logTag, ""+logData);
            // Acquired outside the try so the finally block recycles it on both success and
            // failure.
            TypedArray image = context.getResources().obtainTypedArray(R.array.people_images);
            String[] name = context.getResources().getStringArray(R.array.people_names);
            String[] date = context.getResources().getStringArray(R.array.general_date);

            try {
                response = client.request(url,data);
                Log.d("response2", response);

                // Anything but a JSON array throws JSONException. response then still holds the
                // raw body rather than "ok", and onPostExecute falls to the empty view.
                JSONArray array = new JSONArray(response);

                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    MemberEntry d = new MemberEntry();

                    // Each row's id and id_jenis_produk must be integer strings; one bad value
                    // throws and drops the entire list.
                    int id = Integer.parseInt(obj.getString("id"));
                    int image_id = image.getResourceId(Integer.parseInt(obj.getString("id_jenis_produk")), -1);
                    d.title = obj.getString("nomor");
                    // Html.fromHtml removes tags and decodes entities, so text such as "<b>X</b>"
                    // reaches the adapter as "X".
                    d.subtitle = String.valueOf(Html.fromHtml(obj.getString("kategori")));
                    d.value = String.valueOf(Html.fromHtml(obj.getString("kategori_produk")));
                    d.note = String.valueOf(Html.fromHtml(obj.getString("keterangan")));

                    items.add(d);
                }
                // Set only after the loop finishes, so it marks a fully parsed list.
                response = "ok";
            } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                image.recycle();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.fadeOut(progressLayout);
                }
            }, 10 * 1000); // fades the progress view out after 10 s

            items.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both operands are the same interned literal, so this matches only the assignment in
            // doInBackground. A server reply spelled ok is a separate String and does not match.
            if (response == "ok") {
                recyclerView.setVisibility(View.VISIBLE);
                // Resetting the shared key makes any later task without a new search request the
                // unfiltered list.
                searchStore.setKey("");
                progressLayout.setVisibility(View.GONE);
                // Each successful run installs a new adapter, discarding rows from earlier runs.
                adapter = new StokisAdapter(context, items);
                recyclerView.setAdapter(adapter);
                emptyLayout.setVisibility(View.GONE);
                adapter.setListener(new StokisAdapter.StokisListener() {
                    @Override
                    public void onItemClick(View view, MemberEntry obj, int pos) {
                        // The caller gets result code 99 with the row's title under UID and its
                        // value under KATEGORI, and this screen then finishes.
                        MemberEntry dt = adapter.getItem(pos);
                        Intent output = new Intent();
                        output.putExtra("UID", dt.title);
                        output.putExtra("KATEGORI", dt.value);

                        setResult(99, output);
                        finish();

                    }

                    @Override
                    public void onItemLongClick(View view, MemberEntry obj, int pos) {

                    }
                });
            } else {
                // Reached on any failure: the key is reset, the list is hidden and the empty view
                // is shown.
                searchStore.setKey("");
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                items.clear();
            }
        }
    }
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View rootView;
    private EditText searchEdit;
    private ImageButton clearButton;

    private LinearLayout emptyLayout, progressLayout;
    private Context context;
    private SessionState searchStore;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Stokis");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRefresh() {
        try {
            new StokisTask(context, recyclerView,progressLayout,emptyLayout).execute();
            swipeRefresh.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Emptying the field triggers the text watcher's empty branch, which resets the key and
        // reloads everything.
        searchEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_stokis);
        context=this;
        searchStore = SessionState.getInstance(this);
        rootView = findViewById(R.id.lyt_parent);
        progressLayout = findViewById(R.id.lyt_progress);
        emptyLayout = findViewById(R.id.empty);
        context=this;
        setupToolbar();
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.recyclerView.setHasFixedSize(true);
        this.swipeRefresh = findViewById(R.id.swiperefresh);
        this.swipeRefresh.setOnRefreshListener(this);
        this.searchEdit = findViewById(R.id.et_search);
        this.clearButton = findViewById(R.id.bt_clear);
        this.clearButton.setOnClickListener(this);
        this.clearButton.setVisibility(View.GONE);
        // The key is stored before each StokisTask is built, since the task reads it in its
        // constructor; clearing the text also hides the clear button.
        this.searchEdit.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    DataStokis.this.searchStore.setKey(editable.toString());
                    DataStokis.this.clearButton.setVisibility(View.VISIBLE);
                    new StokisTask(context, recyclerView, progressLayout, emptyLayout).execute();
                } else {
                    DataStokis.this.searchStore.setKey("");
                    DataStokis.this.clearButton.setVisibility(View.GONE);
                    new StokisTask(context, recyclerView, progressLayout, emptyLayout).execute();
                }
            }
        });
        // The initial load uses the key SessionState holds now, which every finished task resets
        // to empty.
        new StokisTask(context, recyclerView,progressLayout,emptyLayout).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity, other items just toast their title, and super handles the item
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item) ;
    }
}
