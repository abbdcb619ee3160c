/*
 * Full-screen image viewer that pages through image URLs passed in the starting Intent, opens at a
 * given position and shows a current/total counter. The inner pager adapter inflates one page per
 * image, loads it with Glide and attaches a touch listener that drags, pinch-zooms or closes the
 * screen. Every page shares the activity's matrices, start point, midpoint, start distance and
 * mode. Because of that, each new ACTION_DOWN resets the gesture rather than each page keeping its
 * own.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity {

    /**
     * Bundle key read in onCreate to restore the page after the activity is recreated; when
     * present, it overrides the Intent's position.
     */
    private final static String STATE_POSITION = "STATE_POSITION";

    private ArrayList<String> imageThumbnails;

    private ViewPager pager;
    /**
     * matrix is the transform applied to the image after every touch event. currentMatrix
     * snapshots the image matrix when a gesture starts, so each move is computed from that base
     * instead of adding up.
     */
    private Matrix matrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private float startDis;
    private PointF startPoint = new PointF();
    private PointF midPoint;
    /**
     * 0 means no gesture; ACTION_DOWN sets DRAG, and ZOOM is set once a second finger lands far
     * enough away.
     */
    private int mode = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;

    private TextView curPositionText = null;
    private TextView totalNumText = null;

    boolean is = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        curPositionText = (TextView) findViewById(R.id.textview_cur_position_image);
        totalNumText = (TextView) findViewById(R.id.textview_total_image);


        Intent intent = getIntent();
        // The full-size URLs in imageBig set the page count and must be present, since their size
        // is read at once. imageSmall only chooses which adapter constructor is used.
        imageThumbnails = intent.getStringArrayListExtra("imageSmall");
        ArrayList<String> images = intent.getStringArrayListExtra("imageBig");
        int pagerPosition = intent.getIntExtra("position", 0);

        totalNumText.setText("/" + images.size());
        curPositionText.setText("" + (pagerPosition + 1));

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                curPositionText.setText("" + (arg0 + 1));
            }
        });

        // An off-screen limit equal to the image count keeps pages within that distance of the
        // current one attached while swiping, so they are not destroyed and re-inflated.
        pager.setOffscreenPageLimit(images.size());
        if (imageThumbnails == null || imageThumbnails.size() == 0) {
            pager.setAdapter(new ImagePagerAdapter(images));
        } else {
            pager.setAdapter(new ImagePagerAdapter(imageThumbnails, images));
        }

        pager.setCurrentItem(pagerPosition);
    }

    /**
     * The home button closes the viewer. A checkable item is marked checked first, and the base
     * implementation still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean checkable = item.isCheckable();
        if (checkable)
            item.setChecked(true);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        Display display = getWindowManager().getDefaultDisplay();

        private ArrayList<String> images;
        private ArrayList<String> imageThumbnails;

        private LayoutInflater inflater;
        ImageView imageViews;

        private Dialog dialog;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        public ImagePagerAdapter(ArrayList<String> imageThumbnails, ArrayList<String> images) {
            this.images = images;
            this.imageThumbnails = imageThumbnails;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * instantiateItem returns the inflated page layout itself as the key object, so a page
         * matches its key by equality.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View view, int position) {
            final String urls = images.get(position);
            ViewPager pager = (ViewPager) view;
            View imageLayout = inflater.inflate(R.layout.item_pager_image, pager, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ImageView imageThumbnailView = (ImageView) imageLayout.findViewById(R.id.image_thumbnail);

            ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            if (imageThumbnails != null && imageThumbnails.size() - 1 >= position) {
                String thumbnail = imageThumbnails.get(position);
            }
            // Glide first shows a copy at 30% of the target size, then the full image; the default
            // list drawable covers both loading and failure.
            Glide.with(ImagePagerActivity.this)
                    .load(urls)
                    .thumbnail(0.3f)
                    .placeholder(R.drawable.default_list)
                    .error(R.drawable.default_list)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageView.getParent().requestDisallowInterceptTouchEvent(true);
                    finish();
                }
            });

            // Returning true consumes every event, and the matrix is applied after each one,
            // whatever the mode.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //获取操作
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // 第一个手指触屏
                        case MotionEvent.ACTION_DOWN:
                            System.out.println("ACTION_DOWN");
                            mode = DRAG;
                            currentMatrix.set(imageView.getImageMatrix());
                            startPoint.set(event.getX(), event.getY());
                            break;

                        // 多点触摸
                        case MotionEvent.ACTION_POINTER_DOWN:

                            // Stops the ViewPager from treating the pinch as a page swipe. It also
                            // switches the image to matrix scaling, since ImageView only honours
                            // setImageMatrix in that scale type.
                            imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            System.out.println("Pointer");
                            imageView.setScaleType(ImageView.ScaleType.MATRIX);

                            // If the fingers start 10 px apart or less, mode stays DRAG from the
                            // first finger.
                            startDis = distance(event);
                            // Zoom mode, the midpoint and base matrix are set only when the fingers
                            // are more than 10 px apart.
                            if (startDis > 10f) {
                                mode = ZOOM;
                                midPoint = mid(event);
                                //记录当前的缩放
                                currentMatrix.set(imageView.getImageMatrix());
                            }

                            break;

                        // 第一个手指滑动
                        case MotionEvent.ACTION_MOVE:
                            System.out.println("Move");
                            // Drag offsets are measured from the ACTION_DOWN point and applied to
                            // the snapshot, so a move of (30, -20) shifts the image by exactly
                            // that from where the gesture began.
                            if (mode == DRAG) {
                                float dx = event.getX() - startPoint.x; // 横向移动的位置
                                float dy = event.getY() - startPoint.y; // 纵向移动的位置
                                matrix.set(currentMatrix);//在当前的位置基础上移动
                                matrix.postTranslate(dx, dy);
                            } else if (mode == ZOOM) {
                                //多点触屏滑动
                                float endDis = distance(event);// 结束距离
                                // The scale is the current distance between the fingers divided by
                                // the starting one, pivoting on the midpoint saved at the second
                                // touch. Starting 100 px apart and spreading to 150 px gives 1.5x.
                                // Distances of 10 px or less leave the matrix unchanged.
                                if (endDis > 10f) {

                                    float scale = endDis / startDis;// 得到缩放倍数
                                    matrix.set(currentMatrix);
                                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                }
                                if (endDis == 0) {// 双指合并时关闭
                                    finish();
                                }
                            }
                            break;
                        // 手指放开
                        // A single-finger release within 20 px of the down point (400 = 20²)
                        // counts as a tap and closes the screen. Example: dx 12, dy 16 gives
                        // 144 + 256 = 400, which closes.
                        case MotionEvent.ACTION_UP:
                            if (mode == DRAG) {
                                float inX = event.getX();
                                float inY = event.getY();
                                if ((inX - startPoint.x) * (inX - startPoint.x) + (inY - startPoint.y) * (inY - startPoint.y) <= 400) {
                                    finish();
                                }
                            }
                            mode = 0;
                            break;

                        // Lifting either finger of a pinch ends the gesture. Later moves do
                        // nothing, and the final ACTION_UP cannot close the screen, until a new
                        // ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP:
                            mode = 0;
                            break;
                    }
                    imageView.setImageMatrix(matrix);
                    return true;
                }
            });
            // The returned layout is the key later compared in isViewFromObject and removed in
            // destroyItem.
            pager.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Straight-line distance between the first two pointers: (0, 0) and (60, 80) give 100. It
         * is called only from the two-finger branches, where a second pointer exists.
         */
        protected float distance(MotionEvent event) {
            double x = event.getX(1) - event.getX(0);
            double y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }


        /**
         * 计算两个触摸点的中点
         *
         */
        protected PointF mid(MotionEvent event) {
            // Averages the two pointers' coordinates, so (0, 0) and (60, 80) give (30, 40), the
            // pivot for zooming.
            float midX = (event.getX(1) + event.getX(0)) / 2;
            float midY = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midX, midY);
        }
    }
}
