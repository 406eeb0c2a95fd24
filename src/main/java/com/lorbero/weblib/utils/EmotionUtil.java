/*
 * Maps each emotion token, in its full bracketed form, to a drawable resource id. A static block
 * fills the map once, and getEmotionMap hands out that same instance, so all callers share it and
 * any change made to it is seen by all. getImgByName goes through the same type check, so any type
 * other than EMOTION_CLASSIC_TYPE gives null from both methods.
 */
package com.lorbero.weblib.utils;

import android.util.ArrayMap;

import com.lorbero.weblib.R;

/**
 * 表情名与图片的对应表。表情在文本中以 "[_名字_]" 出现（SpanStringUtil 的正则），键即整个标记。
 */
public class EmotionUtil {
    /**
     * 经典笑脸，聊天窗口、会话列表与表情键盘都用这一类型（0x01）。
     */
    public static final int EMOTION_CLASSIC_TYPE = 0x01;

    /**
     * ArrayMap keeps its entries ordered by key hash, not by insertion, so a keyboard laid out
     * from this map follows that order and not the order of the puts below.
     */
    private static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP;

    static {
        EMOTION_CLASSIC_MAP = new ArrayMap<>();
        EMOTION_CLASSIC_MAP.put("[_微笑_]", R.drawable.emotion_smile);
        EMOTION_CLASSIC_MAP.put("[_大笑_]", R.drawable.emotion_laugh);
        EMOTION_CLASSIC_MAP.put("[_可爱_]", R.drawable.emotion_cute);
        EMOTION_CLASSIC_MAP.put("[_害羞_]", R.drawable.emotion_shy);
        EMOTION_CLASSIC_MAP.put("[_得意_]", R.drawable.emotion_proud);
        EMOTION_CLASSIC_MAP.put("[_惊讶_]", R.drawable.emotion_surprise);
        EMOTION_CLASSIC_MAP.put("[_流汗_]", R.drawable.emotion_sweat);
        EMOTION_CLASSIC_MAP.put("[_大哭_]", R.drawable.emotion_cry);
        EMOTION_CLASSIC_MAP.put("[_生气_]", R.drawable.emotion_angry);
        EMOTION_CLASSIC_MAP.put("[_睡觉_]", R.drawable.emotion_sleep);
        EMOTION_CLASSIC_MAP.put("[_点赞_]", R.drawable.emotion_like);
        EMOTION_CLASSIC_MAP.put("[_握手_]", R.drawable.emotion_handshake);
    }

    /**
     * Returns the drawable id of an emotion token, or null for an unknown type or token.
     */
    public static Integer getImgByName(int emotion_map_type, String imgName) {
        ArrayMap<String, Integer> map = getEmotionMap(emotion_map_type);
        return map == null ? null : map.get(imgName);
    }

    /**
     * 某一类型的全部表情，表情键盘按此表排列；没有该类型时返回 null。
     */
    public static ArrayMap<String, Integer> getEmotionMap(int emotion_map_type) {
        if (emotion_map_type == EMOTION_CLASSIC_TYPE) {
            return EMOTION_CLASSIC_MAP;
        }
        return null;
    }
}
