/*
 * Binds Payment entries to rows that show a title, the status in the price field, and a subtitle
 * rendered from HTML. Each view holder starts an AsyncTask when it is created. The task downloads
 * an operator logo from a URL built from the base_url resource and the lower-cased product name in
 * SessionState. The decoded bitmap goes through the adapter-wide logo2 field that every holder's
 * task shares. Rows animate in through ViewAnimator the first time a higher position is bound.
 * After the list's first scroll-state change, the animator receives -1 instead of the position.
 */
package calrilor.com.app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class NominalAdapter extends RecyclerView.Adapter<NominalAdapter.NominalViewHolder> {

    /**
     * Written on background threads by every LogoLoadTask and returned as that task's result.
     */
    private Bitmap logo2;
    private int animationType = ViewAnimator.NONE;
    /**
     * The highest position animated so far; it only grows, so rows scrolled back into view are not
     * animated again.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Starts true and is set to false on the first scroll-state change; nothing sets it back to
     * true.
     */
    private boolean animate = true;
    private Context context;
    private SessionState operatorInfo;
    private List<Payment> items;

    public NominalAdapter(Context context, SessionState operatorInfo, List<Payment> items, int animationType) {
        this.context = context;
        this.operatorInfo = operatorInfo;
        this.items = items;
        this.animationType = animationType;
    }

    public class NominalViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;
        public TextView title, description, price;

        public NominalViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_product);
            description = view.findViewById(R.id.txt_desc);
            price = view.findViewById(R.id.txt_price);
            this.logo = view.findViewById(R.id.img_product_2);
            // The URL depends only on operatorInfo, so every holder downloads the same logo; a
            // product name "Abc" gives base_url + "logooperator/abc.png". Rebinding a recycled
            // holder does not start a new download.
            new LogoLoadTask().execute(context.getString(R.string.base_url) + "logooperator/" + operatorInfo.getProductName().toLowerCase() + ".png");
        }

        private class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Downloads the operator logo; on failure the last loaded logo is returned
            @Override
            protected Bitmap doInBackground(String... args) {
                // URL.getContent yields an InputStream for image responses; any other result makes
                // the cast throw, and the catch below absorbs it. try-with-resources closes the
                // stream.
                try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                    // decodeStream returns null for data it cannot decode, and that null
                    // overwrites any logo stored earlier.
                    logo2 = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return logo2;
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                // On a null result the image view keeps whatever the layout already shows.
                if (image != null) {
                    logo.setImageBitmap(image);
                }
            }
        }
    }

    /**
     * If positions 0, 1 and 2 are bound in that order, each one animates; binding 1 again after
     * scrolling back fails the 1 > 2 test and shows the row without animation.
     */
    private void animateIn(View view, int position) {
        if(position > lastAnimatedPosition) {
            ViewAnimator.animate(view, animate ? position : -1, animationType);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new scroll listener is added on each attach and is never removed here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animate = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public NominalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.nominal_item, parent, false);
        return new NominalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NominalViewHolder holder, final int position) {
        Log.e("onBindViewHolder","onBindViewHolder : " + position);
        if(holder instanceof NominalViewHolder) {
            Payment item = items.get(position);
            holder.title.setText(item.getTitle());
            // The status string is shown in the view named for the price.
            holder.price.setText(item.getStatus());
            // The subtitle is treated as HTML markup, so tags in it are rendered rather than shown
            // as text.
            holder.description.setText(Html.fromHtml(item.getSubtitle()));
            animateIn(holder.itemView, position);
        }
    }
}
