/*
 * Builds request frames for the ID-card reader and parses its read-card reply. getCmdData picks
 * the command body and CmdData wraps it with head, length and XOR check byte, while checkHead and
 * ChkSum let the receiving side verify a reply. IdCardByte2String walks the text section with a
 * moving cursor, converting fixed-width UTF-16LE fields in order, then copies the photo bytes that
 * follow.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import java.nio.charset.Charset;

/**
 * Frames of the ID-card reader, after the public ID-card reader (SAM) interface standard:
 * AA AA AA 96 69 | LEN (2 bytes, big-endian: the bytes after it) | body | CHK, where CHK is the XOR of
 * LEN and body, so the XOR from LEN to CHK is 0. Replies carry SW1 SW2 SW3 first in the body.
 */
public class InvsUtil {
    private static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    private static final Charset UCS2 = Charset.forName("UTF-16LE");

    /**
     * The request of a reader command (InvsConst): find card 20 01, select card 20 02, read card 30 01.
     * Commands the standard does not define have no frame here (null), so sending them fails.
     */
    public static byte[] getCmdData(int cmd, byte[] param) {
        switch (cmd) {
            case InvsConst.Cmd_FindCard:
                return CmdData(new byte[]{0x20, 0x01});
            case InvsConst.Cmd_SelCard:
                return CmdData(new byte[]{0x20, 0x02});
            case InvsConst.Cmd_ReadCard:
                return CmdData(new byte[]{0x30, 0x01});
            default:
                return null;
        }
    }

    /** Wraps a body in the frame: head, length, body, check byte. */
    public static byte[] CmdData(byte[] body) {
        // LEN counts the body plus the check byte. For find card, the 2-byte body gives LEN 3 and
        // a frame of 5 + 2 + 3 = 10 bytes: AA AA AA 96 69 00 03 20 01 CHK.
        int len = body.length + 1;
        byte[] frame = new byte[HEAD.length + 2 + len];
        System.arraycopy(HEAD, 0, frame, 0, HEAD.length);
        frame[5] = (byte) (len >> 8);
        frame[6] = (byte) len;
        System.arraycopy(body, 0, frame, 7, body.length);
        // XOR from index 5 over frame.length - 6 bytes, i.e. LEN and body but not CHK itself. For
        // find card, 00^03^20^01 = 0x22.
        frame[frame.length - 1] = (byte) ChkSum(frame, 5, frame.length - 6);
        return frame;
    }

    public static boolean checkHead(byte[] buf) {
        // buf must hold at least 5 bytes. Only the head is compared here, not the length or the
        // check byte.
        for (int i = 0; i < HEAD.length; i++) {
            if (buf[i] != HEAD[i]) {
                return false;
            }
        }
        return true;
    }

    /** XOR of buf[off..off+len): 0 over a whole frame from LEN to CHK when the frame is intact. */
    public static int ChkSum(byte[] buf, int off, int len) {
        int chk = 0;
        for (int i = off; i < off + len; i++) {
            chk ^= buf[i] & 0xFF;
        }
        return chk;
    }

    /**
     * The read-card reply: text (UCS-2LE) from byte 14, its length at [10..11], the WLT photo after it,
     * its length at [12..13]. Text fields, in bytes: name 30, sex 2, nation 4, birth 16, address 70,
     * ID number 36, issuing authority 30, valid from 16, valid to 16.
     */
    public static InvsIdCard IdCardByte2String(byte[] frame) {
        // Both lengths are big-endian: bytes 01 00 give 256.
        int textLen = ((frame[10] & 0xFF) << 8) | (frame[11] & 0xFF);
        int photoLen = ((frame[12] & 0xFF) << 8) | (frame[13] & 0xFF);
        InvsIdCard card = new InvsIdCard();
        // A one-element array lets field advance a shared cursor. The fields must therefore be
        // read in this order, 30+2+4+16+70+36+30+16+16 = 220 bytes from offset 14, each starting
        // where the previous one ended.
        int[] pos = {14};
        card.name = field(frame, pos, 30);
        String sex = field(frame, pos, 2);
        // Codes 1 and 2 map to the two fixed characters; any other text is kept as read.
        card.sex = sex.equals("1") ? "\u7537" : sex.equals("2") ? "\u5973" : sex;
        String nation = field(frame, pos, 4);
        // Non-numeric or empty text gives code 0, which is outside 1..Nation.length and keeps the
        // raw text. Code 1 maps to Nation[0].
        int code = nation.matches("\\d+") ? Integer.parseInt(nation) : 0;
        card.nation = code >= 1 && code <= InvsConst.Nation.length ? InvsConst.Nation[code - 1] : nation;
        card.birth = field(frame, pos, 16);
        card.address = field(frame, pos, 70);
        card.idNo = field(frame, pos, 36);
        card.police = field(frame, pos, 30);
        card.start = field(frame, pos, 16);
        card.end = field(frame, pos, 16);
        // The photo starts after the text (14 + textLen) and is clamped to the bytes present,
        // never below 0. For example, a 1200-byte frame with textLen 256 and photoLen 1024 gives
        // min(1024, 930) = 930 bytes.
        card.wlt = new byte[Math.min(photoLen, Math.max(0, frame.length - 14 - textLen))];
        System.arraycopy(frame, 14 + textLen, card.wlt, 0, card.wlt.length);
        return card;
    }

    private static String field(byte[] frame, int[] pos, int len) {
        // trim drops the space and NUL padding of the fixed-width field; the cursor still moves by
        // the full width.
        String text = new String(frame, pos[0], len, UCS2).trim();
        pos[0] += len;
        return text;
    }
}
