/*
 * Splash screen contract: report login state, then navigate to login or home.
 */
package com.tencent.IM.presentation.viewfeatures;

public interface SplashView extends MvpView{

    boolean isUserLogin();

    void navToLogin();

    void navToHome();

}
