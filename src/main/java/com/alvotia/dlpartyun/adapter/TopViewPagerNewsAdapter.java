/*
 * Feeds a ViewPager an endless carousel of advertisement images. With more than one ad the page
 * count is Integer.MAX_VALUE. Each page position maps to an ad by position modulo the list size,
 * and to one of two rows of prebuilt ImageViews by the quotient modulo 2, so the same view objects
 * are reused lap after lap. instantiateItem attaches the chosen view, loads the ad photo into it
 * and sets a click handler that opens BrowserActivity for that ad; destroyItem detaches it.
 * setmImageList swaps the list and grows the view arrays to match.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvotia.dlpartyun.bean.Advertise;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * 图片轮播Adapter
 */

public class TopViewPagerNewsAdapter extends PagerAdapter{

    private List<Advertise> mImageList;
    /**
     * Two rows of views with one column per ad, and alternate laps of the carousel use alternate
     * rows. With two ads, positions 0 and 2 both show ad 0 but get different views, so both can be
     * attached at once.
     */
    private ImageView[][] mImageViews;
    private LayoutInflater mInflater;
    private Context mContext;
    public TopViewPagerNewsAdapter(Context context,
                               List<Advertise> imageList) {
        super();
        mContext = context;
        mImageList = imageList;
        if (mInflater == null)
            mInflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // All views are built here. setmImageList grows the arrays if a longer list later
        // replaces this one.
        mImageViews = new ImageView[2][];
        mImageViews[0] = new ImageView[imageList.size()];
        mImageViews[1] = new ImageView[imageList.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            for (int j = 0; j < mImageViews[i].length; j++) {
                mImageViews[i][j] = newImageView();
            }
        }
    }

    /**
     * The list is replaced. mImageViews grows when the new list is longer, since the columns are
     * then computed with the new list's size; notifyDataSetChanged then rebuilds every page.
     */
    public void setmImageList(List<Advertise> mImageList) {
        this.mImageList = mImageList;
        growImageViews(mImageList.size());
    }

    /**
     * Rows only ever grow: existing views are copied across and new ones are built for the extra
     * columns, so a shorter list leaves the arrays as they are.
     */
    private void growImageViews(int size) {
        for (int i = 0; i < mImageViews.length; i++) {
            if (mImageViews[i].length >= size) continue;
            ImageView[] row = new ImageView[size];
            System.arraycopy(mImageViews[i], 0, row, 0, mImageViews[i].length);
            for (int j = mImageViews[i].length; j < size; j++) {
                row[j] = newImageView();
            }
            mImageViews[i] = row;
        }
    }

    /**
     * Every page view fills the pager and stretches its image to fit, ignoring aspect ratio.
     */
    private ImageView newImageView() {
        ImageView mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    /**Viewpager将会加载几页*/
    @Override
    public int getCount() {
        // With two or more ads the count is effectively unbounded, so the user can keep swiping.
        // One ad gives a single page, and an empty list gives no pages, so instantiateItem never
        // runs on an empty list.
        return mImageList.size() > 1 ? Integer.MAX_VALUE : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild the pages already shown, so no page
        // keeps a view picked with an earlier list's size.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem returned for this position, even if the list has
        // been replaced since.
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // With one ad getCount is 1, so position is 0 and the view is always row 0, column 0.
        if (mImageList.size() == 1) {
            ((ViewPager) container).addView(mImageViews[position / mImageList.size() % 2][0], 0);
            ImageView image = mImageViews[position / mImageList.size() % 2][0];
            String logoUri = mImageList.get(position % mImageList.size()).getAdPhoto();
            Constants.setDefaultImageurl(mContext, image, logoUri);
            // The handler reads mImageList when clicked rather than when built, so it uses
            // whatever list is current at that time with this page's position.
            image.setOnClickListener(new View.OnClickListener() {//轮播点击事件
                @Override
                public void onClick(View v) {
                    // The ad's link, title and photo go to BrowserActivity under the keys httpUrl,
                    // linkTitle and linkPhoto, alongside copyType.
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("copyType", "分享");
                    intent.putExtra("httpUrl",mImageList.get(position % mImageList.size()).getAdUrl());
                    intent.putExtra("linkTitle", mImageList.get(position % mImageList.size()).getAdTitle());
                    intent.putExtra("linkPhoto",mImageList.get(position % mImageList.size()).getAdPhoto());
                    mContext.startActivity(intent);
                }
            });
            return mImageViews[position / mImageList.size() % 2][0];
        } else {
            ((ViewPager) container).addView(mImageViews[position / mImageList.size() % 2][position % mImageList.size()], 0);
            ImageView image = mImageViews[position / mImageList.size() % 2][position % mImageList.size()];
            String logoUri = mImageList.get(position % mImageList.size()).getAdPhoto();
            Constants.setDefaultImageurl(mContext, image, logoUri);
            // Setting a listener replaces the one left on this reused view by the page that used
            // it before.
            image.setOnClickListener(new View.OnClickListener() {//轮播点击事件
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("copyType", "分享");
                    intent.putExtra("httpUrl",mImageList.get(position % mImageList.size()).getAdUrl());
                    intent.putExtra("linkTitle", mImageList.get(position % mImageList.size()).getAdTitle());
                    intent.putExtra("linkPhoto",mImageList.get(position % mImageList.size()).getAdPhoto());
                    mContext.startActivity(intent);
                }
            });
            return mImageViews[position / mImageList.size() % 2][position
                    % mImageList.size()];
        }
    }
    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState below has nothing to read.
        return null;
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
