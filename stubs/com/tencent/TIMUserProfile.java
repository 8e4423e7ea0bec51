/*
 * A fixed snapshot: later profile changes on the ChatServer need a new fetch.
 */
package com.tencent;

/** Stand-in for the Tencent IM SDK's user profile, as the server had it when asked. */
public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;
    private final String remark;
    private final TIMFriendAllowType allowType;

    TIMUserProfile(String identifier, String nickName, String faceUrl, String remark, TIMFriendAllowType allowType) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.remark = remark;
        this.allowType = allowType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getRemark() {
        return remark;
    }

    public TIMFriendAllowType getAllowType() {
        return allowType;
    }
}
