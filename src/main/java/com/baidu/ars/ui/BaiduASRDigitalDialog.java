/*
 * On create, the activity takes the shared DigitalDialogInput from MainApplication, adds its own
 * listener to the input's listener chain and starts the recogniser with the input's start
 * parameters. The listener writes each partial, final or error text into the one TextView. On
 * destroy it leaves the chain and cancels a recognition that its listener still sees running.
 */
package com.baidu.ars.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.ars.recognization.StatusRecogListener;
import com.dalbetor.doctor.MainApplication;
import com.dalbetor.doctor.R;

/**
 * The speech dialog the wake word opens: runs the recogniser of the DigitalDialogInput that MainApplication holds
 * and shows what it hears.
 */
public class BaiduASRDigitalDialog extends Activity {
    private DigitalDialogInput input;
    private TextView text;

    /**
     * Each override calls super first so getStatus() stays current for onDestroy.
     */
    private final StatusRecogListener listener = new StatusRecogListener() {
        @Override
        public void onAsrPartialResult(String[] results) {
            super.onAsrPartialResult(results);
            text.setText(results[0]);
        }

        @Override
        public void onAsrFinalResult(String[] results) {
            super.onAsrFinalResult(results);
            text.setText(results[0]);
        }

        @Override
        public void onAsrFinishError(int errorCode, String errorMessage) {
            super.onAsrFinishError(errorCode, errorMessage);
            text.setText(getString(R.string.asr_dialog_error, errorCode, errorMessage));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asr_digital_dialog);
        // text must be found before the listener joins the chain, because the listener's callbacks
        // write to it.
        text = (TextView) findViewById(R.id.asr_dialog_text);
        findViewById(R.id.asr_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // MainApplication's input must already be set when this activity opens.
        input = ((MainApplication) getApplication()).getDigitalDialogInput();
        input.getListener().addListener(listener);
        input.getMyRecognizer().start(input.getStartParams());
    }

    @Override
    protected void onDestroy() {
        input.getListener().removeListener(listener);
        // Example: closed while speaking, the status is SPEAKING, so the recognition is cancelled;
        // after exit the status is NONE and nothing is sent.
        if (listener.getStatus() != StatusRecogListener.STATUS_NONE) {
            input.getMyRecognizer().cancel();
        }
        super.onDestroy();
    }
}
