/*
 * Holds app-wide values: server base addresses, key strings for settings and user data, request
 * result codes, cache paths, and many mutable static fields that screens use to pass flags and the
 * current exam, circle and friend data to each other. The static helpers load an image URL into an
 * ImageView with Glide. Each helper has its own default drawable, used for an empty URL, while
 * loading and on error.
 */
package com.alvotia.dlpartyun.widget.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Course;
import com.alvotia.dlpartyun.bean.MyFriends;
import com.alvotia.dlpartyun.bean.QuestionAnswer;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.bean.TestQuestion;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {

    /**
     * These base addresses are not final, so any code may reassign them at runtime and every later
     * reader sees the new value.
     */
    public static String SERVER_BASE_URL = "http://api.service.example/";
    public static String BRE_BASE_URL = "http://admin.service.example/";
    public static String WEB_BASE_URL = "http://service.example/admin/";
    public static String WSDL = "ws-api/webServiceContainer/";

    public static final String APPTAG = "apptag";

    /**
     * Only the string text acts as a key, and it can differ from the field name, as with
     * GROUPVALUE holding "GroupValue".
     */
    public static final String SETTINGS = "settings";
    public static final String LONGSETTINGS = "longsettings";
    public static final String KEEPPASSWORD = "keepPassword";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String PASSOWRD = "password";
    public static final String USEDMENU = "usedMenu";
    public static final String DEPARTMENTNAME = "departmentName";
    public static final String DEPARTMENTID = "departmentID";
    public static final String PARTYNAME = "partyName";
    public static final String PARTYID = "partyId";
    public static final String ISADMIN = "isAdmin";
    public static final String CUSTOMERNAME = "customerName";
    public static final String CUSTOMERID = "customerId";
    public static final String USERPHOTO = "userPhoto";
    public static final String STUNO = "stuNo";
    public static final String SEX = "sex";
    public static final String GROUPVALUE = "GroupValue";
    public static final String BIRTHDATE = "birthDate";
    public static final String PARTYDEC = "partyDec";
    public static final String HASTOWNS = "hasTowns";
    public static final String TOWNNAMES = "townNames";
    public static final String TOWNNAME = "townName";
    public static final String TOWNIDS = "townIds";
    public static final String TOWNID = "townId";
    public static final String BRANCHNAME = "branchName";
    public static final String USERPHONE = "userPhone";
    public static final String AREANAME = "AreaName";
    public static final String DEPARTMENTLEVEL = "departmentLevel";
    public static final String TOTAL_INTERGRTAL = "total_intergral";
    public static final String SECRECT = "secrect";
    public static final String CIRCLESTATUS = "CircleStatus";

    public static final String POSTLINKURL = "postlinkurl";
    public static final String CHAT_IS_SUCCESS = "chatIsSuccess";


    /**
     * Distinct int codes: the 1000s for request outcomes and 2001 for a network error.
     */
    public static final int REQUEST_SUCCESS = 1000;
    public static final int REQUEST_FAILED = 1001;
    public static final int REQUEST_EXCEPTION = 1002;
    public static final int NETWORK_ERROR = 2001;

    /**
     * Key strings for per-category switches; the block below holds the matching red-dot keys, one
     * of each for the same four categories.
     */
    public static final String Sys_SWITCH = "Sys_switch";
    public static final String Notice_SWITCH = "Notice_switch";
    public static final String Activity_SWITCH = "Activity_switch";
    public static final String Review_SWITCH = "Review_switch";


    public static final String Sys_REDDOT = "Sys_redDot";
    public static final String Notice_REDDOT = "Notice_redDot";
    public static final String Activity_REDDOT = "Activity_redDot";
    public static final String Review_REDDOT = "Review_redDot";

    /**
     * Root of the three save paths below, which are joined at class load. For example,
     * IMAGE_SAVE_PATH becomes "/dlpartyun/Cache/images", so changing this value moves all three.
     */
    public static final String CACHE_DIR = "/dlpartyun";
    //图片缓存图
    public static final String IMAGE_SAVE_PATH = CACHE_DIR
            + "/Cache/images";

    public static final String TEXT_SAVE_PATH = CACHE_DIR
            + "/Cache/TEXT";

    public static final String VOICE_SAVE_PATH = CACHE_DIR
            + "/Cache/VOICE";
    public static final String OFFLINE = "offline";
    public static final int NOTIFYID = 1012;
    public static final String MOUTHLYFLOW = "mouthFlow";
    public static final String isSaveFlow = "isSaveFlow";

    /**
     * Both start at 0, and any read before some code assigns the real window size returns 0.
     */
    public static int windowWidth = 0;
    public static int windowHeight = 0;

    /**
     * Process-wide static flags with no synchronization. Each keeps its value until code assigns
     * it again, so a flag set on one screen is seen by any later code that reads it.
     */
    public static boolean isHttpSendSuccess = false;
    public static boolean isRefreshCircle = false;
    public static boolean isDelAllPics = false;
    public static boolean isSwitchMyHome = false;
    public static boolean isFinishSubtask = false;
    public static boolean isRefreshTask = false;
    public static final String UNLOAD = "com.alvotia.unload";
    public static final String ISWIFI = "iswifi";
    public static final String ISPUSH = "ispush";
    public static final String ISWELCOME = "iswelcome";


    //任务考试临时变量
    public static int curFlag = 1;//当前答案卷子
    /**
     * A single set of static fields, so only one exam's data can be held at a time. The strings
     * start empty, and the collections start empty but not null.
     */
    public static String curTestTaskStandard = "";//考试成绩标准
    public static String curTestTotalScores = "";//考试总分
    public static String curTestqualifiedScore = "";//考试合格分数
    public static List<Course> curAllCourses = new ArrayList<>();//当前考试全部课程
    public static List<TestQuestion> curAllQuestions = new ArrayList<>();//当前考试所有试题
    public static ArrayList<String> curAllPagerIDs = new ArrayList<>();//当前考试所有卷子
    public static ArrayList<List<QuestionAnswer>> curAllPageAnswerLists = new ArrayList<>();//当前考试所有答案
    public static List<Map<String, List<String>>> curUserAnswerLists = new ArrayList<>();//当前考试所有答案，用户填写答案卷
    public static Map<String, Map<String, String>> curoptionMapByQuestionId = new HashMap<>();//单个考试答案多个选项
    public static List<TestPager> allTestPagers = new ArrayList<>();//全部试卷

    //圈子可见范围
    public static String circleCanseeIds = "";
    public static String circleCanseeNames = "";


    /**
     * Shared friend list, empty until filled; anyone holding this reference sees later changes in
     * place.
     */
    public static List<MyFriends> curMyFriends = new ArrayList<>();

    //删除好友
    public static boolean deleteFriend = false;
    //添加成功好友
    public static boolean addSuccessFriend = false;

    /**
     * Further cross-screen signals, all false at start and changed only by explicit assignment.
     */
    public static boolean deleteFriendPhone = false;
    public static boolean addSuccessFriendPhone = false;

    public static boolean isAddMembers = false;
    public static boolean isFriendChage = false;

    public static boolean isDelMembers = false;

    public static boolean videoIsCanceled = false;

    /**
     * A null or empty URL loads the default drawable directly; otherwise the same drawable shows
     * while loading and on failure. If setting up the request throws an exception, the catch sets
     * the default drawable straight on the view.
     */
    public static void setDefaultImageurl(Context context, ImageView imageView, String url) {
        try {
            if (url == null || "".equals(url)) {
                Glide.with(context).load(R.drawable.default_list).into(imageView);
            } else {

                Glide.with(context).load(url)
                        .placeholder(R.drawable.default_list) //加载中的图片
                        .error(R.drawable.default_list) //加载出错的图片
                        .into(imageView);


            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.default_list);
        }

    }


    /**
     * Same fallback pattern as setDefaultImageurl, using icon_myfriend_default.
     */
    public static void setDefaultMemberPhoto(Context context, ImageView imageView, String url) {
        try {
            if (url == null || "".equals(url)) {
                Glide.with(context).load(R.drawable.icon_myfriend_default).into(imageView);
            } else {

                Glide.with(context).load(url)
                        .placeholder(R.drawable.icon_myfriend_default) //加载中的图片
                        .error(R.drawable.icon_myfriend_default) //加载出错的图片
                        .into(imageView);


            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.icon_myfriend_default);
        }

    }


    /**
     * Applies the given circle transform to both the default head image and the loaded URL, so the
     * fallback is also cropped round. There is no try/catch here, so an exception from Glide
     * reaches the caller.
     */
    public static void setUserRoundPhoto(Context context, ImageView imageView, String url, GlideCircleTransform circleTransform) {

        if (url == null || "".equals(url)) {
            Glide.with(context).load(R.drawable.menu_head_portrait).transform(new BitmapTransformation[]{circleTransform}).into(imageView);
        } else {

            Glide.with(context).load(url)
                    .placeholder(R.drawable.menu_head_portrait) //加载中的图片
                    .error(R.drawable.menu_head_portrait) //加载出错的图片
                    .transform(new BitmapTransformation[]{circleTransform})
                    .into(imageView);


        }
    }


    /**
     * Same round loading with sort_default; exceptions also reach the caller.
     */
    public static void setRoundPhoto(Context context, ImageView imageView, String url, GlideCircleTransform circleTransform) {

        if (url == null || "".equals(url)) {
            Glide.with(context).load(R.drawable.sort_default).transform(new BitmapTransformation[]{circleTransform}).into(imageView);
        } else {

            Glide.with(context).load(url)
                    .placeholder(R.drawable.sort_default) //加载中的图片
                    .error(R.drawable.sort_default) //加载出错的图片
                    .transform(new BitmapTransformation[]{circleTransform})
                    .into(imageView);


        }
    }


    /**
     * Same caught fallback pattern, using circle_http_default.
     */
    public static void setHtmlImageUrl(Context context, ImageView imageView, String url) {
        try {
            if (url == null || "".equals(url)) {
                Glide.with(context).load(R.drawable.circle_http_default).into(imageView);
            } else {

                Glide.with(context).load(url)
                        .placeholder(R.drawable.circle_http_default) //加载中的图片
                        .error(R.drawable.circle_http_default) //加载出错的图片
                        .into(imageView);


            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.circle_http_default);
        }

    }

    /**
     * Same caught fallback pattern, using circle_default.
     */
    public static void setCircleImageUrl(Context context, ImageView imageView, String url) {
        try {
            if (url == null || "".equals(url)) {
                Glide.with(context).load(R.drawable.circle_default).into(imageView);
            } else {

                Glide.with(context).load(url)
                        .placeholder(R.drawable.circle_default) //加载中的图片
                        .error(R.drawable.circle_default) //加载出错的图片
                        .into(imageView);


            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.circle_default);
        }

    }


}
