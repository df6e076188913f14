/*
 * Pages a fixed list of prebuilt views. Each page adds the view at its position to the container
 * and returns that same view as the page key, which is why isViewFromObject compares by identity
 * and destroyItem removes the view by position.
 */
package cn.ixdetix.angelapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页ViewPager的适配器
 */
public class ImageAdapter extends PagerAdapter {

    private List<View> mViews;
    private Context mContext;

    public ImageAdapter(List<View> views, Context context) {
        this.mViews = views;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }
}
