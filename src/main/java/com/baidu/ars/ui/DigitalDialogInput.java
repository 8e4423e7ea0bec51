/*
 * Holds, for BaiduASRDigitalDialog, one recogniser, the listener chain the dialog joins and the
 * map it starts with. The fields are set once, and the map is handed out as it is, not copied.
 */
package com.baidu.ars.ui;

import com.baidu.ars.control.MyRecognizer;
import com.baidu.ars.recognization.ChainRecogListener;

import java.util.Map;

/**
 * What BaiduASRDigitalDialog runs: the recogniser, the listeners it reports to, and the start parameters.
 */
public class DigitalDialogInput {
    private final MyRecognizer myRecognizer;
    private final ChainRecogListener listener;
    private final Map<String, Object> startParams;

    public DigitalDialogInput(MyRecognizer myRecognizer, ChainRecogListener listener, Map<String, Object> startParams) {
        this.myRecognizer = myRecognizer;
        this.listener = listener;
        this.startParams = startParams;
    }

    public MyRecognizer getMyRecognizer() {
        return myRecognizer;
    }

    public ChainRecogListener getListener() {
        return listener;
    }

    public Map<String, Object> getStartParams() {
        return startParams;
    }
}
