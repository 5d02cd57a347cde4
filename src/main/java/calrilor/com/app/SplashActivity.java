/*
 * Runs the launch screen. It animates the welcome text and logo, restarts Services, starts
 * GcmRegisterTask and downloads the merchant logo. After SPLASH_DELAY a runnable posted on
 * splashHandler routes the user: to MainActivity when a connection exists and the stored session
 * login is "masuk", and to SignIn otherwise, after which the cache directory is cleared. With no
 * connection, it shows a dialog that can't be dismissed and whose button finishes the activity.
 * onDestroy removes the pending runnable, so a destroyed splash screen does not navigate.
 */
package calrilor.com.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import customfonts.MyTextView;
import customfonts.MyTextViewSplash;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import calrilor.com.app.fcm.GcmRegisterTask;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.Services;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class SplashActivity extends Activity {

    /**
     * 4000 ms matches the welcome animation: a 2000 ms start delay plus 2000 ms of running ends at
     * 4000 ms, when routing happens.
     */
    private static int SPLASH_DELAY = 4000;

    private Context context;

    /**
     * Written by SplashLogoLoader on its background thread.
     */
    Bitmap splashLogo;

    private ImageView logoView;



    private ConnectionChecker connectionChecker;

    /**
     * Created during construction on the main thread, so the posted runnable also runs there and
     * can touch views and start activities.
     */
    private final Handler splashHandler = new Handler();

    private MyTextViewSplash welcomeText;

    private MyTextView versionText;

    /**
     * Scales the welcome text from 5x down to 1x on both axes while fading it from 0 to 1. All
     * three animators run together for 2000 ms after a 2000 ms delay. The logo is made fully
     * opaque before the fade animation from resources plays on it.
     */
    private void animateWelcome() {
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(findViewById(R.id.welcome_text), "scaleX", 5f, 1f);
        scaleInX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleInX.setDuration(2000);

        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(findViewById(R.id.welcome_text), "scaleY", 5f, 1f);
        scaleInY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleInY.setDuration(2000);


        ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(findViewById(R.id.welcome_text), "alpha", 0f, 1f);
        fadeInAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAlpha.setDuration(2000);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleInX).with(scaleInY).with(fadeInAlpha);
        set.setStartDelay(2000);
        set.start();

        findViewById(R.id.logo).setAlpha(1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade);
        findViewById(R.id.logo).startAnimation(anim);
    }

    /**
     * Deletes the app cache directory, including the directory itself. Any exception is swallowed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first, so a directory is removed only after all of its children. The first
     * child that fails stops the walk and returns false, leaving the remaining entries in place.
     * Null, or a path that is neither a file nor a directory, returns false. For example, for dir
     * containing a.txt and sub/b.txt, the files go first, then sub, then dir.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if(fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        animateWelcome();
        // Stopping and then starting Services makes each launch begin it afresh.
        stopService(new Intent(getApplicationContext(), Services.class));
        startService(new Intent(getApplicationContext(), Services.class));

        context = this;
        SessionState.getInstance(context);
        // Hides the navigation bar while the splash screen shows.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        try {
            // A missing package info falls to the catch below, which also skips the logo download
            // and GcmRegisterTask.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            welcomeText = findViewById(R.id.welcome_text);
            versionText = findViewById(R.id.versi);
            versionText.setText(context.getString(R.string.copyright) + "\nVersi "+ versionName);
            welcomeText.setText("");

            // The delayed runnable reads this checker, so it has to be created during onCreate.
            connectionChecker = new ConnectionChecker(context);
            logoView = findViewById(R.id.logo);
            final SplashLogoLoader logoLoader = new SplashLogoLoader();
            logoLoader.execute(context.getString(R.string.base_url)+"logo/"+ SessionPrefs.getMerchant(context) + "_splash.png");

            final GcmRegisterTask fcmTask = new GcmRegisterTask(context);
            fcmTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                    // Connectivity is checked when the delay expires, not at launch.
                    if (connectionChecker.isConnected()) {
                        if (SessionPrefs.getSessionLogin(context).equals("masuk")) {
                            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("issplash", true));
                            finish();
                        } else {
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                startActivity(new Intent(context, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("issplash", true));
                                finish();
                            }else{
                                startActivity(new Intent(context, SignIn.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("issplash", true));
                                finish();
                            }
                            // The cache is cleared only on the logged-out path, after SignIn has
                            // been started.
                            clearCache(context);
                        }
                    } else {
                        // setCancelable(false) leaves the Ok button as the only way out, and that
                        // button finishes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(Html.fromHtml("<b>WARNING!!</b><hr>"))
                                        .setMessage(Html.fromHtml("Mohon periksa jaringan internet mobile Anda."))
                                        .setCancelable(false)
                                        .setNegativeButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        finish();
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                    }

            }
        }, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending callback stops the routing runnable from firing after the
        // activity has gone.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Downloads and decodes the splash logo in the background and shows it only if it decoded. The
     * stream is closed in a finally block that checks for null.
     */
    private class SplashLogoLoader extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            InputStream in = null;
            try {
                in = (InputStream)new URL(strings[0]).getContent();
                splashLogo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the field, which is still null if the download or decode failed.
            return splashLogo;
        }

        @Override
        protected void onPostExecute(Bitmap splashLogo) {
            if (splashLogo != null) {
                logoView.setImageBitmap(splashLogo);
            }
        }
    }
}
