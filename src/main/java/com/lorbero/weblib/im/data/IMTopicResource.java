/*
 * Maps a colour slot number, 0 to 3 for white, blue, yellow and pink, to colour values and to
 * drawables for topic cards, the note editor and chat bubbles, and maps a card position to a
 * numbered icon. Each lookup method uses a switch and falls back to its first choice for any value
 * outside its range; the two colour arrays are indexed directly instead.
 */
package com.lorbero.weblib.im.data;

import android.graphics.Color;

import com.lorbero.weblib.R;

public class IMTopicResource {
    /**
     * Indexed by slot number 0 to 3 in the same order as getCardBg; an index outside that range
     * throws ArrayIndexOutOfBoundsException rather than falling back.
     */
    public static final int[] POINT_BG_COLOR_LIST = {
            Color.rgb(0xFF, 0xFF, 0xFF), //白色
            Color.rgb(0xAF, 0xFF, 0xF3), //蓝色
            Color.rgb(0xFF, 0xF0, 0x66), //黄色
            Color.rgb(0xFF, 0xCD, 0xFF)  //粉色
    };

    /**
     * Entry i is the text colour meant for background i of POINT_BG_COLOR_LIST, so both arrays
     * must keep the same order and length.
     */
    public static final int[] POINT_TXT_COLOR_LIST = {
            Color.rgb(0x00, 0x00, 0x00), //白色背景
            Color.rgb(0x80, 0x80, 0x00), //蓝色背景
            Color.rgb(0xFF, 0x00, 0xFF), //黄色背景
            Color.rgb(0x1E, 0x90, 0xFF)  //粉色背景
    };

    /**
     * Equals the length of both colour arrays and the number of switch cases in getCardBg,
     * getMoveViewBg and getTopicChatBg.
     */
    public static final int NUM_TOTAL_TOPICS = 4;

    /**
     * Positions 0 to 9 give icons 1 to 10, e.g. pos 4 returns ic_num_5; pos 10, -1 or any other
     * value gets ic_num_1 from the fallback below.
     */
    public static int getCardImg(int pos) {
        switch (pos) {
            case 0: {
                return R.drawable.ic_num_1;
            }
            case 1: {
                return R.drawable.ic_num_2;
            }
            case 2: {
                return R.drawable.ic_num_3;
            }
            case 3: {
                return R.drawable.ic_num_4;
            }
            case 4: {
                return R.drawable.ic_num_5;
            }
            case 5: {
                return R.drawable.ic_num_6;
            }
            case 6: {
                return R.drawable.ic_num_7;
            }
            case 7: {
                return R.drawable.ic_num_8;
            }
            case 8: {
                return R.drawable.ic_num_9;
            }
            case 9: {
                return R.drawable.ic_num_10;
            }
        }
        return R.drawable.ic_num_1;
    }

    /**
     * 根据position返回卡片背景
     *
     * @param pos
     * @return
     */
    public static int getCardBg(int pos) {
        switch (pos) {
            case 0: {
                return R.drawable.bg_im_topic_white;
            }
            case 1: {
                return R.drawable.bg_im_topic_blue;
            }
            case 2: {
                return R.drawable.bg_im_topic_yellow;
            }
            case 3: {
                return R.drawable.bg_im_topic_pink;
            }
        }
        return R.drawable.bg_im_topic_white;
    }

    /**
     * 编辑便签界面背景
     * @param pos
     * @return
     */
    public static int getMoveViewBg(int pos) {
        switch (pos) {
            case 0: {
                return R.drawable.circle_white;
            }
            case 1: {
                return R.drawable.circle_blue;
            }
            case 2: {
                return R.drawable.circle_yellow;
            }
            case 3: {
                return R.drawable.circle_pink;
            }
        }
        return R.drawable.circle_white;
    }

    /**
     * multiplier picks the colour slot and chatDirection 0 picks the received bubble; any other
     * direction value, not only 1, gives the sent one.
     */
    public static int getTopicChatBg(int multiplier, int chatDirection) {
        switch (multiplier) {
            case 0: {
                if (chatDirection == 0) {
                    return R.drawable.bg_im_chat_received_white;
                } else {
                    return R.drawable.bg_im_chat_sent_white;
                }
            }
            case 1: {
                if (chatDirection == 0) {
                    return R.drawable.bg_im_chat_received_blue;
                } else {
                    return R.drawable.bg_im_chat_sent_blue;
                }
            }
            case 2: {
                if (chatDirection == 0) {
                    return R.drawable.bg_im_chat_received_yellow;
                } else {
                    return R.drawable.bg_im_chat_sent_yellow;
                }
            }
            case 3: {
                if (chatDirection == 0) {
                    return R.drawable.bg_im_chat_received_pink;
                } else {
                    return R.drawable.bg_im_chat_sent_pink;
                }
            }
        }
        // Out-of-range slots retry with slot 0, which always matches case 0, so this recurses only
        // once; e.g. multiplier 7 with direction 1 gives bg_im_chat_sent_white.
        return getTopicChatBg(0, chatDirection);
    }

    /**
     * Same direction rule as getTopicChatBg, for bubbles with no colour slot.
     */
    public static int getCommonChatBg(int chatDirection) {
        if (chatDirection == 0) {
            return R.drawable.bg_im_chat_received;
        } else {
            return R.drawable.bg_im_chat_sent;
        }
    }
}
