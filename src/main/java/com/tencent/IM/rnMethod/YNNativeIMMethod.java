/*
 * React Native bridge module that lets JavaScript drive IM login, conversations, message history
 * and friend management. Each exported method forwards its arguments to a singleton service
 * (LoginServise, ConversationListService, ConversationService or ContactService), obtained with
 * the application context stored at construction. Methods that take a Promise leave it to the
 * service to resolve or reject. The others return nothing directly. The constructor also registers
 * the context with EmitterCenter, so native code can push events back to JS once this module
 * exists.
 */
package com.tencent.IM.rnMethod;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.IM.imChat.ui.ChatActivity;
import com.tencent.IM.service.ContactService;
import com.tencent.IM.service.ConversationListService;
import com.tencent.IM.service.ConversationService;
import com.tencent.IM.service.LoginServise;
import com.tencent.TIMConversationType;
import com.tencent.TIMUserProfile;

public class YNNativeIMMethod  extends ReactContextBaseJavaModule {
    /**
     * Application context handed to every service getInstance call below.
     */
    private ReactApplicationContext context;
    private static String TAG = "gnn--native--YNNativeIMMethod";
    private TIMUserProfile profile;

    public YNNativeIMMethod(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        // EmitterCenter keeps a single static context, so constructing this module makes its
        // context the one all later events are sent through.
        EmitterCenter.setReactContext(reactContext);
    }


    /**
     * @return the name of this module. This will be the name used to {@code require()} this module
     * from javascript.
     */
    @Override
    public String getName() {
        // JS looks the module up by this exact string, so changing it breaks every JS caller.
        return "YNNativeIMMethod";
    }

    @ReactMethod
    public void startActivityFromJS(String activityName, String params){
        try {
            // With no foreground activity the request is dropped silently, and no exception
            // reaches JS.
            Activity currentActivity = getCurrentActivity();
            if (null != currentActivity) {
                // activityName must be a fully qualified class name; an unknown name throws
                // ClassNotFoundException, and it is reported through the catch below.
                Class toActivity = Class.forName(activityName);
                Intent intent = new Intent(currentActivity, toActivity);
                // The JS string arrives unchanged under the extra key "params", so the target
                // activity must read that key.
                intent.putExtra("params",params);
                currentActivity.startActivity(intent);
            }
        } catch(Exception e) {
            // Any failure, from class lookup or from startActivity, reaches JS as one
            // illegal-argument error with the cause's message appended.
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }



    @ReactMethod
    public void startChatAct(String identify, String conversationType) {
        // conversationType is the ordinal of a TIMConversationType constant, written as a string,
        // so "1" picks values()[1]. Non-numeric text or an index beyond the enum throws, and
        // nothing here catches it.
        TIMConversationType type = TIMConversationType.values()[Integer.parseInt(conversationType)];
        // The chat screen is started from the module's application context, not from the current
        // activity.
        ChatActivity.navToChat(context, identify, type);
    }

    /**
     * 注册IM
     */
    @ReactMethod
    public void regist(String userId, String sign){
        LoginServise.getInstanse(context).regist(userId,sign);
    }

    @ReactMethod
    public void loginWithSign(String sign, String userId){
        // JS supplies sign first, but the service takes userId first, so the arguments are
        // reordered here; keep both orders in step when changing either side.
        LoginServise.getInstanse(context).loginWithSign(userId, sign);
    }

    /**
     * 登陆IM
     */
    @ReactMethod
    public void loginWithSecrete(String userId, String password){
        LoginServise.getInstanse(context).loginWithSecrete(userId,password);
    }

    /**
     * logout IM
     */
    @ReactMethod
    public void onExit(){
        // videoLogout's logout ends a live session; the IM logout ends the session of either login.
        LoginServise.getInstanse(context).logoutVideo();
        LoginServise.getInstanse(context).logout();
    }

    /**
     * 获取所有会话
     */
    @ReactMethod
    public void getRecentContactList(){
        ConversationListService.getInstanse(context).getRecentContactList();
    }

    /**
     * 删除指定会话
     */
    @ReactMethod
    public void deleteConversation(String idf){
        ConversationListService.getInstanse(context).deleteConversation(idf);
    }

    /**
     * 展示聊天会话
     */
    @ReactMethod
    public void startSession(String idf, String type){
        // Unlike startChatAct, the type string goes to the service unparsed.
        ConversationService.getInstance(context).startSession(idf, type);
    }

    /**
     * 关闭会话
     */
    @ReactMethod
    public void stopSession(){
        ConversationService.getInstance(context).stopSession();
    }

    /**
     * 阅读消息
     */
    @ReactMethod
    public void readMessages(){
        ConversationService.getInstance(context).readMessages();
    }



    /**
     * 加载聊天记录
     */
    @ReactMethod
    public void queryMessageListEx(String json, int count, Promise promise){

        // The Promise goes with the query, and ConversationService settles it.
        ConversationService.getInstance(context).queryMessageListEx(json, count, promise);
    }


    /**
     *  内容：添加好友
     *  id、备注、分组和邀请信息
     */
    @ReactMethod
    public void addFriend(String id, String remark,String group,String message, Promise promise) {
        // ContactService hands this promise to its presenter together with remark, group and
        // invitation message.
        ContactService.getInstance(context).addFriend(id,remark,group,message,promise);
    }


    /**
     *  内容：删除好友
     *  id号码
     */
    @ReactMethod
    public void deleteFriend(String id, Promise promise) {
        ContactService.getInstance(context).deleteFriend(id, promise);
    }

    /**
     *  内容：是否是好友关系
     */
    @ReactMethod
    public void isFriend(String id, Promise promise) {
        // Answered from local FriendshipInfo state: a friend resolves "1", anything else rejects
        // "-1", so JS must catch to see the negative case.
        ContactService.getInstance(context).isFriend(id, promise);
    }

    /**
     *  内容：设置自己的昵称
     */
    @ReactMethod
    public void setMyNick(String nickName, Promise promise) {
        // Resolves "1" on success or rejects with the SDK error code as a string.
        ContactService.getInstance(context).setMyNick(nickName, promise);
    }

    /**
     *  内容：获取自己的昵称
     */
    @ReactMethod
    public void getMyNick() {
        // The nickname reaches JS in didGetLoginUserProfile, as at login.
        LoginServise.getInstanse(context).getMyProfile();
    }

    /**
     *  内容：设置好友备注
     */
    @ReactMethod
    public void setRemarkName(String id, String remark, Promise promise) {
        ContactService.getInstance(context).setRemarkName(id, remark, promise);
    }

    /**
     *  内容：设置头像
     */
    @ReactMethod
    public void setHeadImage(String faceUrl, Promise promise) {
        ContactService.getInstance(context).setHeadImage(faceUrl, promise);
    }

    /**
     *  内容：获取头像
     */
    @ReactMethod
    public void getHeadImage() {
        // Fetches the same whole profile as getMyNick; there is no separate avatar query.
        LoginServise.getInstanse(context).getMyProfile();
    }

    /**
     * logout IM
     */
    @ReactMethod
    public void videoLogout(){
        LoginServise.getInstanse(context).logoutVideo();
    }



    @ReactMethod
    public void videoLogin(String identify, String userSig){
        // Takes identify first, then userSig, in the same order as the service call.
        LoginServise.getInstanse(context).loginVideo(identify, userSig);
    }

}
