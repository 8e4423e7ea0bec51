package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMFriendGroup;
import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 我的好友相关功能描述
 *
 */
public interface MyFriendGroupInfo extends MvpView{

    /**
     * 展示好友分组回调
     * @param group
     */
    void showMyGroupList(List<TIMFriendGroup> group);

    /**
     * 展示分组成员回调
     *
     * @param timUserProfiles
     */
    void showGroupMember(String groupName, List<TIMUserProfile> timUserProfiles);

}
