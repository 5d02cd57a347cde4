package calrilor.com.app.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import customfonts.MyTextView;

import calrilor.com.app.ChatWebView;
import calrilor.com.app.MainInbox;
import calrilor.com.app.R;
import calrilor.com.app.TabsDeposit;
import calrilor.com.app.TabsTransaksiPulsaPpob;
import calrilor.com.app.TabsVoucher;
import calrilor.com.app.inbox.CounterTask;
import calrilor.com.app.mlm.FormSignUp;
import calrilor.com.app.mlm.NetworkTree;
import calrilor.com.app.mlm.Reward;
import calrilor.com.app.newppob.HistoriTransaksiPayment;
import calrilor.com.app.newppob.Informasi;
import calrilor.com.app.utils.SessionPrefs;

/**
 * Home screen in MainActivity's containerView: the member's saldo, poin and cashback with the
 * message and pending-order badges, filled by CounterTask from cek_saldo.php each time the screen
 * shows, and one entry to each screen of the app.
 */
public class HomeFragment extends BaseFragment {

    private Context context;
    private TextView saldoText, poinText, cashbackText;
    private MyTextView messageBadge, pulsaBadge, ppobBadge, produkBadge;

    /**
     * The back key on the home screen leaves the app.
     */
    @Override
    protected void closeScreen() {
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getContext();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setSubtitle(SessionPrefs.getNamaUser(context));

        saldoText = view.findViewById(R.id.saldo);
        poinText = view.findViewById(R.id.poin);
        cashbackText = view.findViewById(R.id.cashback);
        messageBadge = view.findViewById(R.id.badge_message);
        pulsaBadge = view.findViewById(R.id.badge_pulsa);
        ppobBadge = view.findViewById(R.id.badge_ppob);
        produkBadge = view.findViewById(R.id.badge_produk);

        int[] entries = {R.id.menu_deposit, R.id.menu_voucher, R.id.menu_transaksi, R.id.menu_histori_payment,
                R.id.menu_reward, R.id.menu_network, R.id.menu_signup, R.id.menu_informasi, R.id.menu_inbox,
                R.id.menu_chat, R.id.menu_ppob};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new CounterTask(context, saldoText, poinText, cashbackText, messageBadge, pulsaBadge, ppobBadge, produkBadge).execute();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent;
            if (id == R.id.menu_deposit) {
                intent = new Intent(context, TabsDeposit.class);
            } else if (id == R.id.menu_voucher) {
                intent = new Intent(context, TabsVoucher.class);
            } else if (id == R.id.menu_transaksi) {
                intent = new Intent(context, TabsTransaksiPulsaPpob.class);
            } else if (id == R.id.menu_histori_payment) {
                intent = new Intent(context, HistoriTransaksiPayment.class);
            } else if (id == R.id.menu_reward) {
                intent = new Intent(context, Reward.class);
            } else if (id == R.id.menu_network) {
                intent = new Intent(context, NetworkTree.class);
            } else if (id == R.id.menu_signup) {
                intent = new Intent(context, FormSignUp.class);
            } else if (id == R.id.menu_informasi) {
                intent = new Intent(context, Informasi.class);
            } else if (id == R.id.menu_inbox) {
                intent = new Intent(context, MainInbox.class);
            } else if (id == R.id.menu_chat) {
                intent = new Intent(context, ChatWebView.class);
            } else if (id == R.id.menu_ppob) {
                showFragment(context, new PayHomeFragment());
                return;
            } else {
                return;
            }
            startActivity(intent);
        }
    };
}
