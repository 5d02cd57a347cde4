/*
 * Binds NominalItem entries into nominal_item rows with product, price, an HTML description and an
 * optional image, and animates rows through ViewAnimator as they first appear. Each bind also
 * writes into the shared SessionState through setCode: the row's image URL, or an empty string
 * when it has none. Because binds follow layout and scroll order, the value left in SessionState
 * is the one from whichever row was bound last.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimator;

public class NominalAdapter extends RecyclerView.Adapter<NominalAdapter.NominalViewHolder> {

    private List<NominalItem> items;
    private SessionState handler;
    private Context context;
    private int animationType = ViewAnimator.NONE;
    /**
     * Highest position already animated; -1 lets position 0 animate first.
     */
    private int lastPosition = -1;
    private boolean animateItems = true;

    public NominalAdapter(Context context, SessionState handler, List<NominalItem> items, int animationType) {
        this.context = context;
        this.handler = handler;
        this.items = items;
        this.animationType = animationType;
    }

    /**
     * Only positions beyond lastPosition animate. After rows 0 to 4 are shown, scrolling back to 2
     * skips animation, and binding 5 animates and sets lastPosition to 5. After the first scroll
     * state change the position argument becomes -1.
     */
    private void animateItem(View view, int position) {
        if (position > lastPosition) {
            ViewAnimator.animate(view, animateItems ? position : -1, animationType);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll state change turns off per-position animation for all later binds.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateItems = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(NominalViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof NominalViewHolder) {
            NominalItem item = items.get(position);
            holder.productView.setText(item.getProduct());
            holder.priceView.setText(item.getPrice());
            // The description is parsed as HTML, so tags in it render as styling.
            holder.descView.setText(Html.fromHtml(item.getDescription()));
            // The image URL must be non-null, because isEmpty is called on it directly; an empty
            // URL skips loading.
            if (!item.getImageUrl().isEmpty()) {
                // Uses the context stored from the constructor, not the parent view's context.
                DateFormatter.loadImage(context, holder.imageView, item.getImageUrl());
                handler.setCode(item.getImageUrl());
            }else{
                // The empty string overwrites any code an earlier row set.
                handler.setCode("");
            }

            animateItem(holder.itemView, position);
        }
    }

    @Override
    public NominalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nominal_item, parent, false);
        return new NominalViewHolder(view);
    }

    /**
     * Caches the four views looked up once per inflated row, so binding does no lookups.
     */
    public class NominalViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView productView;
        public TextView priceView;
        public TextView descView;

        public NominalViewHolder(View view) {
            super(view);
            productView = view.findViewById(R.id.txt_product);
            descView = view.findViewById(R.id.txt_desc);
            priceView = view.findViewById(R.id.txt_price);
            imageView = view.findViewById(R.id.img_product_2);

        }
    }

}
