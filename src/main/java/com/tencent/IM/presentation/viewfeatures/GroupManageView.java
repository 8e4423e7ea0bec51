package com.tencent.IM.presentation.viewfeatures;

/**
 * 群管理功能描述
 *
 */
public interface GroupManageView {

}
