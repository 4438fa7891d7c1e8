/*
 * Supplies one inflated slide per premium feature to a ViewPager. Each slide's icon, title and
 * subtitle come from PremiumDetails at the page index, and feature clicks are forwarded to the
 * listener given by the hosting screen.
 */
package com.ixvofen.upsave.ui.premium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvofen.upsave.R;

public class PremiumPagerAdapter extends PagerAdapter {
    private Context context;
    ClickListener clickListener;

    View.OnClickListener onClickFeature = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to hold its page index as an Integer. A null or
            // non-Integer tag makes this cast throw.
            int position = (int) v.getTag();
            clickListener.onItemClick(position, v);
        }
    };

    public PremiumPagerAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then attached by hand. The returned view is itself the
        // page key, which isViewFromObject matches by identity and destroyItem removes.
        View layout = inflater.inflate(R.layout.slide_premium_feature, null);

        ImageView imageView = layout.findViewById(R.id.imageView);
        imageView.setImageResource(PremiumDetails.PREMIUM_ICONS[position]);

        TextView title = layout.findViewById(R.id.title);
        title.setText(PremiumDetails.PREMIUM_TITLES[position]);

        TextView subtitle = layout.findViewById(R.id.subtitle);
        subtitle.setText(PremiumDetails.PREMIUM_SUBTITLES[position]);

        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Four pages, one per title.
        return PremiumDetails.PREMIUM_TITLES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    public interface ClickListener {
        void onItemClick(int position, View view);
    }
}
