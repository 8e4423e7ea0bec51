package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

/**
 * 群资料功能描述
 */
public interface GroupInfoView {

    /**
     * 展示群资料回调
     * @param timGroupBaseInfo
     */
    void showGroupInfo(List<TIMGroupDetailInfo> timGroupBaseInfo);

}
