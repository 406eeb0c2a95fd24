/*
 * Supplies a GridView with square image cells for one page of emotions, using the name list, cell
 * width and map type given at construction. The cell count is the list size plus one. getView and
 * getItem both treat the last position as the delete key.
 */
package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.EmotionUtil;

import java.util.List;

/**
 * 一页表情的 GridView 适配器：前面是表情，最后一格是删除键（EmotionOnItemClickManager 按此判断）。
 */
public class EmotionGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> emotionNames;
    private int itemWidth;
    /**
     * Passed unchanged to EmotionUtil.getImgByName to choose the image for each name.
     */
    private int emotion_map_type;

    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth, int emotion_map_type) {
        this.mContext = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.emotion_map_type = emotion_map_type;
    }

    @Override
    public int getCount() {
        // 表情数加上删除键
        return emotionNames.size() + 1;
    }

    /**
     * The emotion token at this cell, e.g. "[_微笑_]"; the delete key has none and gives "".
     */
    @Override
    public String getItem(int position) {
        return position < emotionNames.size() ? emotionNames.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already an ImageView; otherwise a new ImageView is
        // created.
        ImageView iv_emotion = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        // The padding is an eighth of the width on each side, so a 96-pixel cell leaves a 72-pixel
        // image area.
        iv_emotion.setPadding(itemWidth / 8, itemWidth / 8, itemWidth / 8, itemWidth / 8);
        iv_emotion.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        // With 20 names, getCount is 21: positions 0 to 19 show emotions and position 20 shows the
        // delete icon.
        if (position == getCount() - 1) {
            iv_emotion.setImageResource(R.drawable.ic_delete);
        } else {
            iv_emotion.setImageResource(EmotionUtil.getImgByName(emotion_map_type, emotionNames.get(position)));
        }
        return iv_emotion;
    }
}
