/*
 * Lists reward products fetched from the server and opens a detail screen for the one tapped.
 * onCreate builds the toolbar and the list, then starts RewardLoadTask. That task posts the stored
 * session values to the reward endpoint off the main thread and parses the JSON array into
 * ProductItem objects. Back on the main thread it copies them into the activity's rewards list and
 * binds a new adapter. The click listener reads that same list object, so each task must be handed
 * this list rather than a copy, and the refresh menu item reruns the same load.
 */
package calrilor.com.app.mlm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.trncic.library.DottedProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.SplashActivity;
import calrilor.com.app.adapter.ShopCategoryAdapter;
import calrilor.com.app.api.ProductItem;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class Reward extends AppCompatActivity {

    /**
     * Set to this in onCreate before setupRewardList runs, since both the list setup and the task
     * constructor use it.
     */
    private Context context;
    private LinearLayout emptyView;
    private DottedProgressBar loadingBar;
    private RecyclerView recyclerView;
    /**
     * Created in setupRewardList and read again by onOptionsItemSelected, so the menu relies on
     * onCreate having run setupRewardList.
     */
    private ConnectionChecker connectionDetector;

    /**
     * Shared with every RewardLoadTask; since the adapter is built over this same list, its
     * positions match adapter positions.
     */
    private List<ProductItem> rewards = new ArrayList<ProductItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        context = this;
        setupToolbar();
        setupRewardList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the refresh item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_cart_setting, menu);
        return true;
    }
    private void setupRewardList(){

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = findViewById(R.id.android_empty);
        loadingBar = findViewById(R.id.rotateloading);

        connectionDetector = new ConnectionChecker(context);
        // Cache clearing is skipped when offline; the load below starts either way.
        if(connectionDetector.isConnected()){
            SplashActivity.clearCache(context);
        }

        // Runs asynchronously, so rewards stays empty until onPostExecute copies the parsed items
        // in.
        new RewardLoadTask(context, recyclerView, emptyView, loadingBar, rewards).execute();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes rewards directly; during a reload the list is cleared,
                        // but the RecyclerView stays GONE from onPreExecute until a successful
                        // load.
                        int ids = rewards.get((position)).getProductId();

                        // The id travels to the next screen through session prefs as a string, not
                        // as an Intent extra.
                        SessionPrefs.setIdReward(context, String.valueOf(ids));
                        startActivity(new Intent(context, DetailReward.class));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }
        ));
    }
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Reward Poin");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateFormatter.apply(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP drops the activities above MainActivity, and the "activity" extra is set to
        // true.
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity",true));
        return true;
    }


    public class RewardLoadTask extends AsyncTask<Void, Void, Void> {

        private String TAG = "DataReward";
        /**
         * Doubles as the status flag: it is set to the literal "ok" only after the whole array
         * parses, and on a JSON failure it keeps the raw reply text.
         */
        private String response = "";

        private RecyclerView recyclerView;
        private LinearLayout emptyView;
        private DottedProgressBar loadingBar;
        private Context context;
        private ShopCategoryAdapter adapter;

        List<ProductItem> rewards = new ArrayList<ProductItem>();
        /**
         * Filled on the background thread so the list the adapter shows is only changed on the
         * main thread.
         */
        private List<ProductItem> loaded = new ArrayList<ProductItem>();

        public RewardLoadTask(Context context, RecyclerView recyclerView, LinearLayout emptyView, DottedProgressBar loadingBar, List<ProductItem> rewards) {
            this.context = context;
            this.rewards = rewards;
            this.emptyView = emptyView;
            this.loadingBar = loadingBar;
            this.recyclerView = recyclerView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the list the click listener reads; hiding the RecyclerView at the same time
            // keeps stale positions from being tapped.
            rewards.clear();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.startProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            context = Reward.this;
            // Called only for its effect; the returned instance is not kept.
            SessionState.getInstance(context);

            String url = context.getString(R.string.base_url)+"produk_reward.php";
            HashMap<String, String> param = new HashMap<>();
            param.put("username", SessionPrefs.getLoginUsername(context));
            param.put("idagen", SessionPrefs.getIdAgen(context));
            param.put("password", SessionPrefs.getLoginPassword(context));
            param.put("merchant", SessionPrefs.getMerchant(context));
            param.put("act", "list");

            // the password is left out of the log
            HashMap<String, String> loggedParam = new HashMap<>(param);
            // The copy keeps the password in the request map while leaving it out of the logged
            // one.
            loggedParam.remove("password");
            Log.d(TAG, loggedParam+"");
            try {

                response = new HttpClient().post(url, param);
                Log.d("response", response);

                // Expects a top-level JSON array; an object or plain-text reply throws
                // JSONException and skips to the catch.
                JSONArray contacts = new JSONArray(response);

                loaded.clear();
                for (int i = 0; i < contacts.length(); i++) {

                    JSONObject jobject = contacts.getJSONObject(i);

                    // The id arrives as a JSON string and is converted with Integer.parseInt.
                    ProductItem rwd = new ProductItem(
                            Integer.parseInt(jobject.getString("id")),
                            jobject.getString("judul"), jobject.getString("keterangan"),
                            jobject.getString("foto"));

                    loaded.add(rwd);

                }

                // An empty array also reaches here, so an empty reply shows an empty list with the
                // empty view hidden.
                response = "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (response == "ok") {

                // Copies into the shared list instead of replacing the reference, so the
                // activity's click listener sees the new items.
                rewards.clear();
                rewards.addAll(loaded);
                recyclerView.setVisibility(View.VISIBLE);

                context = Reward.this;
                SessionState.getInstance(context);

                adapter = new ShopCategoryAdapter(context, rewards);
                recyclerView.setAdapter(adapter);

                // Replaces the layout manager set in setupRewardList with a fresh one on each
                // successful load.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(mLayoutManager);

                loadingBar.setVisibility(View.GONE);
                loadingBar.stopProgress();
                emptyView.setVisibility(View.GONE);

            }else {

                // Failure path: the list is left empty and only the empty view is shown.
                rewards.clear();
                recyclerView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                loadingBar.stopProgress();
                emptyView.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle item selection
        if (item.getItemId() == R.id.refresh){
            // Same startup sequence as setupRewardList: clear the cache only when online, then
            // reload.
            if(connectionDetector.isConnected()){
                SplashActivity.clearCache(context);
            }
            new RewardLoadTask(context, recyclerView, emptyView, loadingBar, rewards).execute();
        }else if (item.getItemId() != android.R.id.home) {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Reached for refresh too, after the reload has been started.
        return super.onOptionsItemSelected(item);
    }
}
