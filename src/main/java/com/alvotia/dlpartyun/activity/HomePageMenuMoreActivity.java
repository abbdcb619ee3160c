/*
 * Shows an "all functions" screen with three fixed grids of menu entries and a "recently used"
 * grid that is rebuilt from shared preferences on every resume. Clicking an entry in the first or
 * second grid saves it at the front of a comma-separated list of "type-nameId-iconId" tokens under
 * settings/usedMenu, then opens its target. Targets are chosen by comparing the entry's string
 * resource id against known ids, and every target except the QR scan first checks for a stored
 * user id. The used grid parses the saved tokens back into MenuBean items and routes each click to
 * the first or second group's opener by its type number.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.MenuMoreAdapter;
import com.alvotia.dlpartyun.adapter.MenuMoreUsedAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.MenuBean;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//更多菜单
public class HomePageMenuMoreActivity extends BaseActivity {

    private MyGridView gridview_party_menu;
    private MyGridView gridview_xuexi_menu;
    private MyGridView gridview_used_menu;

    /**
     * Grid for the third group, whose only entry opens the video session screen.
     */
    private MyGridView gridview_huiyi_menu;

    /**
     * One adapter per fixed grid, each built from that group's parallel name and icon arrays.
     */
    MenuMoreAdapter partyMenuAdapter;
    MenuMoreAdapter xxMenuAdapter;
    MenuMoreAdapter hyMenuAdapter;
    /**
     * Created on the first resume that finds stored data, then reused and refreshed on later
     * resumes.
     */
    MenuMoreUsedAdapter usedMenuAdapter;
    /**
     * Shown and hidden together with the used grid, depending on whether any used entries are
     * stored.
     */
    private View view_used;


    /**
     * Paired by index with menuPhoto01, and the grid position indexes both arrays, so both must
     * keep the same length and order (10 each).
     */
    private int[] menuNames01 = {
            R.string.menu_mid_signed,
            R.string.menu_mid_upload,
            R.string.menu_mid_review,
            R.string.menu_mid_activity,
            R.string.menu_mid_supervise,
            R.string.menu_mid_democracy,
            R.string.menu_mid_hdls,
            R.string.menu_mid_sjfx,
            R.string.menu_mid_jyxc,
            R.string.menu_mid_yxdyph
    };

    private int[] menuPhoto01 = {
            R.drawable.icon_menu_signed,
            R.drawable.icon_menu_upload,
            R.drawable.icon_menu_review,
            R.drawable.icon_menu_task,
            R.drawable.icon_menu_supervise,
            R.drawable.icon_menu_democracy,
            R.drawable.icon_menu_hdls,
            R.drawable.icon_menu_sjfx,
            R.drawable.icon_menu_khpj,
            R.drawable.icon_menu_yxdyph
    };

    /**
     * Paired by index with menuPhoto02 (13 entries each); a position p uses menuNames02[p] as the
     * dispatch key and menuPhoto02[p] as the icon.
     */
    private int[] menuNames02 = {
            R.string.menu_mid_course,
            R.string.menu_mid_data,
            R.string.menu_mid_circle,
            R.string.menu_mid_xxls,
            R.string.menu_mid_jjqy,
            R.string.menu_mid_djdl,
            R.string.menu_mid_jcdj,
            R.string.menu_mid_zgyd,
            R.string.menu_mid_gbgz,
            R.string.menu_mid_djyyj,
            R.string.menu_mid_mbzrkh,
            R.string.menu_mid_dycfp,
            R.string.menu_mid_xxyd,
    };

    private int[] menuPhoto02 = {
            R.drawable.icon_menu_course,
            R.drawable.icon_menu_shyk,
            R.drawable.icon_menu_xxq,
            R.drawable.icon_menu_xxls,
            R.drawable.icon_menu_jjqy,
            R.drawable.icon_menu_djdl,
            R.drawable.icon_menu_jcdj,
            R.drawable.icon_menu_zgyd,
            R.drawable.icon_menu_gbgz,
            R.drawable.icon_menu_djyyj,
            R.drawable.icon_menu_zrmbkh,
            R.drawable.icon_menu_dycfp,
            R.drawable.icon_menu_xxyd,
    };

    /**
     * Single-entry group; its clicks are not recorded in the used list.
     */
    private int[] menuNames03 = {
            R.string.menu_mid_sphy,
    };

    private int[] menuPhoto03 = {
            R.drawable.icon_menu_sphy,
    };

    /**
     * Raw comma-separated token string last read from settings/usedMenu.
     */
    private String usedstr;
    /**
     * Replaced by a fresh ArrayList on each click so entries can be inserted, and by a fixed-size
     * Arrays.asList view in setUsedAdapter, where it is only read.
     */
    private List<String> usedSet = new ArrayList<String>();
    /**
     * Shared with the used adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<MenuBean> menuBeanList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views; the used grid is filled later
        // in onResume, not here.
        setContentView(R.layout.activity_home_page_menu_more);
        initTopBar();
        initView();
    }

    private void initView() {
        gridview_party_menu = (MyGridView) findViewById(R.id.gridview_party_menu);
        gridview_xuexi_menu = (MyGridView) findViewById(R.id.gridview_xuexi_menu);
        gridview_huiyi_menu = (MyGridView) findViewById(R.id.gridview_huiyi_menu);
        view_used= (View) findViewById(R.id.view_used);
        gridview_used_menu = (MyGridView) findViewById(R.id.gridview_used_menu);

        partyMenuAdapter = new MenuMoreAdapter(menuNames01, menuPhoto01, this);
        xxMenuAdapter = new MenuMoreAdapter(menuNames02, menuPhoto02, this);
        hyMenuAdapter = new MenuMoreAdapter(menuNames03, menuPhoto03, this);

        gridview_party_menu.setAdapter(partyMenuAdapter);
        gridview_xuexi_menu.setAdapter(xxMenuAdapter);
        gridview_huiyi_menu.setAdapter(hyMenuAdapter);

        gridview_party_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read fresh on each click so the update starts from what is stored now, not from
                // the last resume.
                usedstr = getStringSharePreferences("settings", "usedMenu");
                usedSet = new ArrayList<>();
                if (!StringHelper.isNullOrEmpty(usedstr)) {
                    // Trimming is needed because the saved form joins tokens with ", ", leaving a
                    // leading space on every token after the first.
                    String[] usedArray = usedstr.split(",");
                    for (String s : usedArray) {
                        usedSet.add(s.trim());
                    }

                    // Drops any earlier copy of this token so it appears only once; since every
                    // click removes before inserting, at most one copy exists.
                    for (int i = 0; i < usedSet.size(); i++) {
                        if (usedSet.get(i).equals("1-" + menuNames01[position] + "-" + menuPhoto01[position])) {
                            usedSet.remove("1-" + menuNames01[position] + "-" + menuPhoto01[position]);
                        }
                    }
                    // Most recent first; from this screen the list can hold at most 23 distinct
                    // tokens, one per entry of the first two groups.
                    usedSet.add(0, "1-" + menuNames01[position] + "-" + menuPhoto01[position]);
                } else {
                    usedSet.add(0, "1-" + menuNames01[position] + "-" + menuPhoto01[position]);
                }
                // List.toString gives "[a, b]" and stripping the brackets leaves "a, b". For
                // example, stored "2-A-B, 1-C-D" and a click on 1-C-D gives [2-A-B, 1-C-D], then
                // [2-A-B], then [1-C-D, 2-A-B], saved as "1-C-D, 2-A-B".
                setStringSharedPreferences("settings", "usedMenu", usedSet.toString().replace("[", "").replace("]", ""));
                // The entry is recorded before opening, so it counts as used even when the user is
                // sent to login instead.
                openMenuNames01(menuNames01[position]);
            }
        });

        // Same recording steps as the first grid, with type prefix 2 and the second group's
        // arrays.
        gridview_xuexi_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                usedstr = getStringSharePreferences("settings", "usedMenu");
                usedSet = new ArrayList<>();
                if (!StringHelper.isNullOrEmpty(usedstr)) {
                    String[] usedArray = usedstr.split(",");
                    for (String s : usedArray) {
                        usedSet.add(s.trim());
                    }

                    for (int i = 0; i < usedSet.size(); i++) {
                        if (usedSet.get(i).equals("2-" + menuNames02[position] + "-" + menuPhoto02[position])) {
                            usedSet.remove("2-" + menuNames02[position] + "-" + menuPhoto02[position]);
                        }
                    }
                    usedSet.add(0, "2-" + menuNames02[position] + "-" + menuPhoto02[position]);
                } else {
                    usedSet.add(0, "2-" + menuNames02[position] + "-" + menuPhoto02[position]);
                }
                setStringSharedPreferences("settings", "usedMenu", usedSet.toString().replace("[", "").replace("]", ""));

                // Dispatches by the clicked entry's name resource id.
                openMenuNames02(menuNames02[position]);
            }
        });

        gridview_huiyi_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through the login check and passes no extras.
                if (menuNames03[position] == R.string.menu_mid_sphy) {
                    switchLogin(VideoSessionActivity.class, null);
                }
            }
        });

        gridview_used_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type is the leading number of the saved token: 1 routes to the first group's
                // opener, and any other value routes to the second.
                if (1 == menuBeanList.get(position).getMenuType()) {
                    openMenuNames01(menuBeanList.get(position).getMenuName());
                } else {
                    openMenuNames02(menuBeanList.get(position).getMenuName());
                }
            }
        });
    }

    /**
     * 是否需要登录
     *
     * @param pcls
     * @param pbudle
     */
    private void switchLogin(Class<?> pcls, Bundle pbudle) {
        // With no stored user id, the login screen opens instead and the requested class and
        // bundle are dropped.
        if (StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid")))
            openActivity(LoginActivity.class);
        else {
            openActivity(pcls, pbudle);
        }
    }

    /**
     * Same login check as switchLogin, but on success it passes the page address as "httpUrl" and
     * the heading as "linkTitle" extras.
     */
    private void switchHttpLogin(Class<?> pcls, String pUrl, String linkTitle) {
        if (StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid")))
            openActivity(LoginActivity.class);
        else {
            Intent intent = new Intent(this, pcls);
            intent.putExtra("httpUrl", pUrl);
            intent.putExtra("linkTitle", linkTitle);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the used grid from preferences, or hides it and its companion view when nothing is
     * stored.
     */
    private void setUsedAdapter(){
        usedstr = getStringSharePreferences("settings", "usedMenu");
        if (!StringHelper.isNullOrEmpty(usedstr)) {
            view_used.setVisibility(View.VISIBLE);
            gridview_used_menu.setVisibility(View.VISIBLE);
            menuBeanList.clear();
            // The fixed-size list view is enough here because it is only read.
            usedSet = Arrays.asList(usedstr.split(","));
            for (int i=0;i<usedSet.size();i++){
                // Each token must split on "-" into three integer parts (type, name id, icon id);
                // a token in any other shape makes the parsing below throw. The trims remove the
                // spaces left by the ", " separator.
                String[] lit = usedSet.get(i).split("-");
                menuBeanList.add(new MenuBean(Integer.valueOf(lit[0].trim()),Integer.valueOf(lit[1].trim()) ,Integer.valueOf(lit[2].trim()) ));
            }
            // The adapter is bound to the grid once; later resumes only hand it the refilled list
            // and notify it of the change.
            if ( usedMenuAdapter==null ) {
                usedMenuAdapter = new MenuMoreUsedAdapter( menuBeanList,this );
                gridview_used_menu.setAdapter( usedMenuAdapter );
            }else{
                usedMenuAdapter.setMenus( menuBeanList );
                usedMenuAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty or missing string hides the whole used section.
            view_used.setVisibility(View.GONE);
            gridview_used_menu.setVisibility(View.GONE);
        }

    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("全部功能");
    }

    /**
     * Takes a View so it can serve as a click handler, and hands off to the base class's
     * finishactivity.
     */
    public void finishActivity(View v) {
        finishactivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed in onPause, so the two calls stay paired.
        MobclickAgent.onPageStart("更多菜单");
        MobclickAgent.onResume(this);
        // Refreshed on every resume so that returning from a target shows the newest order of used
        // entries.
        setUsedAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多菜单");
        MobclickAgent.onPause(this);
    }

    /**
     * Routes a first-group name resource id to its target; an id that matches no branch does
     * nothing. The bundle is only filled by the branches that pass extras.
     */
    private void openMenuNames01(int menuFlg) {

        Bundle bundle = new Bundle();
        if (menuFlg == R.string.menu_mid_signed) {//扫一扫签到
            // The QR scan opens directly, without the login check used by the other entries.
            new IntentIntegrator(this).setCaptureActivity(ZXingCodeActivity.class).initiateScan();
        } else if (menuFlg == R.string.menu_mid_upload) {
            switchLogin(DataUploadActivity.class, null);
        } else if (menuFlg == R.string.menu_mid_review) {
            switchLogin(OnlineReviewActivity.class, null);
        } else if (menuFlg == R.string.menu_mid_activity) {//活动&活动邀请
            switchLogin(ActivityNewHomeActivity.class, null);
        } else if (menuFlg == R.string.menu_mid_supervise) {
            // The current user id is appended as a query parameter, and the menu title is used as
            // the page heading.
            switchHttpLogin(BrowserActivity.class, Constants.WEB_BASE_URL + "h5/h5_getInspectionList.action?userID=" + getUserId_2(), getResources().getString(R.string.menu_mid_supervise));
        } else if (menuFlg == R.string.menu_mid_democracy) {
            switchLogin(VoteActivity.class, null);
        } else if (menuFlg == R.string.menu_mid_sjfx) {
            switchHttpLogin(BrowserActivity.class, Constants.WEB_BASE_URL + "h5/h5_chartPoint.action", getResources().getString(R.string.menu_mid_sjfx));
        } else if (menuFlg == R.string.menu_mid_khpj) {
            switchHttpLogin(BrowserActivity.class, Constants.WEB_BASE_URL + "h5/tip/sorry.jsp", getResources().getString(R.string.menu_mid_khpj));
        } else if (menuFlg == R.string.menu_mid_hdls) {
            switchLogin(ActivityHistoryActivity.class, null);
        } else if (menuFlg == R.string.menu_mid_djdt) {
            // The "menuShow" extra carries the entry's display text to the shared course screen.
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_djdt));
            switchLogin(CourseHomePageActivity.class, bundle);
        } else if (menuFlg == R.string.menu_mid_jyxc) {
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_jyxc));
            switchLogin(RecommendActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_yxdyph) {
            switchHttpLogin(BrowserActivity.class, Constants.WEB_BASE_URL + "h5/h5_excellentUser.action", getResources().getString(R.string.menu_mid_yxdyph));
        }
    }
    /**
     * Routes a second-group name resource id to its target; most entries open the same course
     * screen and differ only in the extras they pass.
     */
    private void openMenuNames02(int menuFlg) {

        Bundle bundle = new Bundle();
        if (menuFlg == R.string.menu_mid_course){
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_course));
            switchLogin(CourseHomePageActivity.class, bundle);
        } else if (menuFlg == R.string.menu_mid_data) {
            // This branch passes the title as an int resource id under "title" rather than as
            // display text.
            bundle.putInt("title", R.string.menu_mid_data);
            switchLogin(FragmentActivity.class, bundle);
        } else if (menuFlg == R.string.menu_mid_circle) {
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_circle));
            switchLogin(CourseHomePageActivity.class, bundle);
        } else if (menuFlg == R.string.menu_mid_xxls) {
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_xxls));
            switchLogin(HistoryViewedActivity.class, bundle);
        } else if (menuFlg == R.string.menu_mid_djdl) {
            // Each category entry passes a fixed "newsCateId" string along with its display text,
            // for example "61" for this one.
            bundle.putString("newsCateId", "61");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_djdl));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_jcdj) {
            bundle.putString("newsCateId", "62");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_jcdj));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_gbgz) {
            bundle.putString("newsCateId", "63");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_gbgz));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_zgyd) {
            bundle.putString("newsCateId", "65");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_zgyd));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_djyyj) {
            bundle.putString("newsCateId", "66");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_djyyj));
            switchLogin(CourseHomePageActivity.class, bundle);
        }
        else if (menuFlg == R.string.menu_mid_jjqy) {
            bundle.putString("newsCateId", "60");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_jjqy));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_mbzrkh) {
            bundle.putString("newsCateId", "69");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_mbzrkh));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_dycfp) {
            bundle.putString("newsCateId", "96");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_dycfp));
            switchLogin(CourseHomePageActivity.class, bundle);
        }else if (menuFlg == R.string.menu_mid_xxyd) {
            // Last branch of the chain; any other id falls through without opening anything.
            bundle.putString("newsCateId", "123");
            bundle.putString("menuShow", mResources.getString(R.string.menu_mid_xxyd));
            switchLogin(CourseHomePageActivity.class, bundle);
        }

    }
}
