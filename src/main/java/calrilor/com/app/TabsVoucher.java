/*
 * Hosts three tabbed pages, VoucherFragment, OrderFragment and TransferVoucherFragment, in a
 * ViewPager linked to a TabLayout, under a toolbar with a back arrow and a menu. onCreate sets the
 * layout and then builds the toolbar and tabs, which both look up views from it. Up navigation
 * returns to MainActivity with a "gohome" extra. The menu's transfer and buy items open
 * FormTransferVoucher and OrderVoucher, each with its own boolean extra.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.fragment.OrderFragment;
import calrilor.com.app.history.TransferVoucherFragment;
import calrilor.com.app.history.VoucherFragment;
import calrilor.com.app.utils.DateFormatter;

public class TabsVoucher extends AppCompatActivity {

        private ViewPager viewPager;
        private TabLayout tabLayout;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        this.setContentView(R.layout.activity_tabs_voucher);

        // Both calls find views by id, so they must come after setContentView or they would get
        // null.
        this.setupToolbar();
        this.setupTabs();
    }


    private void setupToolbar() {

            Toolbar toolbar = this.findViewById(R.id.toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so
            // these two lines depend on that order.
            getSupportActionBar().setTitle("Voucher");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateFormatter.setStatusBarColor(this, R.color.colorPrimary);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up always goes to MainActivity with "gohome" set, not to whatever screen sits below this
        // one. CLEAR_TOP with SINGLE_TOP returns to an existing instance instead of stacking a new one.
        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        homeIntent.putExtra("gohome",true);
        startActivity(homeIntent);
        // finish() removes this screen even when CLEAR_TOP did not, so Back from home does not
        // land here again.
        finish();
        return true;
    }

    private void setupTabs() {
        this.viewPager = this.findViewById(R.id.view_pager);
        this.setupViewPager(this.viewPager);

        this.tabLayout = this.findViewById(R.id.tab_layout);
        // setupWithViewPager builds one tab per adapter page and labels it with getPageTitle, so
        // the adapter must already be set, as setupViewPager does above.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager());

        // The order of addFragment calls fixes tab order and page index: 0 VOUCHER, 1 ORDER, 2
        // TRANSFER.
        adapter.addFragment(VoucherFragment.newInstance(), "VOUCHER");
        adapter.addFragment(OrderFragment.newInstance(), "ORDER");
        adapter.addFragment(TransferVoucherFragment.newInstance(), "TRANSFER");

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_voucher, menu);
        DateFormatter.setMenuIconColor(menu, Color.WHITE);
        return true;
    }


    /**
     * Keeps fragments and titles in two parallel lists that only addFragment changes, so index i
     * of one always matches index i of the other. FragmentPagerAdapter keeps created pages in the
     * FragmentManager and reuses them by position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked on its own and the event still goes to super, so the return value
        // always comes from the base class, even when a screen was started here.
        if(item.getItemId()==R.id.transfer){
            Intent x1 = new Intent(context, FormTransferVoucher.class);
            // CLEAR_TOP matters only if a FormTransferVoucher is already in the task; otherwise a
            // new one starts on top of this screen.
            x1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            x1.putExtra("transferdeposit",true);
            startActivity(x1);
        }
        if(item.getItemId()==R.id.buy_voucher){
            Intent xng = new Intent(context, OrderVoucher.class);
            xng.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            xng.putExtra("ordervoucher",true);
            startActivity(xng);
        }
        return super.onOptionsItemSelected(item);
    }
}
