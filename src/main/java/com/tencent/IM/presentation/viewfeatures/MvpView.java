package com.tencent.IM.presentation.viewfeatures;

/**
 * 所有视图接口的基础接口
 */
public interface MvpView {

}
