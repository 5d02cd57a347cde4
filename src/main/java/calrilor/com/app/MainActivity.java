/*
 * Loads activity_main, constructs a ConnectionChecker, fetches the SessionState instance for this
 * context, runs a StartupTask, and places a new HomeFragment in containerView.
 */
package calrilor.com.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentTransaction;

import calrilor.com.app.history.HomeFragment;
import calrilor.com.app.inbox.StartupTask;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.SessionState;

public class MainActivity extends AppCompatActivity {

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        new ConnectionChecker(this);
        SessionState.getInstance(context);

        StartupTask startup = new StartupTask(context);
        startup.execute();

        // replace drops any fragment already in containerView, so a recreated activity still ends
        // up showing one new HomeFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        transaction.replace(R.id.containerView, homeFragment, null);
        transaction.commit();
    }
}
