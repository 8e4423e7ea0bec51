/*
 * View contract whose only callback opens a profile screen.
 */
package com.tencent.IM.presentation.viewfeatures;

public interface AgreeNewFriend extends MvpView{

    void jumpIntoProfileActicity();
}
