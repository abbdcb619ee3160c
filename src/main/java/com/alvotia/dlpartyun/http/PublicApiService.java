/*
 * Declares the HTTP endpoints of the app's backend as a Retrofit interface, one method per server
 * action, covering login, courseware, exams, points, party circles, files and contacts. Most
 * methods are form-encoded POSTs that carry a single "params" field holding a caller-built string,
 * and many also take a header map. Four methods are multipart uploads that send each fixed value
 * as its own named part plus extra parts from a map. Every method returns an rx Observable of
 * JSONObject, so callers subscribe to run the request and read the parsed reply. Relative paths
 * resolve against the base URL set where the Retrofit instance is built.
 */
package com.alvotia.dlpartyun.http;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime through Retrofit.create, so these methods only
 * work if that instance has an RxJava 1 call adapter and a converter able to turn the response
 * body into org.json.JSONObject. Each paths lacks a leading slash, so it is appended to the base
 * URL's path, and Retrofit requires that base URL to end in "/". The returned Observable is cold:
 * nothing is sent until subscription, and each new subscription sends a fresh request. Which
 * thread runs it depends on the adapter factory and the schedulers the caller applies.
 */
public interface PublicApiService {

    /***
     * 获取数据
     */
    @FormUrlEncoded
    @POST("getAnswerInfo")
    Observable<JSONObject> sendGetAnswerDetailReq(@Field("params") String params);

    /***
     * 修改密码
     */
    @FormUrlEncoded
    @POST("changePassWord")
    Observable<JSONObject> sendChangePasswordReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    @Multipart
    @POST("sendIdeasRecommend")
    Observable<JSONObject> sendIdeasRecommendReq(@Part("versionIdentifiers") RequestBody versionIdentifiers,
                                                 @Part("recommendId") RequestBody recommendId, @Part("userId") RequestBody userId,
                                                 @Part("userName") RequestBody userName, @Part("userTel") RequestBody userTel,
                                                 @Part("content") RequestBody content, @Part("mobileType") RequestBody mobileType,
                                                 @PartMap Map<String, RequestBody> params);

    /**
     * Header map entries are added to the request as headers, and a null map throws
     * IllegalArgumentException. The params string is percent-encoded by the form body, so a value
     * like {"page":1} goes on the wire as params=%7B%22page%22%3A1%7D.
     */
    @FormUrlEncoded
    @POST("getVedioActivityList")
    Observable<JSONObject> sendVedioActivityListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Same header-plus-params form shape as the video activity list call. Only the path and the
     * server action differ, so any headers the server needs for this action must come from the
     * caller's map.
     */
    @FormUrlEncoded
    @POST("sendJoinVideoSession")
    Observable<JSONObject> sendJoinVideoSessionReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    @FormUrlEncoded
    @POST("getReviewActivityList")
    Observable<JSONObject> sendReviewActivityListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Fetches with headers and the params field. The reply arrives as one JSONObject, and any
     * paging or list structure inside it is defined by the server, not by this signature.
     */
    @FormUrlEncoded
    @POST("getIdeasRecommendList")
    Observable<JSONObject> sendGetIdeasRecommendListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Headerless call: the request carries only what the Retrofit instance or its client add. If
     * params is null, Retrofit omits the field and posts an empty form body.
     */
    @FormUrlEncoded
    @POST("getReviewPersonList")
    Observable<JSONObject> sendReviewPersonListReq(@Field("params") String params);

    /**
     * Sends only the params field. Any identifier the lookup needs has to be placed inside that
     * string by the caller, because no other argument reaches the server.
     */
    @FormUrlEncoded
    @POST("getReviewListById")
    Observable<JSONObject> sendReviewListByIdReq(@Field("params") String params);

    /**
     * Same single-field shape. A failed request or unparseable reply reaches the subscriber as
     * onError rather than as a JSONObject.
     */
    @FormUrlEncoded
    @POST("getReviewPersonInfo")
    Observable<JSONObject> sendReviewPersonInfoReq(@Field("params") String params);

    /**
     * Headerless single-field query. Its signature is identical to the neighbouring review calls,
     * so only the path selects the server action.
     */
    @FormUrlEncoded
    @POST("getReviewPartyList")
    Observable<JSONObject> sendReviewPartyListReq(@Field("params") String params);

    /**
     * Posts params with no per-call headers. The JSONObject passed to onNext is whatever the
     * converter produced from the body.
     */
    @FormUrlEncoded
    @POST("getPartyNoticeList")
    Observable<JSONObject> sendPartyNoticeListReq(@Field("params") String params);

    /**
     * Single-field form post. The method name lacks the Req suffix used by most methods here, but
     * it behaves in the same way.
     */
    @FormUrlEncoded
    @POST("getQuestionsList")
    Observable<JSONObject> sendGetQuestionsList(@Field("params") String params);

    /***
     * 获取试卷
     */
    @FormUrlEncoded
    @POST("getPaperList")
    Observable<JSONObject> sendGetPaperList(@Field("params") String params);

    /**
     * Header map plus params. Header names and values must be non-null, or Retrofit throws when
     * the request is built.
     */
    @FormUrlEncoded
    @POST("getPaperNumById")
    Observable<JSONObject> sendPaperNumReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Submits with the header map and params. Each subscription re-sends the request, so
     * subscribing twice submits twice.
     */
    @FormUrlEncoded
    @POST("sendReview")
    Observable<JSONObject> sendReviewReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Header map plus params. The string travels URL-encoded in the body, not in the query string,
     * because the method is a form POST.
     */
    @FormUrlEncoded
    @POST("getMicroRingList")
    Observable<JSONObject> sendGetMicroRingReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 积分历史记录
     */
    @FormUrlEncoded
    @POST("getIntegralHistoryList")
    Observable<JSONObject> sendIntegralHistoryReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取积分排行榜
     */
    @FormUrlEncoded
    @POST("getHeroesList")
    Observable<JSONObject> sendTestRankingReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 保存考试结果
     */
    @FormUrlEncoded
    @POST("sendSaveResult")
    Observable<JSONObject> sendSaveTestReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取积分
     */
    @FormUrlEncoded
    @POST("getIntegralTotal")
    Observable<JSONObject> sendGetIntegralTotalReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 签到
     */
    @FormUrlEncoded
    @POST("sendSignedInfo")
    Observable<JSONObject> sendSignedInfoReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取专题栏目
     */
    @FormUrlEncoded
    @POST("getColumnList")
    Observable<JSONObject> sendColumnReq(@Field("params") String params);

    /***
     * 获取某专题课程推荐
     */
    @FormUrlEncoded
    @POST("getSpecificCourseList")
    Observable<JSONObject> sendCourseReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 课件列表
     */
    @FormUrlEncoded
    @POST("getCoursewareList")
    Observable<JSONObject> sendCoursewareReq(@Field("params") String params);

    /**
     * Takes a header map, unlike the headerless courseware list call above, so the server can read
     * header values here as well as the params string.
     */
    @FormUrlEncoded
    @POST("getCourseByClassList")
    Observable<JSONObject> sendCourseByClassListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 教育专题广告图
     */
    @FormUrlEncoded
    @POST("getHomepageAdList")
    Observable<JSONObject> getHomepageAdReq(@Field("params") String params);

    /***
     * 专题课程列表
     */
    @FormUrlEncoded
    @POST("getCourseClassesList")
    Observable<JSONObject> sendCourseClassesListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);


    /***
     * 获取当前党支部、以及所有下级党支部
     */
    @FormUrlEncoded
    @POST("getBranchParty")
    Observable<JSONObject> sendPartyMemberReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取当前登录人今日学习情况
     */
    @FormUrlEncoded
    @POST("getPlanList")
    Observable<JSONObject> sendGetPlanReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 保存观看记录
     */
    @FormUrlEncoded
    @POST("saveNewWatchHistory")
    Observable<JSONObject> saveWatchHistoryReq(@Field("params") String params);

    /***
     * 文件夹列表
     */
    @FormUrlEncoded
    @POST("getFolderByCustomerId")
    Observable<JSONObject> sendGetFolderReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 文件夹下文件列表
     */
    @FormUrlEncoded
    @POST("getFilesByForderId")
    Observable<JSONObject> sendGetFilesReq(@Field("params") String params);

    /**
     * Header map plus params, posted to sendFilebrowsing. Because the Observable is cold, the
     * action is only sent when something subscribes.
     */
    @FormUrlEncoded
    @POST("sendFilebrowsing")
    Observable<JSONObject> sendFilebrowsingReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 党建首页信息
     */
    @FormUrlEncoded
    @POST("getHomepageInformationList")
    Observable<JSONObject> getHomepageInformationListReq(@Field("params") String params);

    /***
     * 支部资料
     */
    @FormUrlEncoded
    @POST("getBranchInformationList")
    Observable<JSONObject> sendBranchInformationListReq(@Field("params") String params);

    /***
     * 支部文件
     */
    @FormUrlEncoded
    @POST("getBranchFilesList")
    Observable<JSONObject> sendBranchFilesListReq(@Field("params") String params);

    /***
     * 支部课件
     */
    @FormUrlEncoded
    @POST("getBranchCoursewareList")
    Observable<JSONObject> sendBranchCourseListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 支部学习
     */
    @FormUrlEncoded
    @POST("getBranchActivityList")
    Observable<JSONObject> sendBranchActivityListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取培训活动列表
     */
    @FormUrlEncoded
    @POST("getActivityList")
    Observable<JSONObject> sendActivityListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 获取投票活动列表
     */
    @FormUrlEncoded
    @POST("getVoteActivityList")
    Observable<JSONObject> sendVoteActivityListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 个人活动历史列表
     */
    @FormUrlEncoded
    @POST("getActivityHistoryList")
    Observable<JSONObject> sendActivityHistoryListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 新建党风
     */
    @Multipart
    @POST("sendPartyStyleInfo")
    Observable<JSONObject> sendPartyPostPicReq(@Part("versionIdentifiers") RequestBody versionIdentifiers,
                                               @Part("userId") RequestBody userId, @Part("partyId") RequestBody partyId, @Part("releaseContent") RequestBody releaseContent,
                                               @Part("mobileType") RequestBody mobileType, @PartMap Map<String, RequestBody> params);

    /***
     * 党风列表
     */
    @FormUrlEncoded
    @POST("getPartyStyleList")
    Observable<JSONObject> sendPartyStyleListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Multipart upload with nine fixed parts and three maps. Retrofit appends the three maps'
     * entries after the fixed parts, in parameter order. No deduplication happens, so if two maps
     * share a key such as "file0", the body carries two parts with that name. Each map must be
     * non-null, though it may be empty. Numeric fields such as longitude and latitude are sent as
     * RequestBody text, so the caller formats them.
     */
    @Multipart
    @POST("uploadActivityData")
    Observable<JSONObject> uploadActivityDataReq(@Part("versionIdentifiers") RequestBody versionIdentifiers, @Part("activityId") RequestBody activityId,
                                                 @Part("userId") RequestBody userId, @Part("address") RequestBody address,
                                                 @Part("longitude") RequestBody longitude, @Part("latitude") RequestBody latitude,
                                                 @Part("activityDec")RequestBody activityDec, @Part("partyId") RequestBody partyId,
                                                 @Part("mobileType") RequestBody mobileType, @PartMap Map<String, RequestBody> params,
                                                 @PartMap Map<String, RequestBody> param, @PartMap Map<String, RequestBody> par);

    /***
     * 发送党风评论
     */
    @FormUrlEncoded
    @POST("sendCircleComment")
    Observable<JSONObject> sendCircleComment(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 接棒人推荐
     */
    @FormUrlEncoded
    @POST("sendAddFriends")
    Observable<JSONObject> sendAddFriendsReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 删除好友
     */
    @FormUrlEncoded
    @POST("sendDeleteFriends")
    Observable<JSONObject> sendDeleteFriendsReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 邀请接棒人
     */
    @FormUrlEncoded
    @POST("getFriendsInfoList")
    Observable<JSONObject> sendFriendsInfoListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 发送手机通讯录
     */
    @FormUrlEncoded
    @POST("sendPhoneContactsList")
    Observable<JSONObject> sendPhoneContactsList(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 搜索联系人
     */
    @FormUrlEncoded
    @POST("sendSearchContactsList")
    Observable<JSONObject> sendSearchContactsListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 党风
     */
    @FormUrlEncoded
    @POST("getFriendsCircleList")
    Observable<JSONObject> sendCirlcesReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Shares its exact signature with getFriendsCircleList. Choosing this method instead changes
     * only the path the request goes to.
     */
    @FormUrlEncoded
    @POST("getHomeCircleList")
    Observable<JSONObject> sendHomeCirlcesReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Header map plus params. The params string has to identify which circle to return, because it
     * is the only field sent.
     */
    @FormUrlEncoded
    @POST("getCircleDetail")
    Observable<JSONObject> sendCircleDetail(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 党风点赞
     */
    @FormUrlEncoded
    @POST("sendCirclePraise")
    Observable<JSONObject> sendCircleLike(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 删除党风评论
     */
    @FormUrlEncoded
    @POST("sendDelCircleComment")
    Observable<JSONObject> sendDeleteCirlceCommentReq(@Field("params") String params);

    /***
     * 删除党风
     */
    @FormUrlEncoded
    @POST("sendDelCircleInfo")
    Observable<JSONObject> sendDeleteCirlceReq(@Field("params") String params);

    /***
     * 删除收藏
     */
    @FormUrlEncoded
    @POST("sendDelCollect")
    Observable<JSONObject> sendDeleteCollectionReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 删除浏览历史
     */
    @FormUrlEncoded
    @POST("sendDelWatchHistory")
    Observable<JSONObject> sendDeleteWatchReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 删除党风图片
     */
    @FormUrlEncoded
    @POST("sendDelPartyStyleById")
    Observable<JSONObject> sendDeletePartyStyleReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("userFeedback")
    Observable<JSONObject> sendFeedbackReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 党风
     */
    @Multipart
    @POST("sendCircleInfo")
    Observable<JSONObject> sendCircleInfoReq(@Part("versionIdentifiers") RequestBody versionIdentifiers,
                                             @Part("sendType") RequestBody sendType, @Part("userId") RequestBody userId,
                                             @Part("userName") RequestBody userName, @Part("releaseContent") RequestBody releaseContent,
                                             @Part("releaseUrl") RequestBody releaseUrl, @Part("releaseTitle") RequestBody releaseTitle,
                                             @Part("releaseImgUrl") RequestBody releaseImgUrl, @Part("circleCansee") RequestBody circleCansee,
                                             @Part("planType") RequestBody planType, @Part("planId") RequestBody planId, @Part("mobileType") RequestBody mobileType,
                                             @PartMap Map<String, RequestBody> params);

    /***
     * 加入的圈子列表
     */
    @FormUrlEncoded
    @POST("getJionCircleList")
    Observable<JSONObject> sendJionCircleReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 课件评论点赞
     */
    @FormUrlEncoded
    @POST("getTumbupList")
    Observable<JSONObject> sendThumbupReq(@Field("params") String params);

    /***
     * 课件前端评论点赞
     */
    @FormUrlEncoded
    @POST("sendCoursewareThumbup")
    Observable<JSONObject> sendCoursewareThumbupReq(@Field("params") String params);

    /***
     * 点票
     */
    @FormUrlEncoded
    @POST("doCoursewareVote")
    Observable<JSONObject> sendVoteReq(@Field("params") String params);

    /***
     * 获取收藏列表
     */
    @FormUrlEncoded
    @POST("getCollectList")
    Observable<JSONObject> sendGetCollectionReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 发送收藏
     */
    @FormUrlEncoded
    @POST("sendCoursewareCollection")
    Observable<JSONObject> sendCollectReq(@Field("params") String params);

    /***
     * 查询课程是否收藏
     */
    @FormUrlEncoded
    @POST("sendCourseIsCollection")
    Observable<JSONObject> sendCourseIsCollection(@Field("params") String params);

    /***
     * 用户浏览记录
     */
    @FormUrlEncoded
    @POST("getWatchHistoryList")
    Observable<JSONObject> sendHistoryViewedReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 我的通知
     */
    @FormUrlEncoded
    @POST("getNotificationList")
    Observable<JSONObject> sendNotificationListReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Headerless single-field lookup. Compared with sendShareNewsReq, which posts to a different
     * path for the same content type, this call takes no header map.
     */
    @FormUrlEncoded
    @POST("getInformationInfo")
    Observable<JSONObject> sendNewsDetailReq(@Field("params") String params);

    /***
     * 分享资讯
     */
    @FormUrlEncoded
    @POST("sendInformationShare")
    Observable<JSONObject> sendShareNewsReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);


    /***
     * 分享课件
     */
    @FormUrlEncoded
    @POST("sendCoursewareShare")
    Observable<JSONObject> sendShareCoursewareReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 资讯
     */
    @FormUrlEncoded
    @POST("getInformationList")
    Observable<JSONObject> sendNewsReq(@Field("params") String params);

    /***
     * 注册
     */
    @FormUrlEncoded
    @POST("userNewSpecificRegister")
    Observable<JSONObject> sendRegisterReq(@Field("params") String params);

    /***
     * 更改头像
     */
    @FormUrlEncoded
    @POST("updateUserPhoto")
    Observable<JSONObject> sendUserPhotoReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /***
     * 发送短信状态反馈
     */
    @FormUrlEncoded
    @POST("messageStatus")
    Observable<JSONObject> sendMessageStatusReq(@Field("params") String params);

    /***
     * 重设密码
     */
    @FormUrlEncoded
    @POST("resetPassword")
    Observable<JSONObject> sendResetPassReq(@Field("params") String params);

    /***
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("sendBindingPhone")
    Observable<JSONObject> sendBindingPhoneReq(@Field("params") String params);

    /***
     * 查看此手机号是否已注册
     */
    @FormUrlEncoded
    @POST("getPhotoState")
    Observable<JSONObject> sendPhoneRegisteredReq(@Field("params") String params);

    /***
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("sendSMSCode")
    Observable<JSONObject> sendSMSCodeReq(@Field("params") String params);

    /***
     * APP更新状态
     */
    @FormUrlEncoded
    @POST("checkSpecificVersion")
    Observable<JSONObject> sendUpdateViersonReq(@Field("params") String params);

    /***
     * 按计划获取课件列表
     */
    @FormUrlEncoded
    @POST("getCoursewareByPlanList")
    Observable<JSONObject> getCoursewareByPlanListReq(@Field("params") String params);

    /***
     * APP登录
     */
    @FormUrlEncoded
    @POST("userSpecificLogin")
    Observable<JSONObject> sendLoginReq(@Field("params") String params);

    /***
     * 完善信息
     */
    @FormUrlEncoded
    @POST("sendPerfectUserInfo")
    Observable<JSONObject> sendPerfectUserInfoReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);

    /**
     * Header map plus params, posted to sendSettingShare. Like every method here, it yields one
     * JSONObject per subscription and then completes, or signals onError on failure.
     */
    @FormUrlEncoded
    @POST("sendSettingShare")
    Observable<JSONObject> sendShareSettingReq(@HeaderMap Map<String, String> headerMap, @Field("params") String params);
}
