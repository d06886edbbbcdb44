/*
 * Binds a list of Ringtone objects to RecyclerView rows. Each row shows a title and a duration
 * and, depending on the ringtone's state, a playing or loading Lottie animation in a shared
 * layout. The adapter keeps the list it was given, so state set on those same objects elsewhere
 * appears the next time a row is bound. Taps on a row or on its more button are forwarded through
 * onItemClick by listeners that RingtoneViewHolder attaches.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pribefen.lordoftheringsringtones.R;
import com.pribefen.lordoftheringsringtones.Ringtone;
import com.pribefen.lordoftheringsringtones.RingtoneState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/* Adapter to display the list of ringtones. */
public final class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list. Its size is the item count and each position indexes it directly, so changes
     * to it need a matching RecyclerView notify call.
     */
    public final List<Ringtone> ringtones;
    /**
     * A single callback shared by every view holder for both row taps and more-button taps.
     */
    public final Function2<Integer, Integer, Unit> onItemClick;

    public RingtoneAdapter(final Function2<? super Integer, ? super Integer, Unit> onItemClick, final List<Ringtone> ringtones) {
        super();
        // Only ringtones is null-checked; onItemClick is stored as given.
        Intrinsics.checkNotNullParameter(ringtones, "ringtones");
        // The wildcard-typed callback is narrowed to Function2<Integer, Integer, Unit> by an
        // unchecked cast, and here it is only handed on to holders.
        this.onItemClick = (Function2<Integer, Integer, Unit>) onItemClick;
        this.ringtones = ringtones;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each Ringtone's VIEW_TYPE, and only type 0 gets content in
        // onBindViewHolder.
        return ringtones.get(position).getVIEW_TYPE();
    }

    /**
     * viewType is ignored: every row is inflated from ringtone_item without attaching to the
     * parent, because RecyclerView adds the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new RingtoneViewHolder(itemView, onItemClick);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // For any view type other than 0, nothing is bound.
        final Ringtone ringtone = ringtones.get(position);
        final int viewType = ringtone.getVIEW_TYPE();
        if (viewType == 0) {
            final RingtoneViewHolder ringtoneHolder = (RingtoneViewHolder) holder;
            ringtoneHolder.titleText.setText(ringtone.getTitle());

            // The time text starts as the formatted total duration; the long duration is narrowed
            // to int before formatting.
            ringtoneHolder.timeText.setText(
                    TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis())
            );
            if (ringtone.getRINGTONE_STATE() == RingtoneState.PLAYING) {
                // While playing, the time shows elapsed and total. For example, CURRENT_DURATION
                // 15000 and a duration of 42000 are each formatted by TimeFormat and joined with "
                // / ".
                String text = TimeFormat.formatMilliseconds(ringtone.getCURRENT_DURATION()) + " / " + TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis());
                ringtoneHolder.timeText.setText(text);
                ringtoneHolder.animationLayout.setVisibility(View.VISIBLE);
                ringtoneHolder.titleText.setTextColor(
                        ContextCompat.getColor(ringtoneHolder.titleText.getContext(), R.color.color_primary));
                // Each state cancels and hides the other animation, so only one Lottie view shows
                // in the shared layout.
                ringtoneHolder.loadingView.cancelAnimation();
                ringtoneHolder.loadingView.setVisibility(View.INVISIBLE);
                ringtoneHolder.playingView.setVisibility(View.VISIBLE);
                // The animation is set, looped and started only while isAnimating() returns false. That lets
                // repeated binds of the same row skip this setup.
                if (!ringtoneHolder.playingView.isAnimating()) {
                    ringtoneHolder.playingView.setAnimation(R.raw.music_animation);
                    ringtoneHolder.playingView.setRepeatCount(-1); // animation looping
                    ringtoneHolder.playingView.playAnimation();
                }
            } else if (ringtone.getRINGTONE_STATE() == RingtoneState.LOADING) {
                // Loading keeps the plain total duration and a black title, and shows only the
                // loading animation.
                ringtoneHolder.timeText.setText(
                        TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis())
                );
                ringtoneHolder.animationLayout.setVisibility(View.VISIBLE);
                ringtoneHolder.titleText.setTextColor(
                        ContextCompat.getColor(ringtoneHolder.titleText.getContext(), R.color.black));
                ringtoneHolder.playingView.cancelAnimation();
                ringtoneHolder.playingView.setVisibility(View.INVISIBLE);
                ringtoneHolder.loadingView.setVisibility(View.VISIBLE);
                if (!ringtoneHolder.loadingView.isAnimating()) {
                    ringtoneHolder.loadingView.setAnimation(R.raw.loading_animation);
                    ringtoneHolder.loadingView.setRepeatCount(-1);
                    ringtoneHolder.loadingView.playAnimation();
                }
            } else {
                // Any other state, NORMAL included, hides the animation layout and stops both
                // animations. This clears what a reused holder may still show from a playing or
                // loading row.
                ringtoneHolder.timeText.setText(
                        TimeFormat.formatMilliseconds((int) ringtone.getDuration_in_millis())
                );
                ringtoneHolder.animationLayout.setVisibility(View.INVISIBLE);
                ringtoneHolder.titleText.setTextColor(
                        ContextCompat.getColor(ringtoneHolder.titleText.getContext(), R.color.black));
                ringtoneHolder.playingView.cancelAnimation();
                ringtoneHolder.loadingView.cancelAnimation();
            }
        }
    }

    /**
     * Caches the row's views once at creation so that binding does no view lookups.
     */
    public static final class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, timeText;
        public final LottieAnimationView playingView, loadingView;
        public final RelativeLayout animationLayout;

        public RingtoneViewHolder(View itemView, final Function2<? super Integer, ? super Integer, Unit> onClick) {
            super(itemView);
            // Each findViewById result is null-checked, so a layout missing one of these ids fails
            // while the holder is built rather than during binding.
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            titleText = itemView.findViewById(R.id.ringtone_item_title_text);
            Intrinsics.checkNotNullExpressionValue(titleText, "itemView.ringtone_item_title_text");
            timeText = itemView.findViewById(R.id.ringtone_item_time_text);
            Intrinsics.checkNotNullExpressionValue(timeText, "itemView.ringtone_item_time_text");
            ImageView ringIcon = itemView.findViewById(R.id.ringtone_item_image);
            Intrinsics.checkNotNullExpressionValue(ringIcon, "itemView.ringtone_item_image");
            ImageView moreButton = itemView.findViewById(R.id.ringtone_item_button_more);
            Intrinsics.checkNotNullExpressionValue(moreButton, "itemView.ringtone_item_button_more");
            animationLayout = itemView.findViewById(R.id.ringtone_item_animation_layout);
            Intrinsics.checkNotNullExpressionValue(animationLayout, "itemView.ringtone_item_animation_layout");
            playingView = itemView.findViewById(R.id.ringtone_item_animation_playing_view);
            Intrinsics.checkNotNullExpressionValue(playingView, "itemView.ringtone_item_animation_playing_view");
            loadingView = itemView.findViewById(R.id.ringtone_item_animation_loading_view);
            Intrinsics.checkNotNullExpressionValue(loadingView, "itemView.ringtone_item_animation_loading_view");

            // 0: click on the item, 1: click on the "more" button
            itemView.setOnClickListener(new ItemClickListener(onClick, this, 0));
            // Both listeners wrap the same callback and this holder; the last argument tells the
            // two tap sources apart.
            moreButton.setOnClickListener(new ItemClickListener(onClick, this, 1));
        }
    }
}
