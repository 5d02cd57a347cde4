package calrilor.com.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import c.j.a.d_2;
import c.j.a.i_2;
import c.j.a.m;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.history.PpobTransactionFragment;
import calrilor.com.app.history.PulsaTransactionFragment;
import calrilor.com.app.history.WithdrawHistoryFragment;
import calrilor.com.app.utils.DateFormatter;

public class TabsTransaksiPulsaPpob extends androidx.appcompat.app.c_2 {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;


    private void setupViewPager(ViewPager viewPager) {
        TransaksiPagerAdapter adapter = new TransaksiPagerAdapter(e());
        adapter.addFragment(PulsaTransactionFragment.newInstance(), "PULSA");
        adapter.addFragment(PpobTransactionFragment.newInstance(), "PPOB");
        adapter.addFragment(WithdrawHistoryFragment.newInstance(), "WITHDRAW");
        viewPager.setAdapter(adapter);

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
        a(toolbar);
        k().a("History Transaksi");
        k().d(true);
        DateFormatter.setStatusBarColor(this, R.color.colorPrimary);
    }

    @Override
    public boolean m() {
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


    private class TransaksiPagerAdapter extends m {

        private final List<d_2> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TransaksiPagerAdapter(i_2 fm) {
            super(fm);
        }

        @Override
        public int a() {
            return fragments.size();
        }

        @Override
        public CharSequence a(int position) {
            return titles.get(position);
        }

        public void addFragment(d_2 fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public d_2 c(int position) {
            return fragments.get(position);
        }
    }

}
