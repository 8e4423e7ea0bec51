/*
 * An eager singleton holding the logged-in account's id, which stays null until setId is called.
 */
package com.tencent.IM.imChat.model;

/**
 * The logged-in account: its id. The user signature goes straight to login; nothing keeps it.
 */
public class UserInfo {
    private static UserInfo ourInstance = new UserInfo();
    private String id;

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
    }
}
