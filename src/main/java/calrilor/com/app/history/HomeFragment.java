/*
 * Builds the home screen each time the view is created. onCreateView binds the balance and badge
 * views, gives the menu entries the shared clickListener, then starts both the banner request and
 * ProductListTask. The context field is set there and read later by the Retrofit callback, the
 * task, the tap handlers and onResume, all of which the fragment lifecycle runs after
 * onCreateView. ProductListTask refills the products list and hands that same instance to
 * ShopProductAdapter, and the tap handler indexes it by row position.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import customfonts.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import calrilor.com.app.ChatWebView;
import calrilor.com.app.MainInbox;
import calrilor.com.app.R;
import calrilor.com.app.RecyclerItemClickListener;
import calrilor.com.app.TabsDeposit;
import calrilor.com.app.TabsOrderProduk;
import calrilor.com.app.TabsTransaksiPulsaPpob;
import calrilor.com.app.TabsVoucher;
import calrilor.com.app.adapter.ShopProductAdapter;
import calrilor.com.app.api.Product;
import calrilor.com.app.inbox.CounterTask;
import calrilor.com.app.mlm.DetailProduk;
import calrilor.com.app.mlm.FormSignUp;
import calrilor.com.app.mlm.NetworkTree;
import calrilor.com.app.mlm.Reward;
import calrilor.com.app.mlm.WebView;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.newppob.HistoriTransaksiPayment;
import calrilor.com.app.newppob.Informasi;
import calrilor.com.app.rest.RestClient;
import calrilor.com.app.rest.model.BannerItem;
import calrilor.com.app.rest.model.BannerResponse;
import calrilor.com.app.rest.service.BannerService;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.widget.ProfileWallet;

/**
 * Home screen in MainActivity's containerView: the member's saldo, poin and cashback with the
 * message and pending-order badges, filled by CounterTask from cek_saldo.php each time the screen
 * shows, and one entry to each screen of the app.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Set in onCreateView and kept for the callbacks and tasks started there, so none of them may
     * run before the view exists.
     */
    private Context context;
    private TextView saldoText, poinText, cashbackText;
    private MyTextView messageBadge, pulsaBadge, ppobBadge, produkBadge;
    private ViewPager bannerPager;
    private RecyclerView productList;
    /**
     * Cleared and refilled on the main thread in ProductListTask.onPostExecute, then given by
     * reference to the adapter, so adapter positions index this list.
     */
    private List<Product> products = new ArrayList<>();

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

        // Each id must exist in fragment_home, because a missing one makes findViewById return
        // null and setOnClickListener throw. The clickListener field is already set here, since
        // field initializers run at construction, before onCreateView.
        int[] entries = {R.id.menu_deposit, R.id.menu_voucher, R.id.menu_transaksi, R.id.menu_histori_payment,
                R.id.menu_reward, R.id.menu_network, R.id.menu_signup, R.id.menu_informasi, R.id.menu_inbox,
                R.id.menu_chat, R.id.menu_profile, R.id.menu_member_page, R.id.menu_order_produk, R.id.menu_ppob};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(clickListener);
        }

        bannerPager = view.findViewById(R.id.banner_pager);
        loadBanners();

        // the shop's products; a tap opens the product's detail
        productList = view.findViewById(R.id.list_produk);
        productList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        productList.addOnItemTouchListener(new RecyclerItemClickListener(context, productList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows come from the adapter built over this same list, so position picks the
                // tapped product. Its int id is stored as text before DetailProduk starts, so id
                // 12 is stored as "12".
                SessionPrefs.setIdProduk(context, String.valueOf(products.get(position).getId()));
                startActivity(new Intent(context, DetailProduk.class));
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
        // Started after the tap listener is attached. Its result replaces products on the main
        // thread.
        new ProductListTask().execute();
        return view;
    }

    /**
     * Promotion banners from rest.service.BannerService, one SlideFragment a banner.
     */
    private void loadBanners() {
        // The static base URL is taken from the same base_url resource that the HttpClient
        // requests use, and it is assigned before the banner service is created.
        RestClient.BASE_URL = context.getString(R.string.base_url);
        RestClient.createService(BannerService.class, null, null).getBanners().enqueue(new Callback<BannerResponse>() {
            @Override
            public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                // Retrofit leaves body null on an unsuccessful response, and
                // getChildFragmentManager throws once the fragment is detached, so both cases
                // return here without touching the pager.
                if (response.body() == null || response.body().data == null || !isAdded()) {
                    return;
                }
                final List<BannerItem> banners = response.body().data;
                // Pages live in the child fragment manager. With this behavior only the visible
                // page is resumed, and the state adapter may destroy off-screen pages and rebuild
                // them through getItem.
                bannerPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        // Each page is built from the id and photo of the banner at its position
                        // in the captured list.
                        return SlideFragment.newInstance(banners.get(position).id, banners.get(position).photo);
                    }

                    @Override
                    public int getCount() {
                        return banners.size();
                    }
                });
            }

            @Override
            public void onFailure(Call<BannerResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The shop's products from data_produk.php (act=list) into the home screen's product list.
     */
    private class ProductListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> param = new HashMap<>();
            param.put("username", SessionPrefs.getLoginUsername(context));
            param.put("idagen", SessionPrefs.getIdAgen(context));
            param.put("password", SessionPrefs.getLoginPassword(context));
            param.put("merchant", SessionPrefs.getMerchant(context));
            // Sends the same login fields as the other requests, plus act set to list.
            param.put("act", "list");
            // Runs off the main thread. Whatever post returns is handed to onPostExecute unparsed.
            return new HttpClient().post(context.getString(R.string.base_url) + "data_produk.php", param);
        }

        @Override
        protected void onPostExecute(String response) {
            // Parsing runs on the main thread. A body that is not a JSON array, a missing key or a
            // non-numeric id lands in the catch, which only prints the trace and sets no adapter.
            try {
                JSONArray list = new JSONArray(response);
                products.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    // The server's poin value fills the price slot. For example,
                    // {"id":"12","judul":"Pen","poin":"500","foto":"p.jpg"} becomes Product(12,
                    // "Pen", "500", "p.jpg").
                    products.add(new Product(Integer.parseInt(p.getString("id")), p.getString("judul"), p.getString("poin"), p.getString("foto")));
                }
                productList.setAdapter(new ShopProductAdapter(context, products));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the views bound in onCreateView in this order: saldo, poin, cashback, then the
        // message, pulsa, PPOB and produk badges.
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
            } else if (id == R.id.menu_profile) {
                intent = new Intent(context, ProfileWallet.class);
            } else if (id == R.id.menu_member_page) {
                // The member page opens the WebView screen with profil.php in its linky extra.
                intent = new Intent(context, WebView.class).putExtra("linky", "profil.php");
            } else if (id == R.id.menu_order_produk) {
                // Product orders open with froms set to home and status set to 0.
                intent = new Intent(context, TabsOrderProduk.class).putExtra("froms", "home").putExtra("status", "0");
            } else if (id == R.id.menu_ppob) {
                // PPOB swaps in PayHomeFragment through the inherited showFragment instead of
                // starting an activity. It returns here because intent is never assigned on this
                // path.
                showFragment(context, new PayHomeFragment());
                return;
            } else {
                // Unknown ids return as well. Java requires intent to be assigned before
                // startActivity, so every path that assigns nothing must leave here.
                return;
            }
            startActivity(intent);
        }
    };
}
