package com.baidu.speech.asr;

/**
 * Stand-in for the closed Baidu speech SDK's command, event and parameter names (not on Maven Central): only the
 * names the app's com.baidu.ars layer uses.
 */
public class SpeechConstant {
    public static final String ASR_START = "asr.start";
    public static final String ASR_STOP = "asr.stop";
    public static final String ASR_CANCEL = "asr.cancel";
    public static final String ASR_KWS_LOAD_ENGINE = "asr.kws.load";
    public static final String WAKEUP_START = "wp.start";
    public static final String WAKEUP_STOP = "wp.stop";

    public static final String CALLBACK_EVENT_ASR_READY = "asr.ready";
    /** Partial and final results; the params' "type" tells them apart. */
    public static final String CALLBACK_EVENT_ASR_PARTIAL = "asr.partial";
    /** The end of one recognition; the params' "error" is 0 unless it failed. */
    public static final String CALLBACK_EVENT_ASR_FINISH = "asr.finish";
    public static final String CALLBACK_EVENT_ASR_EXIT = "asr.exit";
    public static final String CALLBACK_EVENT_WAKEUP_SUCCESS = "wp.data";

    /** Read the audio from this file instead of the microphone. */
    public static final String IN_FILE = "infile";
    /** 0: online recognition, 2: offline engine first. */
    public static final String DECODER = "decoder";
}
