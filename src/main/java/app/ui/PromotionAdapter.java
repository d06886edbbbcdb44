/*
 * Binds a list of PromotionItem values to RecyclerView rows. onCreateViewHolder inflates the
 * promotion_item layout into a PromotionViewHolder. That holder finds the image and text views
 * once and gives the ripple view an ItemClickListener built from clickHandler and the holder.
 * onBindViewHolder then fills a recycled holder with the item at its position: the name prefixed
 * with "Ad · " and the image loaded by Glide. The list reference is stored as given, so the row
 * count follows its current size.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.pribefen.lordoftheringsringtones.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shows promotion items as an image with a label, and routes clicks to clickHandler through
 * ItemClickListener.
 */
public final class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function2<Integer, Integer, Unit> clickHandler;
    public final List<PromotionItem> items;

    public PromotionAdapter(Function2<? super Integer, ? super Integer, Unit> clickHandler,
                            List<PromotionItem> items) {
        super();
        // The wildcard type accepted by the constructor is cast to the exact stored type, and the
        // cast is not checked at runtime.
        this.clickHandler = (Function2<Integer, Integer, Unit>) clickHandler;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new PromotionViewHolder(itemView, clickHandler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        PromotionItem item = items.get(position);
        // The cast holds because onCreateViewHolder only creates PromotionViewHolder instances.
        PromotionViewHolder promotionHolder = (PromotionViewHolder) holder;
        promotionHolder.text.setText(Intrinsics.stringPlus("Ad · ", item.name));

        // IMMEDIATE asks Glide to load this image ahead of normally queued requests. Loading into
        // the holder's own ImageView lets Glide replace any pending load when the row is recycled.
        Glide.with(promotionHolder.image).load(item.imageUrl).priority(Priority.IMMEDIATE).into(promotionHolder.image);
    }

    public static final class PromotionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public PromotionViewHolder(View itemView, Function2<? super Integer, ? super Integer, Unit> onClick) {
            super(itemView);
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            ImageView imageView = itemView.findViewById(R.id.promotion_item_image);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.promotion_item_image");
            image = imageView;
            TextView textView = itemView.findViewById(R.id.promotion_item_text);
            Intrinsics.checkNotNullExpressionValue(textView, "itemView.promotion_item_text");
            text = textView;
            View clickableRipple = itemView.findViewById(R.id.promotion_item_clickable_ripple);
            Intrinsics.checkNotNullExpressionValue(clickableRipple, "itemView.promotion_item_clickable_ripple");
            clickableRipple.setOnClickListener(new ItemClickListener(onClick, this));
        }
    }

}
