/*
 * Shows Product entries as cards from item_shop_product_card, each with a title, a price and a
 * photo. onCreateViewHolder always returns a ProductViewHolder, whose constructor looks up the
 * three views once. onBindViewHolder fills them from the list entry at the bound position and
 * hands the photo address to DateFormatter.displayImageUrl.
 */
package calrilor.com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import calrilor.com.app.R;
import calrilor.com.app.api.Product;
import calrilor.com.app.utils.DateFormatter;

public class ShopProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor's list, which is kept by reference. Entries the caller adds
     * appear once the adapter is notified.
     */
    private List<Product> items = new ArrayList<>();


    private Context context;

    public ShopProductAdapter(Context context, List<Product> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_product_card, parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ProductViewHolder is the only holder this adapter creates, so the check is always true.
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder catHolder = (ProductViewHolder) holder;
            Product p = items.get(position);
            catHolder.title.setText(p.getTitle());
            catHolder.price.setText(p.getPrice());
            // For example, a photo named a.png loads base_url followed by img_produk/a.png.
            DateFormatter.displayImageUrl(context, catHolder.image, context.getString(R.string.base_url) + "img_produk/" + p.getPhoto());
        }
    }

    /**
     * Its view fields are looked up once here and then reused on each rebind of the recycled row.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView price;

        public ProductViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            price = v.findViewById(R.id.price);
            title = v.findViewById(R.id.title);

        }
    }
}
