/*
 * Shows a Deposit screen with three swipeable tabs, DEPOSIT, ORDER and TRANSFER, backed by a
 * private FragmentPagerAdapter. onCreate sets the layout before setupToolbar and setupTabs,
 * because both of them look up views in it. The toolbar's up arrow finishes the activity. Two menu
 * actions open the deposit transfer form and the deposit order form.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.history.DepositListFragment;
import calrilor.com.app.history.HistoryOrderDepositFragment;
import calrilor.com.app.history.TransferDepositFragment;
import calrilor.com.app.utils.DateFormatter;

public class TabsDeposit extends androidx.appcompat.app.AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;


    /**
     * Tab positions follow the order of the addFragment calls: 0 is DEPOSIT, 1 is ORDER, 2 is
     * TRANSFER.
     */
    private void setupViewPager(ViewPager viewPager) {
        DepositPagerAdapter adapter = new DepositPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(DepositListFragment.newInstance(), "DEPOSIT");
        adapter.addFragment(HistoryOrderDepositFragment.newInstance(), "ORDER");
        adapter.addFragment(TransferDepositFragment.newInstance(), "TRANSFER");
        viewPager.setAdapter(adapter);

    }

    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        // Linking after the adapter is set lets each tab take its label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Deposit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateFormatter.setStatusBarColor(this, R.color.colorPrimary);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_tabs_deposit);
        setupToolbar();
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_deposit, menu);
        // All inflated menu icons are tinted white to suit the toolbar.
        DateFormatter.tintMenuIcons(menu, Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.transfer) {
            startActivity(new Intent(context, FormTransferDepositPpob.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("transferdeposit", true));
        }

        if (item.getItemId() == R.id.buy_deposit) {
            // Opens OrderDeposit with CLEAR_TOP, no transition animation and a true "orderdeposit"
            // extra.
            startActivity(new Intent(context, OrderDeposit.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("orderdeposit", true));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in parallel lists. addFragment appends to both, so index i in
     * each list refers to the same tab, and getCount is the number of fragments.
     */
    private class DepositPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public DepositPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
