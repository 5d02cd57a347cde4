/*
 * Builds a payment menu screen. onCreateView inflates a layout holding a toolbar and a set of
 * floating action buttons, and registers one shared click listener on each button. When a button
 * is tapped, the listener branches on the view's id, writes a page title and a category string
 * into the SessionState singleton, and then opens a form activity for that product. Several
 * bill-payment buttons open the same bill form and differ only in the category they store, so the
 * session write must come before the launch. Going back, through the toolbar arrow or closeScreen,
 * shows a new HomeFragment.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.newppob.FormBeliDana;
import calrilor.com.app.newppob.FormBeliLinkAz;
import calrilor.com.app.newppob.FormBeliOvo;
import calrilor.com.app.newppob.FormBeliPaketData;
import calrilor.com.app.newppob.FormBeliPulsa;
import calrilor.com.app.newppob.FormBeliSaldoCinema;
import calrilor.com.app.newppob.FormBeliSaldoEtoll;
import calrilor.com.app.newppob.FormBeliSaldoGoPay;
import calrilor.com.app.newppob.FormBeliSaldoGrab;
import calrilor.com.app.newppob.FormBeliShopee;
import calrilor.com.app.newppob.FormBeliTokenPln;
import calrilor.com.app.newppob.FormBeliVoucher;
import calrilor.com.app.newppob.FormBeliVoucherGame;
import calrilor.com.app.newppob.FormTagihanPln;
import calrilor.com.app.scanner.GenerateQr;
import calrilor.com.app.utils.SessionState;

/**
 * Extends BaseFragment, which supplies showFragment; closeScreen below overrides a BaseFragment
 * hook to send the user back to the home screen.
 */
public class PayHomeFragment extends BaseFragment {

    /**
     * Only onCreateView assigns these references, and each one is used just to attach
     * clickListener. The listener identifies the tapped button by its view id, not by these
     * fields.
     */
    private FloatingActionButton
            pulsaButton,
            danaButton,
            linkAzButton,
            shopeeButton,
            trfBankButton,
            paketDataButton,
            voucherGameButton,
            tokenPlnButton,
            tagihanPlnButton,
            teleponRumahButton,
            pascabayarButton,
            cicilanButton,
            bpjsButton,
            tvButton,
            pdamButton,
            grabButton,
            cinemaButton,
            gopayButton,
            ovoButton,
            etollButton,
            voucherButton,
            scannerButton;
    /**
     * Assigned inside the try block of onCreateView and read later by closeScreen and
     * clickListener, so it stays null until onCreateView has reached that line.
     */
    private Context context;
    /**
     * Singleton obtained with the fragment's context. clickListener writes the chosen product's
     * page title and category into it before each form launch.
     */
    private SessionState sessionManager;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void closeScreen() {
        // Hands a fresh HomeFragment to BaseFragment's showFragment, using the context cached in
        // onCreateView.
        showFragment(context, new HomeFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // resolved against the container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_pay_home, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("ACMEPAY");
        toolbar.setSubtitle("acme payment");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        // The back arrow replaces whatever is in containerView with a new HomeFragment. This
        // transaction is not added to the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.containerView, fragment, null);
                transaction.commit();
            }
        });

        // All lookups and listener registrations share one try block. If any findViewById returns
        // null, the NullPointerException from the next setOnClickListener is printed, and every
        // button after it stays without a listener, but the view is still returned.
        try {
            context = getContext();
            sessionManager = SessionState.getInstance(context);

            grabButton = view.findViewById(R.id.grab);
            grabButton.setOnClickListener(clickListener);

            ovoButton = view.findViewById(R.id.ovo);
            ovoButton.setOnClickListener(clickListener);
            danaButton = view.findViewById(R.id.dana);
            danaButton.setOnClickListener(clickListener);
            linkAzButton = view.findViewById(R.id.linkaz);
            linkAzButton.setOnClickListener(clickListener);
            gopayButton = view.findViewById(R.id.gopay);
            gopayButton.setOnClickListener(clickListener);

            gopayButton = view.findViewById(R.id.gopay);
            gopayButton.setOnClickListener(clickListener);

            cinemaButton = view.findViewById(R.id.cinema);
            cinemaButton.setOnClickListener(clickListener);

            etollButton = view.findViewById(R.id.etoll);
            etollButton.setOnClickListener(clickListener);

            shopeeButton = view.findViewById(R.id.shopee);
            shopeeButton.setOnClickListener(clickListener);

            trfBankButton = view.findViewById(R.id.trfbank);
            trfBankButton.setOnClickListener(clickListener);

            // These four are looked up here, but their listeners are attached further down, after
            // the bill buttons. Only tap time matters for the listener, so splitting the steps
            // this way changes nothing as long as both steps run.
            pulsaButton = view.findViewById(R.id.pulsa1);
            paketDataButton = view.findViewById(R.id.paketdata1);
            tokenPlnButton = view.findViewById(R.id.tokenpln1);
            voucherGameButton = view.findViewById(R.id.vouchergame1);

            tagihanPlnButton = view.findViewById(R.id.tagihanpln1);
            tagihanPlnButton.setOnClickListener(clickListener);

            teleponRumahButton = view.findViewById(R.id.teleponrumah1);
            teleponRumahButton.setOnClickListener(clickListener);

            pascabayarButton = view.findViewById(R.id.pascabayar);
            pascabayarButton.setOnClickListener(clickListener);

            cicilanButton = view.findViewById(R.id.cicilan1);
            cicilanButton.setOnClickListener(clickListener);

            bpjsButton = view.findViewById(R.id.bpjs1);
            bpjsButton.setOnClickListener(clickListener);

            tvButton = view.findViewById(R.id.tv1);
            tvButton.setOnClickListener(clickListener);

            pdamButton = view.findViewById(R.id.pdam1);
            pdamButton.setOnClickListener(clickListener);

            pulsaButton.setOnClickListener(clickListener);
            paketDataButton.setOnClickListener(clickListener);
            voucherGameButton.setOnClickListener(clickListener);
            tokenPlnButton.setOnClickListener(clickListener);

            voucherButton = view.findViewById(R.id.voucher1);
            voucherButton.setOnClickListener(clickListener);

            scannerButton = view.findViewById(R.id.scanner);
            scannerButton.setOnClickListener(clickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // Stores the chosen product in the session and opens its purchase or bill form
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch goes by view id. Adding a product therefore means adding both a lookup with
            // setOnClickListener in onCreateView and a branch here. An id with no branch falls to
            // the final else and does nothing.
            int id = v.getId();
            Intent intent;

            // The scanner path writes no session state. It uses request code 123, unlike the 0
            // used for every form launch, so its result can be told apart from form results.
            if (id == R.id.scanner) {
                intent = new Intent(context, GenerateQr.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 123);
                return;
            } else {
                // Pulsa and the seven bill branches add CLEAR_TOP. If the target activity is
                // already in the task, the activities above it are finished and that instance is
                // brought forward instead of a new one being stacked. Most other form branches
                // only suppress the launch animation.
                if (id == R.id.pulsa1) {
                    sessionManager.setPageTitle("Beli Pulsa");
                    sessionManager.setCategory("pulsa");
                    intent = new Intent(getContext(), FormBeliPulsa.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.paketdata1) {
                    sessionManager.setCategory("paket_data");
                    sessionManager.setPageTitle("Beli Paket Data");
                    intent = new Intent(getContext(), FormBeliPaketData.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.tokenpln1) {
                    sessionManager.setCategory("token_pln");
                    sessionManager.setPageTitle("Beli Token Listrik");
                    intent = new Intent(getContext(), FormBeliTokenPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.grab) {
                    sessionManager.setCategory("grab");
                    sessionManager.setPageTitle("Topup Saldo");
                    intent = new Intent(getContext(), FormBeliSaldoGrab.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (id == R.id.cinema) {
                    sessionManager.setCategory("cinema");
                    sessionManager.setPageTitle("Cinema");
                    intent = new Intent(getContext(), FormBeliSaldoCinema.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (id == R.id.ovo) {
                    sessionManager.setCategory("ovo");
                    sessionManager.setPageTitle("Topup Saldo Ovo");
                    intent = new Intent(getContext(), FormBeliOvo.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.dana) {
                    sessionManager.setCategory("dana");
                    sessionManager.setPageTitle("Topup Saldo Dana");
                    intent = new Intent(getContext(), FormBeliDana.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.linkaz) {
                    sessionManager.setCategory("linkaz");
                    sessionManager.setPageTitle("Topup Link Az");
                    intent = new Intent(getContext(), FormBeliLinkAz.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.etoll) {
                    sessionManager.setCategory("etoll");
                    sessionManager.setPageTitle("Topup Emoney");
                    intent = new Intent(getContext(), FormBeliSaldoEtoll.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.shopee) {
                    sessionManager.setCategory("shopee");
                    sessionManager.setPageTitle("Topup Shopee");
                    intent = new Intent(getContext(), FormBeliShopee.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.gopay) {
                    sessionManager.setCategory("gopay");
                    sessionManager.setPageTitle("Topup Emoney");
                    intent = new Intent(getContext(), FormBeliSaldoGoPay.class);
                    // setFlags replaces every flag, so unlike the other branches this intent
                    // carries no NO_ANIMATION. It also returns early, skipping the shared
                    // startActivityForResult(intent, 0) and the transition override below.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    return;
                } else if (id == R.id.vouchergame1) {
                    sessionManager.setCategory("voucher_game");
                    sessionManager.setPageTitle("Beli Voucher");
                    intent = new Intent(getContext(), FormBeliVoucherGame.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.voucher1) {
                    sessionManager.setCategory("voucher");
                    sessionManager.setPageTitle("Beli Voucher");
                    intent = new Intent(getContext(), FormBeliVoucher.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } else if (id == R.id.tagihanpln1) {
                    sessionManager.setPageTitle("Bayar Tagihan Listrik");
                    sessionManager.setCategory("pln");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.teleponrumah1) {
                    sessionManager.setPageTitle("Bayar Tagihan Telkom");
                    sessionManager.setCategory("telkom");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.pascabayar) {
                    sessionManager.setPageTitle("Pascabayar");
                    sessionManager.setCategory("pascabayar");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.cicilan1) {
                    sessionManager.setPageTitle("Bayar Cicilan");
                    sessionManager.setCategory("finance");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.bpjs1) {
                    sessionManager.setPageTitle("Bayar BPJS");
                    sessionManager.setCategory("bpjs");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.tv1) {
                    sessionManager.setPageTitle("Bayar Televisi");
                    sessionManager.setCategory("tv");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.pdam1) {
                    sessionManager.setPageTitle("Bayar PDAM");
                    sessionManager.setCategory("pdam");
                    intent = new Intent(getContext(), FormTagihanPln.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (id == R.id.trfbank) {
                    new MessageHelper(context).showToast("Dalam pengembangan");
                    return;
                } else {
                    return;
                }
            }

            // Only branches that assigned an intent reach this point; the scanner, gopay,
            // bank-transfer and unknown-id paths all return earlier. Every form launched here uses
            // request code 0.
            startActivityForResult(intent, 0);
            // Passing 0 for both animations removes the activity transition, in line with the
            // NO_ANIMATION flag most branches set on the intent.
            getActivity().overridePendingTransition(0, 0);
        }
    };
}
