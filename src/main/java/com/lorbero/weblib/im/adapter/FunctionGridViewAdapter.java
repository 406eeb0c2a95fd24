/*
 * Backs a grid with one cell per function name. Each cell shows an icon that FunctionUtil looks up
 * by that name, with the name as the label. Positions also serve as item ids.
 */
package com.lorbero.weblib.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.FunctionUtil;

import java.util.List;

public class FunctionGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> functionNames;
    private int itemWidth;
    public FunctionGridViewAdapter(Context mContext, List<String> functionNames, int itemWidth) {
        this.mContext = mContext;
        this.functionNames = functionNames;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return functionNames.size();
    }

    @Override
    public String getItem(int position) {
        return functionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.list_item_im_function, parent, false);
        ImageView iv_function = view.findViewById(R.id.img_func);
        // The padding on each side is an eighth of itemWidth, inside an itemWidth square: 160 px
        // gives 20 px of padding and a 120 px image area. Integer division turns 100 px into 12
        // px.
        iv_function.setPadding(itemWidth / 8, itemWidth / 8, itemWidth / 8, itemWidth / 8);
        int item_size = itemWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_size, item_size);
        iv_function.setLayoutParams(params);
        String functionName = functionNames.get(position);
        iv_function.setImageResource(FunctionUtil.getImgByName(functionName));
        TextView tv_function = view.findViewById(R.id.text_func);
        tv_function.setText(functionName);

        return view;
    }
}
