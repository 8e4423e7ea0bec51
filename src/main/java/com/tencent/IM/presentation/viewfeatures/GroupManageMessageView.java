/*
 * Callbacks delivering group pendency items: the full list, or the latest one with its unread
 * count.
 */
package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

/**
 * 群管理消息功能描述
 *
 */
public interface GroupManageMessageView {
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> pendencys);

    void onGetGroupManageLastMessage(TIMGroupPendencyItem pendency, long unReadCount);
}
