/*
 * Shows transaction history as two swipeable tabs, the Pulsa and PPOB history fragments, under a
 * toolbar whose back arrow finishes the activity. onCreate inflates the layout first, then runs
 * setupToolbar and setupTabs. setupTabs builds a HistoryPagerAdapter, registers both fragments
 * with their titles, attaches it to the ViewPager, and finally links the TabLayout, which takes
 * its labels from getPageTitle.
 */
package calrilor.com.app.newppob;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.history.PpobTransactionFragment;
import calrilor.com.app.history.PulsaTransactionFragment;

public class HistoriTransaksiPayment extends androidx.appcompat.app.AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupViewPager(ViewPager viewPager) {
        HistoryPagerAdapter adapter = new HistoryPagerAdapter(getSupportFragmentManager());

        // Adding fragments to the adapter with respective titles
        adapter.addFragment(PulsaTransactionFragment.newInstance(), "History Pulsa");
        adapter.addFragment(PpobTransactionFragment.newInstance(), "History PPOB");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position i in getItem and getPageTitle
     * refers to the same page.
     */
    private class HistoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * Appends to both lists together. It is called only before the adapter is attached, so
         * getCount already sees every page without a change notification.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tab_layout);
        // Runs after setupViewPager, so the pager already has an adapter whose page titles become
        // the tab labels.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("History");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori_transaksi_payment);

        setupToolbar();
        setupTabs();
    }

}
