/*
 * Shows transaction history in three swipeable tabs, PULSA, PPOB and WITHDRAW, each backed by its
 * own history fragment through a private FragmentPagerAdapter. The toolbar's up arrow finishes the
 * activity. onCreate sets the layout before setting up the toolbar and tabs, because both look up
 * views in it.
 */
package calrilor.com.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.history.PpobTransactionFragment;
import calrilor.com.app.history.PulsaTransactionFragment;
import calrilor.com.app.history.WithdrawHistoryFragment;
import calrilor.com.app.utils.DateFormatter;

public class TabsTransaksiPulsaPpob extends androidx.appcompat.app.AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;


    /**
     * Tab positions follow the order of the addFragment calls: 0 is PULSA, 1 is PPOB, 2 is
     * WITHDRAW.
     */
    private void setupViewPager(ViewPager viewPager) {
        TransaksiPagerAdapter adapter = new TransaksiPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PulsaTransactionFragment.newInstance(), "PULSA");
        adapter.addFragment(PpobTransactionFragment.newInstance(), "PPOB");
        adapter.addFragment(WithdrawHistoryFragment.newInstance(), "WITHDRAW");
        viewPager.setAdapter(adapter);

    }

    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        // Linking after the adapter is set gives each tab its label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History Transaksi");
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
        setContentView(R.layout.activity_histori_transaksi_payment);
        setupToolbar();
        setupTabs();
    }


    /**
     * Fragments and titles are kept in parallel lists that addFragment grows together, so position
     * i returns the matching fragment and title.
     */
    private class TransaksiPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TransaksiPagerAdapter(FragmentManager fm) {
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
