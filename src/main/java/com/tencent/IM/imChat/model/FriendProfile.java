/*
 * Wraps an IM user profile, or only an id for someone with no profile, and picks the name and
 * avatar to display.
 */
package com.tencent.IM.imChat.model;

import android.text.TextUtils;

import com.tencent.TIMUserProfile;

/**
 * A friend's profile as shown: the remark, else the nickname, else the id; a stranger shows its id.
 */
public class FriendProfile {
    private final String identify;
    private final TIMUserProfile profile;

    public FriendProfile(TIMUserProfile profile) {
        this.identify = profile.getIdentifier();
        this.profile = profile;
    }

    public FriendProfile(String identify) {
        this.identify = identify;
        this.profile = null;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Example: remark "" and nickname "nick" give
     * "nick".
     */
    public String getName() {
        if (profile != null && !TextUtils.isEmpty(profile.getRemark())) {
            return profile.getRemark();
        } else if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return identify;
    }

    public String getAvatarUrl() {
        // A stranger gets "", not null.
        return profile == null ? "" : profile.getFaceUrl();
    }
}
