/*
 * Shows the agent's profile so it can be edited and saved, and lets the user crop, shrink and
 * upload a new profile photo. On creation it clears the app cache and binds the input views. It
 * then runs LoadProfileTask, which posts the session credentials with act "get" to
 * data_profile.php and fills the fields from the JSON reply. ProfileImageTask then downloads the
 * current photo. Any menu item other than Up runs SaveProfileTask, which posts the four editable
 * fields with act "post" and writes the reply back into them. The photo button opens the cropper,
 * whose result is compressed below 650 KB, Base64-encoded and sent through the Retrofit
 * ApiService.
 */
package calrilor.com.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.api.ApiClient;
import calrilor.com.app.api.ApiService;
import calrilor.com.app.api.UploadResponse;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class FormEditProfile extends androidx.appcompat.app.AppCompatActivity {

    private Context context;
    /**
     * Holds the Base64 text of the last compressed photo; it is set in onActivityResult just
     * before uploadProfilePhoto is called.
     */
    String encodedImage;
    private ImageView avatarView;
    private FloatingActionButton addFotoButton;
    private AppCompatEditText namaInput;
    private AppCompatEditText phoneInput;
    private AppCompatEditText emailInput;
    private AppCompatEditText alamatInput;
    private AppCompatEditText bankInput;
    private AppCompatEditText norekInput;
    private AppCompatEditText anInput;
    /**
     * Sends only name, phone, email and address with the session credentials, then overwrites
     * those four fields with the values the server returns. The bank, norek and an fields are
     * filled by LoadProfileTask and are not part of this request.
     */
    public class SaveProfileTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        Context context;
        private AppCompatEditText namaField, phoneField, emailField, alamatField;
        /**
         * response starts as an empty string, so a failed post leaves "" for onPostExecute, where
         * parsing throws and the failure toast is shown.
         */
        private String logTag = "DataProfile", response = "";

        public SaveProfileTask(Context context, AppCompatEditText nama, AppCompatEditText phone, AppCompatEditText email, AppCompatEditText alamat) {
            this.context = context;
            this.namaField = nama;
            this.phoneField = phone;
            this.emailField = email;
            this.alamatField = alamat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread here and is dismissed in both the success and
            // the catch branch of onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Resources and SessionPrefs are read through the enclosing activity here, so the task
            // relies on the activity still being alive.
            context = FormEditProfile.this;
            SessionState.getInstance(context);

            String strUrl;
            strUrl              = context.getString(R.string.base_url) + "data_profile.php";

            HashMap param = new HashMap<>();

            getIntent().getExtras();

            param.put("username",   SessionPrefs.getLoginUsername(context));
            param.put("idagen",     SessionPrefs.getIdAgen(context));
            param.put("password",   SessionPrefs.getLoginPassword(context));
            param.put("merchant",   SessionPrefs.getMerchant(context));
            param.put("nama",       namaField.getText().toString());
            param.put("phone",      phoneField.getText().toString());
            param.put("email",      emailField.getText().toString());
            param.put("alamat",     alamatField.getText().toString());
            // The act value "post" is what separates this request from LoadProfileTask's "get" to
            // the same data_profile.php URL.
            param.put("act",        "post");

            Log.d(logTag, "" + param.keySet());

            try{
                HttpClient client = new HttpClient();
                // Any exception is only printed, so response stays "" and the failure is reported
                // later in onPostExecute.
                response    = client.post(strUrl, param);
                Log.d("response", response);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject myobj;
                String nama, phone, email, alamat;
                // The reply is read from the response field rather than from result; both hold the
                // same string because doInBackground returns response.
                myobj       = new JSONObject(response);
                // All four keys are read before any field is changed, so a reply missing one of
                // them leaves every field as the user typed it.
                nama        = myobj.getString("nama");
                phone       = myobj.getString("phone");
                email       = myobj.getString("email");
                alamat      = myobj.getString("alamat");

                namaField.setText(nama);
                phoneField.setText(phone);
                emailField.setText(email);
                alamatField.setText(alamat);

                progressDialog.dismiss();
                MessageHelper mMessage = new MessageHelper(context);
                mMessage.showToast("Edit profile berhasil.");
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Edit profile gagal!", Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Loads the stored profile with act "get" and fills seven fields: the four contact fields plus
     * bank, norek and an. On any parse error it shows a load-failure toast instead.
     */
    public class LoadProfileTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        Context context;

        private EditText namaField, phoneField, emailField, alamatField, bankField, norekField, anField;

        private String logTag = "DataProfile", response = "";

        public LoadProfileTask(Context context, AppCompatEditText nama, AppCompatEditText phone, AppCompatEditText email, AppCompatEditText alamat, AppCompatEditText bank, AppCompatEditText norek, AppCompatEditText an) {
            this.context = context;
            this.namaField = nama;
            this.phoneField = phone;
            this.emailField = email;
            this.alamatField = alamat;
            this.bankField = bank;
            this.norekField = norek;
            this.anField = an;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon tunggu..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            context = FormEditProfile.this;
            SessionState.getInstance(context);

            String strUrl;
            strUrl = context.getString(R.string.base_url) + "data_profile.php";

            HashMap param = new HashMap<>();

            param.put("username", SessionPrefs.getLoginUsername(context));
            param.put("idagen", SessionPrefs.getIdAgen(context));
            param.put("password", SessionPrefs.getLoginPassword(context));
            param.put("merchant", SessionPrefs.getMerchant(context));
            param.put("act", "get");

            Log.d(logTag, "" + param.keySet());
            try {
                HttpClient client = new HttpClient();
                response = client.post(strUrl, param);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject myobj;
                String nama, phone, email, alamat;

                // An empty or non-JSON response throws here, so nothing is changed and only the
                // catch branch runs.
                myobj = new JSONObject(response);
                nama = myobj.getString("nama");
                phone = myobj.getString("phone");
                email = myobj.getString("email");
                alamat = myobj.getString("alamat");

                // Each of these three keys is read just before its setText. A reply missing
                // "norek" therefore leaves bank already updated while norek, an and the contact
                // fields keep their old text.
                bankField.setText(myobj.getString("bank"));
                norekField.setText(myobj.getString("norek"));
                anField.setText(myobj.getString("an"));
                namaField.setText(nama);
                phoneField.setText(phone);
                emailField.setText(email);
                alamatField.setText(alamat);

                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(context, "Gagal memuat data profile!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Written by ProfileImageTask on its worker thread and returned to onPostExecute. It stays
     * null if the download or the decoding fails.
     */
    Bitmap profileBitmap;
    /**
     * Deletes the whole cache directory and swallows any exception. It runs once in onCreate and
     * again after each successful crop result is handled.
     */
    public static void clearAppCache(Context context){
        try {
            // Clear Cache folder of application
            File file = context.getCacheDir();
            deleteRecursively(file);
        } catch (Exception e){}
    }

    /**
     * Deletes depth-first: all children, then the directory itself. It stops with false at the
     * first child that cannot be deleted, and returns false for null or for a path that is neither
     * a file nor a directory. For example, cache/a/b.txt is deleted as b.txt, then a, then cache.
     */
    public static boolean deleteRecursively(File file){
        if (file != null && file.isDirectory()) {
            String[] fileList = file.list();
            for (int i = 0; i < fileList.length; i++){
                boolean success = deleteRecursively(new File(file, fileList[i]));
                if (!success) return false;
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else return false;
    }

    /**
     * Installs the layout's toolbar as the action bar with a white title and an Up arrow. A tap on
     * that arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The argument is the Base64 image text, sent under "updatepic" together with the session
     * credentials. enqueue runs the call off the main thread, and Retrofit on Android delivers the
     * callback on the main thread, so the toasts below can be shown directly.
     */
    public void uploadProfilePhoto(String URLPOST){
        ApiService apiService = ApiClient.getRetrofitClient(context.getString(R.string.base_url)).create(ApiService.class);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("updatepic", URLPOST);
        postData.put("username", SessionPrefs.getLoginUsername(context));
        postData.put("idagen", SessionPrefs.getIdAgen(context));
        postData.put("password", SessionPrefs.getLoginPassword(context));
        postData.put("merchant", SessionPrefs.getMerchant(context));


        retrofit2.Call<UploadResponse> update = apiService.uploadUserPic(postData);

        update.enqueue(new retrofit2.Callback<UploadResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UploadResponse> call, Response<UploadResponse> response) {
                try {
                    // body() is null for a non-2xx reply, and the resulting exception lands in the
                    // catch, which shows the same failure toast.
                    final String url = response.body().getUrl();
                    final String success = response.body().getMessage();
                    // Only a message of "1" counts as success. Then the returned URL is saved as
                    // the session's profile photo through SessionPrefs.setFotoProfile.
                    if (success.equalsIgnoreCase("1")) {
                        SessionPrefs.setFotoProfile(context, url);
                    } else {
                        Toast.makeText(context, "Upload photo profile gagal!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(context, "Upload photo profile gagal!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UploadResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 203 are handled. CropImage.getActivityResult unpacks the
        // cropped image's Uri, or its error, from data.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The crop is first shown in avatarView, and that view's drawable is then used as
                // the source bitmap, so the preview and the upload come from the same pixels.
                avatarView.setImageURI(result.getUri());

                // A null drawable means setImageURI could not load the cropped Uri, so nothing is
                // encoded or uploaded.
                if(avatarView.getDrawable() == null){
                    Toast.makeText(context, "Belum memilih foto profile", Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap bitmap = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();

                    // shrink the bitmap until its JPEG is under 650 KB
                    byte[] image;
                    // Each pass compresses at JPEG quality 90 and measures whole kilobytes by
                    // integer division. For example, 1000x1000 giving 800 KB is rescaled to
                    // 950x950, then 902x902, and so on. The loop ends once the output drops below
                    // 650 KB; 665,599 bytes counts as 649 KB and ends it.
                    do {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        Log.e("BEFORE REDUCING", bitmap.getHeight() + " " + bitmap.getWidth()+" "+(bitmap.getRowBytes() * bitmap.getHeight() ));
                        Log.e("After REDUCING", bitmap.getHeight() + " " + bitmap.getWidth()+" "+(bitmap.getRowBytes() * bitmap.getHeight() ));

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                        image = stream.toByteArray();

                        // This repeats the loop condition, so the bitmap is scaled only when
                        // another pass will follow. The bytes that end the loop therefore always
                        // match the last compressed bitmap.
                        if (image.length / 1024 >= 650) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*0.95), (int)(bitmap.getHeight()*0.95), true);
                        }
                        Log.e("BYTE LENGTH", ""+image.length/1024);

                    } while (image.length / 1024 >= 650);
                    // Base64.DEFAULT wraps the output with line breaks; that text is passed
                    // unchanged as the "updatepic" value.
                    encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
                    uploadProfilePhoto(encodedImage);
                }
                // The cache is cleared after every successful crop result, whether or not an
                // upload was started.
                clearAppCache(context);
            }
            else if (resultCode == 204) {
                result.getError();
            }
        }
    }

    /**
     * Downloads the image at args[0] through URL.getContent and decodes it. try-with-resources
     * closes the stream even when decoding fails.
     */
    private class ProfileImageTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                profileBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return profileBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null bitmap means the download or decoding failed, so the avatar keeps whatever
            // the layout shows.
            if(image != null){
                avatarView.setImageBitmap(image);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_edit_profile);
        try {
            context = FormEditProfile.this;
            SessionState.getInstance(this);

            clearAppCache(context);

            // All views are bound before the tasks start, because the tasks keep these references
            // and write into them later.
            avatarView = findViewById(R.id.avatar);
            namaInput = findViewById(R.id.nama);
            phoneInput = findViewById(R.id.phone);
            emailInput = findViewById(R.id.email);
            alamatInput = findViewById(R.id.alamat);
            bankInput = findViewById(R.id.bank);
            norekInput = findViewById(R.id.norek);
            anInput = findViewById(R.id.an);
            addFotoButton = findViewById(R.id.addfoto);

            addFotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The crop is square, with a 40:40 ratio and a 40x40 minimum result. The
                    // result comes back to this activity's onActivityResult.
                    CropImage.ActivityBuilder builder = CropImage.activity();
                    builder.setActivityMenuIconColor(Color.GREEN);
                    builder.setFixAspectRatio(true);
                    builder.setAspectRatio(40, 40);
                    builder.setMinCropResultSize(40, 40);
                    builder.setActivityTitle("Perkecil foto profile");
                    builder.start(FormEditProfile.this);
                }
            });

            setupToolbar();

            LoadProfileTask task = new LoadProfileTask(context, namaInput, phoneInput, emailInput, alamatInput, bankInput, norekInput, anInput);
            // AsyncTask.execute runs tasks one after another on a single background executor, so
            // the photo download starts only after the profile request finishes.
            task.execute();

            ProfileImageTask profileImageTask =new ProfileImageTask();
            // The photo URL is base_url + "img_profile/" + idagen + "_" + merchant + ".jpg", built
            // from the values stored in SessionPrefs.
            profileImageTask.execute(context.getString(R.string.base_url) + "img_profile/" + SessionPrefs.getIdAgen(context) + "_" + SessionPrefs.getMerchant(context) + ".jpg");

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_done supplies the save action; onOptionsItemSelected treats every id other than Up
        // as a save.
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity. Any other item starts a new SaveProfileTask, so each tap sends
        // its own post.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
                SaveProfileTask task = new SaveProfileTask(context, namaInput, phoneInput, emailInput, alamatInput);
                task.execute();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
