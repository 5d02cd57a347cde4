/*
 * Shows a swipe-refreshable list of information messages fetched from informasi.php, opens one in
 * a dialog on tap and deletes several through a contextual action bar. onCreate and onRefresh call
 * loadData, which sets up the RecyclerView and starts a fresh InfoLoadTask. That task posts the
 * session credentials off the UI thread, parses the JSON array into InboxMessage objects, then
 * binds an InboxAdapter and wires its row listeners. Long presses go through the activity fields
 * actionMode and actionCallback, which every task instance shares; actionCallback exists only
 * after a load has succeeded.
 */
package calrilor.com.app.newppob;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.inbox.DeleteMessagesTask;
import calrilor.com.app.inbox.UpdateInboxTask;
import calrilor.com.app.adapter.InboxAdapter;
import calrilor.com.app.fcm.MessageBroadcaster;
import calrilor.com.app.api.InboxMessage;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.widget.DividerItemDecoration;

public class Informasi extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


private Context context;
    // PRIVATE VARIABLE
private View parentLayout;

private LinearLayout progressLayout;

private LinearLayout emptyLayout;
/**
 * Static, so every instance of the activity shares it; showDetailDialog overwrites both parts just
 * before broadcasting their concatenation.
 */
static String topicPrefix = "";
static String topicSuffix;
private SwipeRefreshLayout swipeRefresh;
private RecyclerView recyclerView;
/**
 * Non-null only while the contextual selection bar is shown; startSelection creates it lazily and
 * onDestroyActionMode resets it to null, so the next long press opens a new bar.
 */
private ActionMode actionMode;
private InfoLoadTask.InfoActionCallback actionCallback;




    private void loadData() {{
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // loadData runs again on every refresh, and this check keeps a single divider instead of
        // stacking another decoration each time.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        recyclerView.setHasFixedSize(true);
        new InfoLoadTask(context, recyclerView, progressLayout, emptyLayout).execute();
    }

    }

    @Override
    public void onRefresh() {
        try {
            loadData();
            // The task runs asynchronously, so the swipe indicator is cleared as soon as it is
            // started, not when data arrives; the progress layout covers the wait.
            swipeRefresh.setRefreshing(false);
        } catch (Exception ed) {
            ed.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP closes the activities above an existing MainActivity, the transition is
        // suppressed, and issplash=true is passed along.
        Intent i = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true);
        startActivity(i);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi);
       parentLayout = findViewById(R.id.lyt_parent);
        progressLayout = findViewById(R.id.lyt_progress);
        emptyLayout = findViewById(R.id.empty);
        context = this;
               Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Informasi");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // context must already be assigned here because loadData passes it to the task constructor.
      loadData();
      Toast.makeText(this, "Tekan lama untuk hapus info.", Toast.LENGTH_SHORT).show();
      swipeRefresh = findViewById(R.id.swiperefresh);
      swipeRefresh.setOnRefreshListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows no extra items, while returning true still
        // lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(),item.getTitle(), Toast.LENGTH_SHORT).show();
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads one list of messages and owns the adapter built from it; the row callbacks, selection
     * and delete logic live here so they reach that adapter and the items list directly.
     */
    public class InfoLoadTask extends AsyncTask<Void, Void, Void> {

        // PRIVATE CLASS VARIABLE
        private Context c;
        private RecyclerView list;
        private InboxAdapter adapter;
        private LinearLayout progressLayout;
        private LinearLayout emptyLayout;
        /**
         * Obtained in doInBackground, so it is null until the task has run; the click handlers
         * only use it after onPostExecute has bound the adapter.
         */
        private SessionState storage;
        private String logTag = "DataInformasi";

        public InfoLoadTask(Context c, RecyclerView list, LinearLayout progressLayout, LinearLayout emptyLayout) {
            this.items = new ArrayList<InboxMessage>();
            this.c = c;
            this.list = list;
            this.progressLayout = progressLayout;
            this.emptyLayout = emptyLayout;
        }

        List<InboxMessage> items;
        /**
         * Holds the raw server response after the post and becomes the literal "ok" only once
         * every array element has been parsed; onPostExecute checks for exactly that value.
         */
        private String result = "";


        private void deleteSelected() {
            List<Integer> selected = adapter.getSelectedItems();
            List<Integer> codes = new ArrayList<>();
            // Walks from the last selected position down: if positions are ascending, each
            // removeItem only shifts rows already handled, so the remaining positions still point
            // at the right items.
            for (int i = selected.size() - 1; i >= 0; i--) {
                codes.add(items.get(selected.get(i)).id);
                adapter.removeItem(selected.get(i));
            }
            // List.toString gives a bracketed comma-separated form, e.g. ids 12 and 7 become "[12,
            // 7]". They are stored before DeleteMessagesTask starts because that task receives
            // only the context.
            storage.setMessageIds(String.valueOf(codes));
            new DeleteMessagesTask(c).execute();
            adapter.refresh();

        }


        private void startSelection(int index) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionCallback);
            }
            selectItem(index);

        }
        private void showDetailDialog(String Judul, String pesan, String tanggal) {
            final Dialog dialog = new Dialog(c);
            // Remove window title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Setting content view
            dialog.setContentView(R.layout.dialog_dark);
            dialog.setCancelable(true);


            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            TextView Jdl = dialog.findViewById(R.id.judul);
            // Title and date were already converted from markup during loading. All three texts
            // are shown as they are.
            Jdl.setText(Judul);
            TextView Pesan = dialog.findViewById(R.id.pesan);
            Pesan.setText(pesan);
            TextView Tanggal = dialog.findViewById(R.id.tanggal);
            Tanggal.setText(tanggal);
            final ImageButton bt_close = dialog.findViewById(R.id.bt_close);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Both static topic fields are reset right here, so the broadcast target is this fixed
            // concatenation regardless of earlier values.
            topicPrefix = "j";
            topicSuffix="";
            MessageBroadcaster.broadcastMessage(c, topicPrefix + topicSuffix);
            //Showing the dialog
            dialog.show();
            dialog.getWindow().setAttributes(lp);

        }

        private void toggleItem(int position) {
            adapter.toggleExpanded(position);
        }


        /**
         * If toggling drops the count to zero, finishing the mode runs onDestroyActionMode, which
         * clears the selection and nulls actionMode; otherwise the bar title shows the count, e.g.
         * "3", and invalidate refreshes it.
         */
        private void selectItem(int index) {
            adapter.toggleSelection(index);

            int count = adapter.getSelectedCount();
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            c = Informasi.this;
            storage = SessionState.getInstance(c);

            // The endpoint is the stored base URL with informasi.php appended directly, so the
            // stored base must end with a path separator.
            String url = SessionPrefs.getVpnUrl(c);
            url += "informasi.php";

            HashMap<String, String> params2 = new HashMap<> ();
            params2.put("username", SessionPrefs.getLoginUsername(c));
            params2.put("idagen", SessionPrefs.getIdAgen(c));
            params2.put("password", SessionPrefs.getLoginPassword(c));
            params2.put("merchant", SessionPrefs.getMerchant(c));
            // Log the request without the password
            HashMap<String, String> logParams = new HashMap<>(params2);
            logParams.remove("password");
            Log.d(logTag, logParams + "");

            // Icon resources are indexed by the server's status value; the array is recycled in
            // the finally block so it is released even when parsing fails.
            TypedArray imgs = c.getResources().obtainTypedArray(R.array.people_images);
            c.getResources().getStringArray(R.array.people_names);
            c.getResources().getStringArray(R.array.general_date);

            HttpClient httpClient = new HttpClient();
            try {
                result = httpClient.post(url, params2);
                Log.d("response2", result);

                JSONArray jsonArray = new JSONArray(result);
                items.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    InboxMessage obj = new InboxMessage();
                    obj.id = Integer.parseInt(jsonObject.getString("id"));
                    // The numeric status picks an entry from people_images, e.g. status "2" takes
                    // the resource at index 2; an index with no resource yields -1.
                    obj.iconResId = imgs.getResourceId(Integer.parseInt(jsonObject.getString("status")), -1);
                    // Title and date are turned from HTML into plain text here, while the message
                    // body is stored unchanged.
                    obj.title = String.valueOf(Html.fromHtml( jsonObject.getString("judul") ));
                    obj.message = jsonObject.getString("pesan");
                    obj.date = String.valueOf(Html.fromHtml( jsonObject.getString("tanggal") ));

                    if (obj.iconResId != -1) {
                        c.getResources().getDrawable(obj.iconResId);
                    }
                    items.add(obj);
                }
                result = "ok";
            } catch (JSONException ex) {
                // On a parse failure result still holds the raw response, so onPostExecute shows
                // the empty layout and clears any partly built items.
                ex.printStackTrace();
            } finally {
                imgs.recycle();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (this.result == "ok") {

                list.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                adapter = new InboxAdapter(c, items);
                list.setAdapter(adapter);
                emptyLayout.setVisibility(View.GONE);

                adapter.setListener(new InboxAdapter.InboxListener() {
                    @Override
                    public void onItemLongClick(View view, InboxMessage m, int pos) {
                        startSelection(pos);
                    }

                    @Override
                    public void onItemClick(View view, InboxMessage m, int pos) {

                        // While any row is selected, a tap extends or shrinks the selection
                        // instead of opening the message.
                        if (adapter.getSelectedCount() > 0) {
                            startSelection(pos);
                        } else {
                            toggleItem(pos);
                            final InboxMessage clickedTrx = adapter.getItem(pos);
                            showDetailDialog(clickedTrx.title, clickedTrx.message, clickedTrx.date);
                            // The tapped id is stored before UpdateInboxTask starts, since that
                            // task is given only the context.
                            storage.setMessageIds(String.valueOf(clickedTrx.id));
                            UpdateInboxTask posttrx = new UpdateInboxTask(c);
                            posttrx.execute();



                        }
                    }
                });

                actionCallback = new InfoActionCallback();

            } else {
                list.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                items.clear();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1.0F);
            // The fade-out fires after 10000 ms whether or not the load has finished;
            // onPostExecute hides the layout sooner once results are in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.fadeOut(progressLayout);
                }
            }, 10000);


            items.clear();
        }


        private class InfoActionCallback implements ActionMode.Callback {

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs after a delete as well as when the user dismisses the bar; nulling
                // actionMode lets the next selection open a fresh bar, and the status bar colour
                // is restored.
                adapter.clearSelection();
                actionMode = null;
                DateFormatter.setStatusBarColor(Informasi.this, R.color.red_600);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The delete menu never changes after creation, so false reports that nothing was
                // updated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_delete) {
                    deleteSelected();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                DateFormatter.setStatusBarColor(Informasi.this, R.color.blue_grey_700);
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete, menu);
                return true;
            }
        }

    }

}
