/*
 * Wraps an IM message, either built here from one text or received, and reads its text back.
 */
package com.tencent.IM.imChat.model;

import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息: a message of one text element, to send, or read from a received message.
 */
public class TextMessage extends Message {

    public TextMessage(String text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /** The text of all the message's text elements. */
    @Override
    public String getSummary() {
        // Non-text elements are skipped. Example: text "a", an image, then text "b" give "ab"; a
        // message with no text gives "".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            if (message.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return text.toString();
    }
}
