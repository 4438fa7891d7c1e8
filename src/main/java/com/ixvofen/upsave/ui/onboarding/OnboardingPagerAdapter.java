/*
 * Feeds the onboarding pager a fixed list of slides, each built from the icon, title and subtitle
 * at the same index of three parallel arrays. Each page is an inflated view that is added to the
 * container and also serves as its own page key.
 */
package com.ixvofen.upsave.ui.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvofen.upsave.R;

public class OnboardingPagerAdapter extends PagerAdapter {
    /**
     * The three arrays are read at the same position, and the page count comes from this one. A
     * new slide therefore needs an entry in all three, or instantiateItem reads past the end of a
     * shorter array.
     */
    public static final int[] ONBOARDING_TITLES = {R.string.onboarding_1, R.string.onboarding_2, R.string.onboarding_3, R.string.onboarding_4};
    public static final int[] ONBOARDING_SUBTITLES = {R.string.onboarding_1_desc, R.string.onboarding_2_desc, R.string.onboarding_3_desc, R.string.onboarding_4_desc};
    public static final int[] ONBOARDING_ICONS = {R.drawable.ic_onboard1, R.drawable.ic_onboard2, R.drawable.ic_onboard3, R.drawable.ic_onboard4};
    private Context context;
    TextView loginMsgView;

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container by hand below. The returned view is
        // the key that isViewFromObject compares.
        View view = LayoutInflater.from(context).inflate(R.layout.slide_onboarding, null);
        ImageView iconView = view.findViewById(R.id.imageView);
        iconView.setImageResource(ONBOARDING_ICONS[position]);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(ONBOARDING_TITLES[position]);

        TextView subtitleView = view.findViewById(R.id.subtitle);
        subtitleView.setText(ONBOARDING_SUBTITLES[position]);

        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the same view that instantiateItem added and returned for this page.
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return ONBOARDING_TITLES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    public void setLoginMsg(String msg) {
        if (loginMsgView != null) {
            loginMsgView.setText(msg);
            loginMsgView.setVisibility(View.VISIBLE);
        }
    }
}
