/*
 * Feeds a ViewPager with banner pages that appear endless: the count is Integer.MAX_VALUE, and
 * each page position is wrapped onto the item list with a modulo. Every page is inflated fresh,
 * given a height of a third of the screen width, and loads its picture. A progress bar is hidden
 * once loading ends either way. Tapping the picture opens WebviewActivity with the item's url
 * unless the item's type is 2.
 */
package com.aldaria.c6.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldaria.c6.activity.WebviewActivity;
import com.aldaria.c6.bean.ViewPagerBean;
import com.aldaria.app.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vlawatch.citya.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ViewPagerBean.DataBean> items;

    public ViewPagerAdapter(Context context, List<ViewPagerBean.DataBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as the page object.
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.viewpage_item, container, false);
        // to make j as real position.
        int j = position % items.size();
        // Brings a negative remainder back into range, e.g. -1 with three items becomes 2.
        if (j < 0) {
            j += items.size();
        }
        // For three items, position 7 gives 7 % 3 = 1, so the page shows item 1; the final copy
        // lets the listeners below use it.
        final int i = j;
        RelativeLayout rl = view.findViewById(R.id.rl_view);
        // Height is a third of the screen width, e.g. 360 px for a width of 1080; the context must
        // be an Activity for this cast.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenWidth(((Activity) context)) / 3);
        rl.setLayoutParams(params);
        ImageView imageView = view.findViewById(R.id.image);
        final ProgressBar progressBar = view.findViewById(R.id.loading);

        ImageLoader.getInstance().displayImage(items.get(i).getPic(), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                switch (failReason.getType()) {
                    default:
                        break;
                }
                // Hidden on failure too, so a failed load does not leave the spinner running.
                progressBar.setVisibility(View.GONE);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(i).getType() != 2) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("url", items.get(i).getUrl());
                    context.startActivity(intent);
                }
            }
        });
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their view, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
