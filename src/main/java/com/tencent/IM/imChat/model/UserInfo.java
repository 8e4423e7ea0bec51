package com.tencent.IM.imChat.model;

/**
 * The logged-in account: its id and user signature.
 */
public class UserInfo {
    private static UserInfo ourInstance = new UserInfo();
    private String id;
    private String userSig;

    public static UserInfo getInstance() {
        return ourInstance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
