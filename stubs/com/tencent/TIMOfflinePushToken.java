package com.tencent;

/** Stand-in for the Tencent IM SDK's offline-push token registration (vendor token and business id). */
public class TIMOfflinePushToken {
    private String token;
    private long bussid;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setBussid(long bussid) {
        this.bussid = bussid;
    }

    public long getBussid() {
        return bussid;
    }
}
