/*
 * Feeds an advertising banner pager. The constructor builds two rows of ImageViews, each as long
 * as the image list. When there is more than one image, getCount reports Integer.MAX_VALUE so the
 * banner can be swiped without end. Each pager position maps to image index position % n and to
 * row (position / n) % 2, so successive passes through the list alternate rows and neighbouring
 * pages showing the same image use different views. Tapping a page opens BrowserActivity with that
 * advertisement's URL, title and photo.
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

public class TopViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Advertise> mImageList;
    // 图片视图缓存列表
    private ImageView[][] mImageViews;

    /**
     * 构造方法
     * @param context
     * @param imageList
     */
    public TopViewPagerAdapter(Context context, List<Advertise> imageList) {
        mContext = context;
        mImageList = imageList;
        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // 两组图片视图，交替用于循环滑动
        mImageViews = new ImageView[2][];
        // An empty list gives zero-length rows; getCount then returns 0, so no page is ever asked
        // for.
        mImageViews[0] = new ImageView[mImageList.size()];
        mImageViews[1] = new ImageView[mImageList.size()];
        for (int j = 0; j < mImageViews.length; j++) {

            for (int i = 0; i < mImageViews[j].length; i++) {
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                //图片拉伸填满
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViews[j][i] = iv;
            }

        }
    }

    /**
     * Only the list is replaced; mImageViews keeps the row length it got from the constructor's
     * list.
     */
    public void setmImageList(List<Advertise> imageList){
        mImageList = imageList;
    }

    /**
     * 不能调用 mImageViews.length，因为mImageViews是二维数组，其长度为2
     */
    @Override
    public int getCount() {
        //多于一张图片时返回最大值以支持循环滑动，否则返回图片数量
        return mImageList.size() > 1 ? Integer.MAX_VALUE : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its ImageView, so a view matches only itself.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages in place.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The size check avoids dividing by zero. With 3 images, position 7 removes row (7 / 3) %
        // 2 = 0, index 7 % 3 = 1.
        if(mImageList.size() > 0){
            ((ViewPager) container).removeView(
                    //按position取出对应组和位置的图片视图
                    mImageViews[(position / mImageList.size()) % 2][position
                            % mImageList.size()]);
        }
    }

    /**
     * 载入图片进去，用当前的position 除以 图片数组长度取模
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        //只有一张图片时
        if(mImageList.size() == 1){
            // 显示图片
            ((ViewPager) container).addView(
                    mImageViews[position / mImageList.size() % 2][0], 0);
            // With one image getCount is 1, so position is 0 here and row 0, index 0 is the only
            // view used.
            ImageView ImageV = mImageViews[position
                    / mImageList.size() % 2][0];

            final String logoUri = mImageList.get(position % mImageList.size())
                    .getAdPhoto();
            Constants.setDefaultImageurl(mContext,ImageV,logoUri);
            // 设置图片点击监听
            ImageV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("copyType", "分享");
                    intent.putExtra("httpUrl", mImageList.get(position
                            % mImageList.size()).getAdUrl());
                    intent.putExtra("linkTitle", mImageList
                            .get(position % mImageList.size()).getAdTitle());
                    intent.putExtra("linkPhoto", mImageList
                            .get(position % mImageList.size()).getAdPhoto());
                    mContext.startActivity(intent);
                }
            });
            return mImageViews[position / mImageList.size() % 2][0];
        }else {
            (((ViewPager) container)).addView(
                    mImageViews[position / mImageList.size() % 2][position
                            % mImageList.size()], 0);

            // With 2 images, positions 1 and 3 both show index 1 but fall in rows 0 and 1, so
            // pages two apart use separate views.
            ImageView ImageV = mImageViews[position
                    / mImageList.size() % 2][position % mImageList.size()];

            final String logoUri = mImageList.get(position % mImageList.size())
                    .getAdPhoto();
            Constants.setDefaultImageurl(mContext,ImageV,logoUri);
            // 设置图片点击监听
            ImageV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("copyType", "分享");
                    intent.putExtra("httpUrl", mImageList.get(position
                            % mImageList.size()).getAdUrl());
                    intent.putExtra("linkTitle", mImageList
                            .get(position % mImageList.size()).getAdTitle());
                    intent.putExtra("linkPhoto", mImageList
                            .get(position % mImageList.size()).getAdPhoto());
                    mContext.startActivity(intent);
                }
            });
        }
        // Returns the same ImageView that was added to the container, which isViewFromObject then
        // matches.
        return mImageViews[position / mImageList.size()% 2][position
                % mImageList.size()];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null, with an empty restoreState, means the adapter does not keep the current
        // page across a restore.
        return null;
    }
}
