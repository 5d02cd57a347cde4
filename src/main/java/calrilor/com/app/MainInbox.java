/*
 * Shows the inbox as a list. The activity sets up a RecyclerView and runs InboxLoader, which posts
 * the stored login values to the server and parses the JSON reply into InboxMessage items on a
 * background thread. Back on the UI thread, the loader either installs an InboxAdapter or shows
 * the empty layout. A tap opens a detail dialog and starts UpdateInboxTask, and a long press opens
 * a contextual action mode whose delete action removes the selected rows and starts
 * DeleteMessagesTask. Before each task starts, message ids are written with
 * SessionState.setMessageIds, and the activity's actionMode field is shared with the loader's
 * selection code.
 */
package calrilor.com.app;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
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

import calrilor.com.app.adapter.InboxAdapter;
import calrilor.com.app.inbox.DeleteMessagesTask;
import calrilor.com.app.inbox.UpdateInboxTask;
import calrilor.com.app.api.InboxMessage;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.ViewAnimations;
import calrilor.com.app.widget.DividerItemDecoration;

public class MainInbox extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout progressLayout;
    private RecyclerView recyclerView;
    private View parentLayout;
    /**
     * Created by a loader after a successful load and passed to startSupportActionMode when the
     * first row is selected.
     */
    private InboxLoader.ActionCallback actionCallback;
    /**
     * Non-null only while the selection mode is open. selectItem sets it on the first selection
     * and onDestroyActionMode sets it back to null, so the null check in selectItem keeps to one
     * mode at a time.
     */
    private ActionMode actionMode;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyLayout;
    private Context context;

    /**
     * Runs on create and on every pull-to-refresh. Each call starts a new InboxLoader on the same
     * RecyclerView, and the loader replaces the adapter only when its load succeeds.
     */
    private void loadInbox(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Reloads reuse the same RecyclerView, so the divider is added only the first time;
        // without the check each refresh would stack another divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        }
        recyclerView.setHasFixedSize(true);
        new InboxLoader(context, recyclerView,progressLayout,emptyLayout).execute();
    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Inbox");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRefresh() {

        try {
            loadInbox();
            // The loader runs asynchronously, so the swipe spinner stops as soon as the load
            // starts, and the loader's own progress layout shows the wait instead.
            swipeRefresh.setRefreshing(false);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        parentLayout = findViewById(R.id.lyt_parent);
        progressLayout = findViewById(R.id.lyt_progress);
        emptyLayout =  findViewById(R.id.empty);
        context = this;
        setupToolbar();
        // loadInbox hands progressLayout, emptyLayout and context to the loader, so they are
        // looked up and assigned before this call.
        loadInbox();

        Toast.makeText(this, "Tekan lama untuk hapus pesan.", Toast.LENGTH_SHORT).show();

        // Pull-to-refresh is wired only after the first load has started; each pull calls
        // onRefresh.
        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; the toolbar's up arrow is still handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }else {
            // Any other item only echoes its title in a toast.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the session login values to base_url + "inbox.php" and turns the JSON array reply into
     * InboxMessage items. type holds "id", withdrawAmount holds an image resource id chosen
     * by "status", and accountName, accountNumber and bankName hold "judul", "pesan" and
     * "tanggal".
     */
    public class InboxLoader extends AsyncTask<Void, Void, Void> {

        List<InboxMessage> messages;
        private InboxAdapter inboxAdapter;
        private SessionState session;
        private Context context;
        private String logTag = "DataInbox";
        private String response = "";
        private RecyclerView recyclerView;
        private LinearLayout progressLayout;
        private LinearLayout emptyLayout;

        public InboxLoader(Context context, RecyclerView recyclerView, LinearLayout progressLayout, LinearLayout emptyLayout) {
            this.messages = new ArrayList<>();
            this.context = context;
            this.recyclerView = recyclerView;
            this.progressLayout = progressLayout;
            this.emptyLayout = emptyLayout;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The outer activity replaces whatever context the constructor received, so the
            // session, resources, adapter and dialogs below all use this activity.
            context = MainInbox.this;
            session = SessionState.getInstance(context);
            Context ctx = context;
            // The endpoint is the base_url string resource with "inbox.php" appended; the form
            // fields come from SessionPrefs and idPesan is sent empty.
            String docs_url = ctx.getString(R.string.base_url)+"inbox.php";

            HashMap<String, String> data_log = new HashMap<String, String>();
            data_log.put("username", SessionPrefs.getLoginUsername(ctx));
            data_log.put("idagen", SessionPrefs.getIdAgen(ctx));
            data_log.put("password", SessionPrefs.getLoginPassword(ctx));
            data_log.put("merchant", SessionPrefs.getMerchant(ctx));
            data_log.put("idPesan", "");

            // The password is masked so it never reaches the log
            HashMap<String, String> loggedData = new HashMap<String, String>(data_log);
            loggedData.put("password", "***");
            Log.d(logTag,""+loggedData);

            // Each message's numeric "status" is used as an index into this array to pick its
            // icon. The array is recycled in the finally block whether or not parsing succeeds.
            TypedArray imgs = ctx.getResources().obtainTypedArray(R.array.people_images);

            ctx.getResources().getStringArray(R.array.people_names);
            ctx.getResources().getStringArray(R.array.general_date);

            try {
                HttpClient httpClient = new HttpClient();
                String response = httpClient.post(docs_url, data_log);
                Log.d("response2",response);
                // response keeps the raw reply until every item has parsed and only then becomes
                // "ok". Any caught exception below therefore leaves it unequal to "ok", and
                // onPostExecute shows the empty layout.
                this.response = response;
                JSONArray arr = new JSONArray(response);

                // The list is emptied first so that a reply replaces the previous items rather
                // than adding to them.
                messages.clear();

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    InboxMessage item = new InboxMessage();
                    // "id" and "status" must be numeric strings, otherwise the empty layout is
                    // shown.
                    item.id = Integer.parseInt(obj.getString("id"));
                    // For example, a "status" of "1" takes the resource id at index 1 of
                    // people_images, and -1 is used when that entry gives no resource id.
                    item.iconResId = imgs.getResourceId(Integer.parseInt(obj.getString("status")), -1);
                    // Html.fromHtml turns markup and entities into a styled string, and
                    // String.valueOf flattens it back to plain text.
                    item.title = String.valueOf(Html.fromHtml(obj.getString("judul")));
                    item.message = String.valueOf(Html.fromHtml(obj.getString("pesan")));
                    item.date = String.valueOf(Html.fromHtml(obj.getString("tanggal")));
                    // The loaded drawable is not kept. Loading it makes an icon id with no
                    // drawable, such as the -1 fallback, throw Resources.NotFoundException, which
                    // the catch below turns into the empty-layout outcome.
                    ctx.getResources().getDrawable(item.iconResId);
                    messages.add(item);
                }

                this.response = "ok";

            } catch (JSONException | NumberFormatException | IndexOutOfBoundsException | Resources.NotFoundException e) {
                e.printStackTrace();
            } finally {
                imgs.recycle();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // This is a reference comparison; it holds because both sides are the same interned
            // "ok" literal, while a raw reply is a different string object.
            if(this.response == "ok"){
                recyclerView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                // A new adapter is built on each successful load, replacing any previous adapter
                // together with its state.
                inboxAdapter = new InboxAdapter(this.context, messages);
                recyclerView.setAdapter(inboxAdapter);
                emptyLayout.setVisibility(View.GONE);
                inboxAdapter.setListener(new InboxAdapter.InboxListener() {
                    @Override
                    public void onItemClick(View view, InboxMessage obj, int pos) {
                        // While any row is selected, a tap extends or shrinks the selection
                        // instead of opening the message.
                        if (inboxAdapter.getSelectedCount() > 0) {
                            selectItem(pos);
                        } else {
                            markRead(pos);

                            InboxMessage detailData = inboxAdapter.getItem(pos);

                            showDetailDialog(detailData.title,detailData.message,detailData.date);
                            // The message id is written to the session just before UpdateInboxTask
                            // starts; the task itself is given only the context.
                            session.setMessageIds(String.valueOf(detailData.id));
                            new UpdateInboxTask(context).execute();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, InboxMessage obj, int pos) {
                        selectItem(pos);
                    }
                });

                // Created only on success. selectItem needs it, and rows can only be selected once
                // this adapter is set.
                actionCallback = new ActionCallback();
            }else{
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                // Items parsed before a failure are dropped here.
                messages.clear();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1);
            // The Handler posts to the UI thread's looper because onPreExecute runs there. After
            // 10 seconds the progress layout fades out whether or not the load has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.fadeOut(progressLayout);
                }
            }, 10000);
            messages.clear();
        }

        private void markRead(int pos) {
            inboxAdapter.toggleExpanded(pos);
        }

        /**
         * Trace: a first long press starts the mode with title "1", tapping a second row shows
         * "2", and deselecting both brings the count to 0 and finishes the mode.
         */
        private void selectItem(int pos) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionCallback); // triggering dynamic action mode
            }
            updateSelectionCount(pos);
        }

        private void deleteSelected() {
            //This decrementing loop is IMPORTANT - prevents shifting indices of other selected items
            List<Integer> selectedItemPositions = inboxAdapter.getSelectedItems();
            List<Integer> idsToSend = new ArrayList<>();

            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                // Each id is read from messages before the adapter removes the row at the same
                // position.
                InboxMessage id = messages.get(selectedItemPositions.get(i));
                idsToSend.add(id.id);
                inboxAdapter.removeItem(selectedItemPositions.get(i));
            }
            // String.valueOf gives the list's toString form, so ids 12 and 7 are stored as "[12,
            // 7]". DeleteMessagesTask is then started with only the context.
            session.setMessageIds(String.valueOf(idsToSend));

            new DeleteMessagesTask(context).execute();
            inboxAdapter.notifyDataSetChanged();
        }

        private void updateSelectionCount(int pos) {
            inboxAdapter.toggleSelection(pos);
            int count = inboxAdapter.getSelectedCount();
            if (count == 0) {
                // Finishing the mode runs onDestroyActionMode, which clears the selection and sets
                // actionMode to null.
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                // invalidate calls onPrepareActionMode again, which passes the blue-grey colour to
                // DateFormatter.setStatusBarColor once more.
                actionMode.invalidate();
            }
        }

        private void showDetailDialog(String judul, String pesan, String tanggal){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_dark);
            dialog.setCancelable(true);
            // The layout params start as a copy of the dialog window's current attributes, and
            // only width and height change to WRAP_CONTENT. They are applied after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            TextView showJudul = dialog.findViewById(R.id.judul);
            showJudul.setText(judul);

            TextView showPesan = dialog.findViewById(R.id.pesan);
            showPesan.setText(pesan);

            TextView showTanggal = dialog.findViewById(R.id.tanggal);
            showTanggal.setText(tanggal);

            ImageButton btnClose = dialog.findViewById(R.id.bt_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }

        private class ActionCallback implements ActionMode.Callback {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The delete menu is inflated once, when the mode starts.
                mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Runs when the mode starts and after each invalidate.
                // DateFormatter.setStatusBarColor receives blue_grey_700 here and red_600 in
                // onDestroyActionMode.
                DateFormatter.setStatusBarColor(MainInbox.this, R.color.blue_grey_700);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    deleteSelected();
                    // Finishing after the delete runs onDestroyActionMode, which clears the
                    // selection so the next long press can start a fresh mode.
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                inboxAdapter.clearSelection();
                actionMode = null;
                DateFormatter.setStatusBarColor(MainInbox.this, R.color.red_600);
            }
        }
    }
}
