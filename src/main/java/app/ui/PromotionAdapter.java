package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribefen.lordoftheringsringtones.R;

import java.util.List;
import java.util.Objects;

/**
 * Shows promotion items as an image with a label, and routes clicks to clickHandler through
 * PromotionClickListener.
 */
public final class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final u4.p_2<Integer, Integer, m4.i_2> clickHandler;
    public final List<PromotionItem> items;

    public PromotionAdapter(u4.p_2<? super Integer, ? super Integer, m4.i_2> clickHandler,
                            List<PromotionItem> items) {
        super();
        this.clickHandler = (u4.p_2<Integer, Integer, m4.i_2>) clickHandler;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v.d_2.i(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_item, parent, false);
        v.d_2.h(inflate, "itemView");
        // Every holder created here is a PromotionViewHolder, which the cast in onBindViewHolder
        // relies on.
        return new PromotionViewHolder(inflate, clickHandler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        v.d_2.i(holder, "holder");
        // position must be below items.size(), the count reported by getItemCount.
        PromotionItem item = items.get(position);
        PromotionViewHolder rh = (PromotionViewHolder) holder;
        // The label always carries the "Ad · " prefix before the item name.
        rh.text.setText(v.d_2.l("Ad · ", item.name));

        // Find the request manager belonging to the fragment or activity that hosts the image view
        View view = rh.image;
        Context context = view.getContext();
        Objects.requireNonNull(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        p2.l_2 retriever = com.bumptech.glide.Glide.b(context).j;
        Objects.requireNonNull(retriever);
        com.bumptech.glide.RequestManager requestManager;
        // When w2.j_2.h() is true, the fragment search is skipped and the application context is
        // used.
        if (!w2.j_2.h()) {
            Objects.requireNonNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
            Activity activity = p2.l_2.a(view.getContext());
            if (activity != null) {
                if (activity instanceof androidx.fragment.app.FragmentActivity) {
                    androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) activity;
                    // The view-to-fragment map is cleared before filling and again after the walk,
                    // so entries from one bind never carry into the next.
                    retriever.f.clear();
                    p2.l_2.c(fragmentActivity.D().I(), retriever.f);
                    View content = fragmentActivity.findViewById(android.R.id.content);
                    androidx.fragment.app.Fragment fragment = null;
                    // Walks up from the image view toward the content view. It stops at the first
                    // view mapped to a fragment, or when the parent is not a View, so a detached
                    // view ends the search.
                    for (; !view.equals(content); view = (View) view.getParent()) {
                        fragment = retriever.f.getOrDefault(view, null);
                        if (fragment != null || !(view.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.f.clear();
                    if (fragment != null) {
                        Objects.requireNonNull(fragment.i(),
                                "You cannot start a load on a fragment before it is attached or after it is destroyed");
                        if (w2.j_2.h()) {
                            requestManager = retriever.f(fragment.i().getApplicationContext());
                        } else {
                            if (fragment.f() != null) {
                                retriever.i.a(fragment.f());
                            }
                            androidx.fragment.app.FragmentManager childManager = fragment.h();
                            Context fragmentContext = fragment.i();
                            View fragmentView;
                            boolean visible;
                            // The fragment counts as visible only if y() holds and z() does not.
                            // Its root view must also exist, be attached to a window and have
                            // visibility 0, which is View.VISIBLE.
                            if (fragment.y() && !fragment.z() && (fragmentView = fragment.I) != null
                                    && fragmentView.getWindowToken() != null && fragment.I.getVisibility() == 0) {
                                visible = true;
                            } else {
                                visible = false;
                            }
                            requestManager = retriever.k(fragmentContext, childManager, fragment, visible);
                        }
                    } else {
                        // With no hosting fragment, the activity itself owns the request.
                        requestManager = retriever.g(fragmentActivity);
                    }
                } else {
                    // This is the same walk for platform fragments, using the separate map g.
                    retriever.g.clear();
                    retriever.b(activity.getFragmentManager(), retriever.g);
                    View content = activity.findViewById(android.R.id.content);
                    Fragment fragment = null;
                    for (; !view.equals(content); view = (View) view.getParent()) {
                        fragment = retriever.g.getOrDefault(view, null);
                        if (fragment != null || !(view.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.g.clear();
                    if (fragment == null) {
                        requestManager = retriever.e(activity);
                    } else {
                        // A platform fragment without an activity is rejected before any request
                        // manager is built.
                        if (fragment.getActivity() == null) {
                            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                        }
                        if (!w2.j_2.h()) {
                            if (fragment.getActivity() != null) {
                                retriever.i.a(fragment.getActivity());
                            }
                            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            requestManager = retriever.d(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                        } else {
                            requestManager = retriever.f(fragment.getActivity().getApplicationContext());
                        }
                    }
                }
            } else {
                // A context that yields no Activity falls back to the application context.
                requestManager = retriever.f(view.getContext().getApplicationContext());
            }
        } else {
            requestManager = retriever.f(view.getContext().getApplicationContext());
        }

        String imageUrl = item.imageUrl;
        Objects.requireNonNull(requestManager);
        // The load uses the item's imageUrl at IMMEDIATE priority.
        com.bumptech.glide.RequestBuilder requestBuilder = (com.bumptech.glide.RequestBuilder) new com.bumptech.glide.RequestBuilder<>(
                requestManager.e, requestManager, Drawable.class, requestManager.f)
                .v(imageUrl).h(com.bumptech.glide.Priority.IMMEDIATE);
        ImageView imageView = rh.image;
        Objects.requireNonNull(requestBuilder);
        w2.j_2.a();
        Objects.requireNonNull(imageView, "Argument must not be null");

        // Derive the transformation from the image view's scale type
        s2.a_2 options;
        scaled: {
            unscaled: {
                // A transformation is chosen only if bit 2048 is clear in e, r is true and the
                // view has a scale type. Otherwise the builder is used as it is.
                if (!s2.a_2.e(requestBuilder.e, 2048) && requestBuilder.r && imageView.getScaleType() != null) {
                    s2.a_2 base;
                    j2.k_2 strategy;
                    j2.i_2 transformation;
                    // CENTER_CROP uses strategy c with h_2, and CENTER_INSIDE and FIT_XY share
                    // strategy b with i_2. The three FIT types share strategy a with p_2, and any
                    // other scale type gets no transformation.
                    switch (imageView.getScaleType()) {
                        case CENTER_CROP:
                            options = requestBuilder.clone().f(j2.k_2.c, new j2.h_2());
                            break scaled;
                        case CENTER_INSIDE:
                            base = requestBuilder.clone();
                            strategy = j2.k_2.b;
                            transformation = new j2.i_2();
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            options = requestBuilder.clone().f(j2.k_2.a, new j2.p_2());
                            // C is set on every transformed branch except CENTER_CROP.
                            options.C = true;
                            break scaled;
                        case FIT_XY:
                            base = requestBuilder.clone();
                            strategy = j2.k_2.b;
                            transformation = new j2.i_2();
                            break;
                        default:
                            break unscaled;
                    }
                    options = base.f(strategy, transformation);
                    options.C = true;
                    break scaled;
                }
            }
            options = requestBuilder;
        }

        com.bumptech.glide.GlideContext glideContext = requestBuilder.H;
        Class transcodeClass = requestBuilder.G;
        Objects.requireNonNull(glideContext.c);
        t2.e_2 target;
        // Bitmap results go to t2.b_2 and any Drawable subtype to t2.d_2. Any other transcode
        // class throws.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new t2.b_2(imageView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new t2.d_2(imageView);
        }
        requestBuilder.u(target, null, options, w2.e_2.a);
    }

    /**
     * Holds the image and label views. Clicks are taken by the separate ripple view, not the whole
     * item.
     */
    public static final class PromotionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public PromotionViewHolder(View itemView, u4.p_2<? super Integer, ? super Integer, m4.i_2> onClick) {
            super(itemView);
            v.d_2.i(onClick, "onClick");
            ImageView imageView = itemView.findViewById(R.id.promotion_item_image);
            v.d_2.h(imageView, "itemView.promotion_item_image");
            image = imageView;
            TextView textView = itemView.findViewById(R.id.promotion_item_text);
            v.d_2.h(textView, "itemView.promotion_item_text");
            text = textView;
            View findViewById = itemView.findViewById(R.id.promotion_item_clickable_ripple);
            v.d_2.h(findViewById, "itemView.promotion_item_clickable_ripple");
            findViewById.setOnClickListener(new PromotionClickListener(onClick, this));
        }
    }

}
