package app.ui;

import android.view.View;

/**
 * One listener type for both adapters. kind picks the holder type and the first argument passed to
 * onClick.
 */
public final class PromotionClickListener implements View.OnClickListener {
    public final Object holder;
    public final u4.p_2 onClick;
    public final int kind;

    public PromotionClickListener(u4.p_2 function2,
                                  RingtoneAdapter.RingtoneViewHolder ringtoneViewHolder, int kind) {
        this.kind = kind;
        this.onClick = function2;
        this.holder = ringtoneViewHolder;
    }

    public PromotionClickListener(u4.p_2 function2,
                                  PromotionAdapter.PromotionViewHolder promotionViewHolder) {
        this.kind = 2;
        this.onClick = function2;
        this.holder = promotionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        v.d_2.i(onClick, "$onClick");
        v.d_2.i(holder, "this$0");

        // Kinds 0 and 1 require a RingtoneViewHolder. Any other kind reads the holder as a
        // PromotionViewHolder and reports 0 as the first argument.
        switch (this.kind) {
            case 0:
                onClick.g(0, ((RingtoneAdapter.RingtoneViewHolder) holder).e());
                break;
            case 1:
                onClick.g(1, ((RingtoneAdapter.RingtoneViewHolder) holder).e());
                break;
            default:
                onClick.g(0, ((PromotionAdapter.PromotionViewHolder) holder).e());
                break;
        }
    }
}
