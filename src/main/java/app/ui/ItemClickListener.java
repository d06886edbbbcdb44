/*
 * A click listener for both adapters. On each click it passes a kind code and the holder's current
 * adapter position to a two-argument function.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function2;

/**
 * One listener type for both adapters. kind picks the holder type and the first argument passed to
 * onClick.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object holder;
    public final Function2 onClick;
    public final int kind;

    /**
     * kind is stored as given. Only 0 and 1 match the cast that onClick makes to a ringtone
     * holder.
     */
    public ItemClickListener(Function2 onClick,
                             RingtoneAdapter.RingtoneViewHolder ringtoneViewHolder, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.holder = ringtoneViewHolder;
    }

    /**
     * Always uses kind 2, which onClick's default branch handles.
     */
    public ItemClickListener(Function2 onClick,
                             PromotionAdapter.PromotionViewHolder promotionViewHolder) {
        this.kind = 2;
        this.onClick = onClick;
        this.holder = promotionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 require a RingtoneViewHolder. Any other kind reads the holder as a
        // PromotionViewHolder and reports 0 as the first argument.
        switch (this.kind) {
            case 0:
                // The position is read at click time, so it follows moves in the list. Kind 1
                // clicked at row 3 calls onClick(1, 3). An unbound holder reports NO_POSITION,
                // which is -1.
                onClick.invoke(0, ((RingtoneAdapter.RingtoneViewHolder) holder).getAdapterPosition());
                break;
            case 1:
                onClick.invoke(1, ((RingtoneAdapter.RingtoneViewHolder) holder).getAdapterPosition());
                break;
            default:
                onClick.invoke(0, ((PromotionAdapter.PromotionViewHolder) holder).getAdapterPosition());
                break;
        }
    }
}
