/*
 * Callback that hands a view a list of user profiles to show.
 */
package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface FriendInfoView {
    void showUserInfo(List<TIMUserProfile> timUserProfiles);
}
