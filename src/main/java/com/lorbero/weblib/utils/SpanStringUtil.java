/*
 * Turns chat text into a SpannableString in which each emotion token is drawn as an inline image.
 * getEmotionContent finds tokens with a regex and asks EmotionUtil for the drawable of that token
 * in the given map type. It then covers the token's characters with an ImageSpan sized from the
 * TextView's text size.
 */
package com.lorbero.weblib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtil {

    public static SpannableString getEmotionContent(int emotion_map_type, Context context, final TextView tv, String source) {
        /*spannableString(source)->(匹配表情)->spannableString*/
        SpannableString spannableString = new SpannableString(source);
        /**
         * Pattern：
         * 一个 Pattern是一个正则表达式的编译表示,所以，在一个类的整个范围内只需要完成一次匹配。
         *
         * Matcher：
         * 通过解释 Pattern 对 character sequence 执行匹配操作的引擎。
         */
        String regexEmotion = "\\[_([\u4E00-\u9FA5\\w])+_]";        //定义正则表达式
        // Matches "[_", then one or more CJK ideographs or word characters (letters, digits,
        // underscore), then "_]". In "hi [_smile_]" the match starts at 3 and the span covers 3 to
        // 12.
        Pattern patternEmotion = Pattern.compile(regexEmotion);
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符
            String key = matcherEmotion.group();
            // 获取匹配字符表情，在表情开始的索引
            int start = matcherEmotion.start();
            // 利用表情名字获取到对应的图片(根据聊天的类型获取该类型的转移列表)
            Integer imgRes = EmotionUtil.getImgByName(emotion_map_type, key);
            if (imgRes == null) continue; // 不是表情名（如手打的 "[_ok_]"），按原文显示
            // 压缩表情图片
            int size = (int) tv.getTextSize() * 13 / 10;
            // The size above applies the cast to getTextSize before the multiply, so a 21.5px text
            // size gives 21 * 13 / 10 = 27px squares; each match decodes the resource again before
            // scaling.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), imgRes), size, size, true);
            // 创建span对象
            ImageSpan span = new ImageSpan(context, scaleBitmap);
            // 用这个span替换里spannableString
            spannableString.setSpan(span, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static boolean isSpanStringEnd(int delPos, Spanned dest) {
        return false;
    }
}
