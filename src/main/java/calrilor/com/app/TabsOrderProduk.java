/*
 * Shows order status in five tabs, each an OrderHistoryFragment for one status key, in the order
 * pending, proses, kemas, kirim, terima. The intent must carry a "status" extra that is a numeric
 * string, which selects the starting tab. It must also carry a "froms" extra, which decides where
 * the up arrow leads: MainActivity when "froms" is "home", otherwise ProfileWallet. onCreate loads
 * the layout before the toolbar and tabs are set up, because both look up views in it.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.history.OrderHistoryFragment;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.widget.ProfileWallet;

public class TabsOrderProduk extends androidx.appcompat.app.AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;

    private SessionState orderFilterManager;


    private void setupViewPager(ViewPager viewPager) {
        OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());
        // Positions run 0 through 4 in this order, which is the index space the "status" extra
        // refers to.
        adapter.addFragment(OrderHistoryFragment.newInstance("pending"), "PENDING");
        adapter.addFragment(OrderHistoryFragment.newInstance("proses"), "PROSES");
        adapter.addFragment(OrderHistoryFragment.newInstance("kemas"), "KEMAS");
        adapter.addFragment(OrderHistoryFragment.newInstance("kirim"), "KIRIM");
        adapter.addFragment(OrderHistoryFragment.newInstance("terima"), "TERIMA");
        viewPager.setAdapter(adapter);

        String status = getIntent().getExtras().getString("status");
        // "status" must be a decimal string. For example, "2" opens the KEMAS tab. Anything
        // non-numeric makes parseInt throw.
        int stat = Integer.parseInt(status);

        // The tab is selected before TabLayout is linked in setupTabs, and linking picks up the
        // pager's current item.
        viewPager.setCurrentItem(stat);
    }

    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Status Order Produk");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateFormatter.setStatusBarColor(this, R.color.colorPrimary);
    }

    @Override
    public boolean onSupportNavigateUp() {
        String froms = getIntent().getExtras().getString("froms");
        if (froms.equals("home")){
            startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("gohome", true));
        }else {
            startActivity(new Intent(context, ProfileWallet.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("goprofile", true));
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_tabs_voucher);
        orderFilterManager = SessionState.getInstance(context);
        orderFilterManager.echo("pending");
        setupToolbar();
        setupTabs();
    }

    /**
     * Parallel fragment and title lists. addFragment appends to both, so a tab's position indexes
     * both lists.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm) {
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
