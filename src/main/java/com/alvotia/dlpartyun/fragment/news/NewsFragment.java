/*
 * Shows one news column as a paged, pull-to-refresh list whose header holds an auto-advancing
 * advert carousel with indicator dots. onActivityCreated binds the views and fires the first
 * request; pull-refresh, load-more and the reload button each set pageNo and the flags, then call
 * sendNewsReq again. The response is parsed into temLists and allAdvertises, then routed to the
 * success, no-data or exception handler. The success handler appends to allLists, and on a first
 * or refreshed load builds the carousel. The handler message loop then advances the pager until it
 * is removed.
 */
package com.alvotia.dlpartyun.fragment.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.NewsDetailActivity;
import com.alvotia.dlpartyun.adapter.NewsAdapter;
import com.alvotia.dlpartyun.adapter.TopViewPagerNewsAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Advertise;
import com.alvotia.dlpartyun.bean.News;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class NewsFragment extends BaseFragment{
    /**
     * The what-code for the carousel auto-advance message; PHOTO_CHANGE_TIME below is its delay in
     * milliseconds, so 10000 means one step every 10 seconds.
     */
    private static final int MSG_CHANGE_PHOTO = 1;
    private static final int PHOTO_CHANGE_TIME = 10000;
    private String columId = "";
    private NewsAdapter adapter;
    private News news = new News();
    /**
     * temLists holds only the page just parsed, while allLists accumulates every page shown and
     * backs the adapter and item clicks.
     */
    private List<News> temLists = new ArrayList<News>();
    private List<News> allLists = new ArrayList<News>();
    private List<Advertise> allAdvertises=new ArrayList<Advertise>();
    private Advertise advertise=new Advertise();
    private TopViewPagerNewsAdapter mTopViewPagerAdapter = null;
    /**
     * Set by pull-refresh so the next successful page replaces allLists instead of being appended
     * to it.
     */
    boolean isRerensh = false;
    /**
     * pageNo is the page the next request asks for; curPageNo keeps the value to roll back to when
     * a request yields nothing or fails.
     */
    int pageNo = 1,curPageNo = 1;
    TextView headTitleText = null;
    /**
     * While true, the next successful response also re-parses adverts and rebuilds the carousel;
     * it is reset by refresh and reload.
     */
    boolean  isFirstLoad=true;
    MaterialRefreshLayout materialRefreshLayout;
    private 	ImageView[] 	tips;
    ViewGroup group;
    View headerView;
    ViewPager topPager;
    LayoutInflater mInflater;
    private ListView listView;
    String curCustomerId="96";

    /**
     * The column id goes into the arguments bundle so onCreate can read it back after the fragment
     * is recreated.
     */
    public static  NewsFragment newInstance( String columId) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("columId", columId);
        fragment.setArguments(bundle);
        return fragment;
    }
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_PHOTO: {
                    int index = topPager.getCurrentItem();
                    topPager.setCurrentItem(index + 1);
                    // The handler reposts the same message after each step, so the pager keeps
                    // advancing until removeMessages cancels the loop.
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                    break;
                }
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
    /**
     * Runs only when temLists holds items. For example, the first page requested with pageNo 1
     * leaves pageNo and curPageNo at 2, so load-more then asks for page 2.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size()>0) {
            pageNo ++;
            curPageNo = pageNo;
                // A refresh clears the old items just before the new first page is added, so the
                // list is never empty while the request is in flight.
                if (isRerensh) {
                    allLists.clear();
                    isRerensh = false;
                }
                allLists.addAll(temLists);
                listView.setVisibility(View.VISIBLE);
                // The adapter is created once and then reused, with the same allLists reference
                // handed back before each change notification.
                if(adapter==null){
                    adapter=new NewsAdapter(allLists,mContent);
                    listView.setAdapter(adapter);
                }else{
                    adapter.setList(allLists);
                    adapter.notifyDataSetChanged();
                }
                if(mTopViewPagerAdapter!=null){
                    mTopViewPagerAdapter.notifyDataSetChanged();
                }
            // The carousel is built only when adverts were parsed on a first or refreshed load;
            // later pages leave it as it is.
            if (allAdvertises.size()>0&&isFirstLoad){
                topPager.setVisibility(View.VISIBLE);
                initTopDatas();
                isFirstLoad=false;
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * With items already on screen, an empty page only means the end of the list, so the old items
     * stay and a toast is shown instead of the empty-state layout.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }
    /**
     * RxJava calls either onError or onCompleted, not both, so this path must hide the progress
     * view and stop both refresh animations itself.
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }


    private void showNoData(String text) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance; without them getArguments returns
        // null and this line throws.
        columId = getArguments().getString("columId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept so initView can inflate the list header later.
        mInflater=inflater;
        return inflater.inflate(R.layout.fragment_information_news,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before sendNewsReq, because the response callbacks use listView,
        // topPager and the refresh layout that it binds.
        initReloadView();//初始化重新加载的view
        initView();
        sendNewsReq();
    }
    @Override
    public void onDestroyView() {
        // Cancelling the pending advance keeps the handler from moving a pager whose view is being
        // destroyed.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        super.onDestroyView();
    }
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        pageNo = 1;
        isFirstLoad=true;
        sendNewsReq();
    }
    /**
     * 顶部viewpage
     */
    private void initTopDatas() {
        if (getActivity() != null) {
            // On a repeat build the timer is removed before reposting, so only one advance loop
            // runs and its 10-second interval starts over.
            if(mTopViewPagerAdapter==null){
                mTopViewPagerAdapter = new TopViewPagerNewsAdapter(getActivity(), allAdvertises);
                topPager.setAdapter(mTopViewPagerAdapter);
                // get(0) is reached only when the caller has seen at least one advert.
                headTitleText.setText(allAdvertises.get(0).getAdTitle());
                mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
            }else{
                mTopViewPagerAdapter.setmImageList(allAdvertises);
                mTopViewPagerAdapter.notifyDataSetChanged();
                mHandler.removeMessages(MSG_CHANGE_PHOTO);
                mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
            }
            // One dot per advert, each 10 by 10 pixels with a 10 pixel left margin; the first dot
            // starts focused to match the first title.
            tips = new ImageView[allAdvertises.size()];
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(10, 10);
            for (int i = 0; i < tips.length; i++) {
                ImageView mImageView = new ImageView(mContent);
                mParams1.leftMargin = 10;
                tips[i] = mImageView;
                if (i == 0) {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
                group.addView(mImageView, mParams1);
            }
            // Returning true consumes the touch when there are zero or one adverts, so the pager
            // cannot be swiped; with more it returns false and the pager scrolls as usual.
            topPager.setOnTouchListener(new View.OnTouchListener() {//点击事件传递
                public boolean onTouch(View v, MotionEvent event) {
                    return allAdvertises.size() == 0 || allAdvertises.size() == 1;
                }
            });
            // Listeners are cleared first, because every rebuild adds a new one and stacked
            // listeners would each update the dots and title.
            topPager.clearOnPageChangeListeners();
            topPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The modulo maps a pager position to an advert index; with 3 adverts,
                    // position 7 selects advert 7 % 3 = 1.
                    setImageBackground(i % allAdvertises.size());
                    headTitleText.setText(allAdvertises.get(i % allAdvertises.size()).getAdTitle());//获取标题
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    private void initView() {
        materialRefreshLayout=(MaterialRefreshLayout)getView().findViewById(R.id.refresh);
        listView=(ListView)getView().findViewById(R.id.listview_refresh);
        // The header is inflated without a parent and added before any adapter is set on the list.
        headerView=mInflater.inflate(R.layout.layout_news_head,null,false);
        listView.addHeaderView(headerView);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Refresh goes back to page 1 and stops the carousel until the new adverts are in.
                pageNo = 1;
                isRerensh = true;
                isFirstLoad=true;
                mHandler.removeMessages(MSG_CHANGE_PHOTO);//不自动滑动
                sendNewsReq();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps the current pageNo, which the last successful page already
                // advanced.
                isRerensh = false;
                sendNewsReq();
            }
        });
        headTitleText=(TextView)headerView.findViewById(R.id.fragment_news_header_content);
        topPager=(ViewPager)headerView.findViewById(R.id.fragment_news_header_viewpager);
        group=(ViewGroup)headerView.findViewById(R.id.viewGroup);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item点击进入
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Items without a custom URL open the in-app detail screen with their id, body and
                // icon; items with one open that URL in the browser activity.
                if (StringHelper.isNullOrEmpty(allLists.get((position-1)).getCustomUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("informationId", allLists.get((position-1)).getInformationId());
                    bundle.putString("informationBrief", allLists.get((position-1)).getInformationContent());
                    bundle.putString("informationLogo",allLists.get((position-1)).getInfoIcon());
                    openActivity(NewsDetailActivity.class, bundle);
                } else {
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("httpUrl", allLists.get((position-1)).getCustomUrl());
                    intent.putExtra("linkTitle", allLists.get((position-1)).getInformationTitle());
                    startActivity(intent);
                }
            }
        });
    }

    private void sendNewsReq() {
        // When there is no connection, no request is made and the same error handling as a failed
        // request runs.
        if(isConnNet(this)){
            // The request body is the JSON text from initParams, holding the current pageNo;
            // results are delivered on the schedulers set up by TransformUtils.
            RetrofitManager.getInstance().getPublicApiService().sendNewsReq(initParams(columId, curCustomerId, pageNo, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            /* 方法是请求的开始位置 */
                        }

                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" carries data, "200" means nothing more to show, and
                                // "-100" or any other value, including a missing one, goes to the
                                // exception path with its message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (isFirstLoad) {
                                        // Adverts are parsed only on a first or refreshed load, so
                                        // load-more pages never replace the carousel data.
                                        allAdvertises = advertise.toParse(result);
                                    }
                                    if(temLists!=null){
                                        temLists.clear();
                                    }
                                    // temLists is replaced by the new page's list, which
                                    // showCourseSuccessView then checks for emptiness.
                                    temLists = news.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载");
                                } else {
                                    showCourseException("网络异常了~请检查您的网络");
                                }
                            } else {
                                showCourseException("数据异常，稍后请重新加载");
                            }
                        }
                    });
        }else {
            showCourseException("网络异常了~请检查您的网络");
        }

    }

    /**
     * If a put throws JSONException, the stack trace is printed and the object built so far is
     * still returned as text.
     */
    private String initParams(String columId, String customerId, int pageNo, String mMobileType ) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("columId", columId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("curCustomerId", customerId);
            jsonObject.put("versionIdentifiers",96);
            jsonObject.put("mobileType", mMobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 当前点显示
     * @param selectItemsIndex
     */
    private void setImageBackground(int selectItemsIndex) {
        // Exactly one dot, the one matching the selected advert index, gets the focused drawable;
        // all the others are reset to unfocused.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItemsIndex) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }
}
