/*
 * Pages a ViewPager through a list of drawable resource ids, one full-page ImageView per id.
 * instantiateItem builds the view, adds it and returns that same view as the page key. This lets
 * isViewFromObject compare by identity and lets destroyItem cast the key back to a View to remove
 * it.
 */
package com.ixsario.hlzm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 类描述：引导页图片
 */
public class PictureAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> list;

    public PictureAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The pager only asks for positions below getCount, so list.get never goes past the end.
        imageView.setImageResource(list.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
