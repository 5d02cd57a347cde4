/*
 * Shows the agent's saved favourite numbers and lets the user pick one or delete several. Each
 * load runs NumberListTask, which posts the login fields and the current search keyword from
 * SessionState to the server. It turns the JSON array it gets back into FavoriteItem rows for a
 * new FavoriteAdapter. A tap returns the number to the caller. A long press opens an action mode
 * for selecting several rows, and its delete action removes them and starts DeleteNumberTask. The
 * search keyword is shared state: the debounced search field sets it before a load, and every
 * finished load resets it to empty.
 */
package calrilor.com.app.newppob;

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
import androidx.appcompat.view.ActionMode;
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

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.R;
import calrilor.com.app.adapter2.FavoriteAdapter;
import calrilor.com.app.adapter2.FavoriteItem;
import calrilor.com.app.inbox.DeleteNumberTask;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.widget.DividerItemDecoration;

public class NomorFavorit extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private View parentLayout;
    /**
     * Non-null only while the selection action mode is open; onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode;
    /**
     * Rebuilt after every successful load so that it works with that load's adapter.
     */
    private NumberListTask.SelectionActionCallback selectionCallback;
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private SessionState appPreferences;
    private ImageButton clearButton;
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomor_favorit);
        context = this;
        appPreferences = SessionState.getInstance(this);
        parentLayout = this.findViewById(R.id.lyt_parent);
        progressLayout = findViewById(R.id.lyt_progress);
        emptyLayout = findViewById(R.id.empty);
        context = NomorFavorit.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Nomor Favorit");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        // loadNumbers must run first because it is what assigns clearButton and searchEditText;
        // setting the click listener before it would dereference a null field.
        loadNumbers();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires the debounced watcher, which reloads the list with
                // an empty keyword once its delay has passed.
                searchEditText.setText("");
                appPreferences.setKey("");
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen; any other item only toasts its title.
        if (android.R.id.home == item.getItemId()) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches and parses the list off the main thread, then builds the adapter and the selection
     * handling on the main thread; the activity's action-mode fields are shared by every instance
     * of this task.
     */
    public class NumberListTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private RecyclerView recyclerView;
        private FavoriteAdapter adapter;
        private LinearLayout progressLayout;
        private LinearLayout emptyLayout;
        private SessionState appPreferences;
        private String logTag = "DataNomor";
        private String response = "";
        List<FavoriteItem> items;
        public NumberListTask(Context context, RecyclerView recyclerView, LinearLayout progressLayout, LinearLayout emptyLayout) {
            items = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressLayout = progressLayout;
            this.emptyLayout = emptyLayout;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored context is replaced by the activity itself, whatever was passed to the
            // constructor.
            context = NomorFavorit.this;
            appPreferences = SessionState.getInstance(context);
            String server_url = SessionPrefs.getVpnUrl(context) + "ppob/nomor_favorit.php";
            HashMap<String, String> params = new HashMap<>();
            params.put("username", SessionPrefs.getLoginUsername(context));
            params.put("idagen", SessionPrefs.getIdAgen(context));
            params.put("password", SessionPrefs.getLoginPassword(context));
            params.put("merchant", SessionPrefs.getMerchant(context));
            // Sends the keyword held in SessionState, which is empty when no search text is
            // active.
            params.put("keywoard",appPreferences.getKey());
            // the password is kept out of the log
            HashMap<String, String> logParams = new HashMap<>(params);
            logParams.remove("password");
            Log.d(logTag, "" + logParams);
            final TypedArray imgs = context.getResources().obtainTypedArray(R.array.people_images);
            context.getResources().getStringArray(R.array.people_names);
            context.getResources().getStringArray(R.array.general_date);
            try {
                HttpClient httpClient = new HttpClient();
                response = httpClient.post(server_url, params);
                Log.d("response2", response);
                JSONArray jArr = new JSONArray(response);
                // Cleared before filling so that rows from an earlier run are not kept alongside
                // the new ones.
                items.clear();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    FavoriteItem item = new FavoriteItem();
                    item.id = Integer.parseInt(obj.getString("id"));
                    imgs.getResourceId(Integer.parseInt(obj.getString("id_jenis_produk")), -1);
                    item.title = obj.getString("nomor");
                    // Html.fromHtml turns markup and entities into plain text, so "A &amp; B"
                    // becomes "A & B".
                    item.category = String.valueOf(Html.fromHtml(obj.getString("kategori")));
                    item.imageName = String.valueOf(Html.fromHtml(obj.getString("kategori_produk")));
                    item.description = String.valueOf(Html.fromHtml(obj.getString("keterangan")));
                    items.add(item);
                }
                // Marks success for onPostExecute. If parsing throws, response keeps the raw body,
                // and onPostExecute takes the failure branch.
                response ="ok";
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                imgs.recycle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The "ok" here and the "ok" assigned in doInBackground are the same interned literal,
            // so this reference comparison holds after a full parse. An empty JSON array also
            // lands here and shows an empty list rather than emptyLayout.
            if (response == "ok") {
                recyclerView.setVisibility(View.VISIBLE);
                // The keyword is reset after each load, so a later refresh sends an empty keyword
                // unless the search field sets one again.
                appPreferences.setKey("");

                progressLayout.setVisibility(View.GONE);
                adapter = new FavoriteAdapter(context, items);
                recyclerView.setAdapter(adapter);
                emptyLayout.setVisibility(View.GONE);
                adapter.setListener(new FavoriteAdapter.ItemListener() {
                    @Override
                    public void onLongClick2(View v, FavoriteItem obj, int position) {
                        selectItem(position);
                    }

                    @Override
                    public void onClick2(View view, FavoriteItem obj, int pos) {
                        // While any row is selected, a plain tap toggles that row instead of
                        // choosing it.
                        if (adapter.getSelectedCount() > 0) {
                            selectItem(pos);
                        } else {
                            FavoriteItem item = adapter.getItem(pos);
                            Intent intent = new Intent();
                            intent.putExtra("NOMOR", item.title);
                            intent.putExtra("KATEGORI", item.imageName);
                            // Hands back result code 99 with the number under NOMOR and the
                            // kategori_produk text under KATEGORI, then closes.
                            setResult(99,intent);
                            finish();
                        }
                    }

                });
                selectionCallback = new SelectionActionCallback();

            } else {
                appPreferences.setKey("");
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                items.clear();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Restores full opacity so the indicator is visible even after an earlier fade.
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1.0f);
            // Fades the indicator after 10 seconds whether or not the load has finished;
            // onPostExecute hides it sooner when the load completes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.fadeOut(progressLayout);
                }
            }, 10000);
            items.clear();
        }

        private void selectItem(int pos) {
            // The first selection opens the action mode, and later selections reuse it.
            if (actionMode == null) {
                actionMode = startSupportActionMode(selectionCallback);
            }
            toggleItem(pos);
        }

        private void toggleItem(int pos) {
            adapter.toggleSelection(pos);
            int count = adapter.getSelectedCount();

            // Deselecting the last row ends the mode; onDestroyActionMode then clears the
            // selection and resets actionMode.
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        }

        private void deleteSelectedItems() {
            List<Integer> selected = adapter.getSelectedItems();
            List<Integer> selectedids = new ArrayList<>();
            // Walks from the last selected position and reads each id before removing its row. For
            // selected positions [1, 3], row 3 is removed before row 1, and the ids are collected
            // as [id3, id1].
            for (int i = selected.size() - 1; i >= 0; i--) {
                selectedids.add(items.get(selected.get(i)).id);
                adapter.removeItem(selected.get(i));
            }
            // Stored as the list's text form, for example "[7, 2]", before DeleteNumberTask is
            // started.
            appPreferences.setFavoriteIds(String.valueOf(selectedids));
            DeleteNumberTask task = new DeleteNumberTask(context);
            task.execute();
            adapter.refreshItems();
        }

        private class SelectionActionCallback implements ActionMode.Callback {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                DateFormatter.setStatusBarColor(NomorFavorit.this, R.color.blue_grey_700);
                actionMode.getMenuInflater().inflate(R.menu.menu_delete, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu needed no change on this refresh.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_delete) {
                    deleteSelectedItems();
                    actionMode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Runs both on delete and on dismissal, so the selection is cleared and the status
                // bar colour restored either way.
                adapter.clearSelection();
                NomorFavorit.this.actionMode = null;
                DateFormatter.setStatusBarColor(NomorFavorit.this, R.color.red_600);
            }
        }
    }
    @Override
    public void onRefresh() {
        try {
            // The spinner is stopped right after the task is started, not when the load finishes;
            // progressLayout shows loading meanwhile.
            loadNumbers();
            swipeRefresh.setRefreshing(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadNumbers() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager =new LinearLayoutManager( NomorFavorit.this);
        recyclerView.setLayoutManager(layoutManager);
        // The guard stops repeat calls from stacking extra dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(NomorFavorit.this, DividerItemDecoration.VERTICAL));
        }
        recyclerView.setHasFixedSize(true);
        Toast.makeText(this, "Tekan lama untuk hapus nomor.", Toast.LENGTH_SHORT).show();
        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

        searchEditText=findViewById(R.id.et_search);
        clearButton=findViewById(R.id.bt_clear);
        clearButton.setVisibility(View.GONE);
        // Fires 1200 ms after typing stops; both branches reload, with the typed text or an empty
        // keyword.
        searchEditText.addTextChangedListener(new DebouncedTextWatcher(1200) {
            @Override
            public void onDebouncedTextChanged(Editable text) {
                if (text.length() > 0) {
                    appPreferences.setKey(text.toString());
                    clearButton.setVisibility(View.VISIBLE);
                    new NumberListTask(context, recyclerView, progressLayout, emptyLayout).execute();
                } else {
                    appPreferences.setKey("");
                    clearButton.setVisibility(View.GONE);
                    new NumberListTask(context, recyclerView, progressLayout, emptyLayout).execute();
                }
            }
        });

        // Initial load with whatever keyword SessionState holds at this point.
        new NumberListTask(context, recyclerView, progressLayout, emptyLayout).execute();

    }
}
