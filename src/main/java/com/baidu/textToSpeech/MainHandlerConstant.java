/*
 * Integer codes for handler messages, declared as interface constants and so implicitly public
 * static final.
 */
package com.baidu.textToSpeech;

/**
 * Handler 相关常量
 */
public interface MainHandlerConstant {
    int INIT_SUCCESS = 2;

    int PRINT = 0;

    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;

    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
}
