/*
 * Reward detail screen that follows DetailProduk's pattern, but posts to produk_reward.php with
 * the reward id from SessionPrefs. On creation LoadRewardDetailTask posts act=detail and fills the
 * title, HTML description, points, quantity and photo. The floating button runs ClaimRewardTask,
 * which posts the same fields with act=klaim. It shows the reply's judul and keterangan in
 * MessageHelper's info dialog when response is sukses, and in its notification dialog otherwise.
 * Each task shows a progress dialog from onPreExecute until onPostExecute.
 */
package calrilor.com.app.mlm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;

public class DetailReward extends AppCompatActivity {

    private Context context;
    private NestedScrollView nested_scroll_view;
    private ImageButton bt_toggle_description;
    private LinearLayout lyt_expand_description;
    private TextView judul;
    private TextView keterangan;
    private ImageView image;
    private TextView poin;
    private TextView jumlah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_detail_reward);

        setupToolbar();
        initViews();

        // initViews has already run, so the task receives the looked-up views.
        LoadRewardDetailTask loadDetail = new LoadRewardDetailTask(context, judul, keterangan, poin, jumlah, image);
        loadDetail.execute();
    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Detail Reward");

        DateFormatter.setupWindow(this);

    }
    private void initViews() {

        nested_scroll_view = findViewById(R.id.nested_scroll_view);

        bt_toggle_description = findViewById(R.id.bt_toggle_description);

        image = findViewById(R.id.image);
        judul = findViewById(R.id.judul);
        lyt_expand_description = findViewById(R.id.lyt_expand_description);
        keterangan = findViewById(R.id.keterangan);
        poin = findViewById(R.id.poin);
        jumlah = findViewById(R.id.jumlah);

        bt_toggle_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandSection(view, lyt_expand_description);
            }
        });

        // Turns the toggle to 180 once so its state matches the section shown open; the first
        // click then collapses it.
        animateRotation(bt_toggle_description);
        lyt_expand_description.setVisibility(View.VISIBLE);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap creates a new ClaimRewardTask, and each task posts its own klaim
                // request.
                new ClaimRewardTask(context).execute();
            }
        });

    }
    private void toggleExpandSection(View v, final View block) {
        // Expands and then scrolls the block into view when opening; otherwise it collapses the
        // block.
        if (animateRotation(v)) { // true if opening
            ViewAnimations.expand(block, new ViewAnimations.AnimationCallback() {
                @Override
                public void onComplete() {
                    DateFormatter.scrollTo(nested_scroll_view, block);
                }
            });
        } else {
            ViewAnimations.collapse(block);
        }
    }
    /**
     * Returns true only when the rotation is exactly 0, after starting a 200 ms turn to 180; any
     * other angle, for example 90 in mid-animation, returns false and turns the button back to 0.
     */
    public boolean animateRotation(View view) {
        float rotate = view.getRotation();
        boolean opening = (rotate == 0) ? true : false;
        ViewPropertyAnimator animator = view.animate().setDuration(200);
        if (opening) {
            animator.rotation(180);
        } else {
            animator.rotation(0);
        }
        return opening;
    }

    /**
     * Background load of the reward detail into the view references passed to its constructor.
     */
    public class LoadRewardDetailTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private Context context;
        private TextView judul;
        private TextView keterangan;
        private TextView poin, jumlah;
        private ImageView image;

        String logTag = "DetailReward";
        /**
         * Stays empty unless the post succeeds; an empty reply makes JSONObject throw, the catch
         * only logs it, and the views keep their layout text.
         */
        String response = "";

        public LoadRewardDetailTask(Context context, TextView judul, TextView keterangan, TextView poin, TextView jumlah, ImageView imageView) {
            this.context = context;
            this.judul = judul;
            this.keterangan = keterangan;
            this.poin = poin;
            this.jumlah = jumlah;
            this.image = imageView;
        }

        @Override
        protected String doInBackground(String... params) {

            String URL = context.getString(R.string.base_url) + "produk_reward.php";
            final SessionState sessionManager = SessionState.getInstance(context);

            HashMap<String, String> parameters = new HashMap<>();

            parameters.put("username", SessionPrefs.getLoginUsername(context));
            parameters.put("idagen", SessionPrefs.getIdAgen(context));
            parameters.put("password", SessionPrefs.getLoginPassword(context));
            parameters.put("merchant", SessionPrefs.getMerchant(context));
            // The reward is chosen only by SessionPrefs.getIdReward, so the id must be stored
            // before this activity starts.
            parameters.put("idreward", SessionPrefs.getIdReward(context));
            parameters.put("act", "detail");

            Log.d(logTag, parameters.keySet() + "");

            try {
                HttpClient jsonParser = new HttpClient();
                response = jsonParser.post(URL, parameters);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            JSONObject json = null;
            try {
                // The first statement in the try, so the dialog closes before any parsing can
                // fail.
                progressDialog.dismiss();
                json = new JSONObject(response);

                SessionState sessionManager = SessionState.getInstance(context);

                judul.setText(json.getString("judul"));
                keterangan.setText(Html.fromHtml(json.getString("keterangan")));
                poin.setText(Html.fromHtml(json.getString("poin")));
                jumlah.setText(json.getString("jumlah"));

                // The photo comes from the same img_produk folder as products, but unlike
                // DetailProduk the file name is not saved to SessionPrefs.
                DateFormatter.loadImage(context, this.image, context.getString(R.string.base_url) + "img_produk/" + json.getString("foto"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon tunggu..");
            progressDialog.show();

        }

    }

    /**
     * Claims the current reward with act=klaim and reports the server's answer in a dialog.
     */
    public class ClaimRewardTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private Context context;

        String logTag = "DetailReward";
        String response = "";

        public ClaimRewardTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            // Same endpoint and fields as the detail load; only the act value differs.
            String URL = context.getString(R.string.base_url) + "produk_reward.php";
            final SessionState sessionManager = SessionState.getInstance(context);

            HashMap<String, String> parameters = new HashMap<>();

            parameters.put("username", SessionPrefs.getLoginUsername(context));
            parameters.put("idagen", SessionPrefs.getIdAgen(context));
            parameters.put("password", SessionPrefs.getLoginPassword(context));
            parameters.put("merchant", SessionPrefs.getMerchant(context));
            parameters.put("idreward", SessionPrefs.getIdReward(context));
            parameters.put("act", "klaim");

            Log.d(logTag, parameters.keySet() + "");

            try {
                HttpClient jsonParser = new HttpClient();
                response = jsonParser.post(URL, parameters);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            JSONObject json = null;
            try {
                progressDialog.dismiss();
                json = new JSONObject(response);

                SessionState sessionManager = SessionState.getInstance(context);
                // All three keys are read before branching, so a reply missing any of them shows
                // no dialog at all.
                String responseStatus = json.getString("response");
                String title = json.getString("judul");
                String message = json.getString("keterangan");

                // An exact, case-sensitive match on "sukses" selects the info dialog, and any
                // other value selects the notification dialog.
                if (responseStatus.equals("sukses")) {

                    // The task's context is the activity, which the dialogs need as their window
                    // owner.
                    MessageHelper messageHelper = new MessageHelper(context);
                    messageHelper.showInfoDialog(title, message);

                } else {

                    MessageHelper messageHelper = new MessageHelper(context);
                    messageHelper.showNotificationDialog(title, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon tunggu..");
            progressDialog.show();

        }

    }
}
