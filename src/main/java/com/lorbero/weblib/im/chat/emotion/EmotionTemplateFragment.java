/*
 * Builds the pager for one emoji category. It reads the category from the arguments, splits its
 * names into pages of 20 and gives each page a 7-column GridView. The pages go into a ViewPager,
 * which becomes the fragment's view. All sizes come from the screen width and an 8 dp gap.
 */
package com.lorbero.weblib.im.chat.emotion;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorbero.weblib.im.adapter.EmotionGridViewAdapter;
import com.lorbero.weblib.im.adapter.FunctionVPAdapter;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.EmotionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一类表情的页面：表情按 7 列 3 行分页，每页最后一格是删除键。
 */
public class EmotionTemplateFragment extends Fragment {
	private static final String EMOTION_MAP_TYPE = "EMOTION_MAP_TYPE";

	/**
	 * The type travels in the arguments bundle, so it is still there when the fragment is
	 * recreated.
	 */
	public static EmotionTemplateFragment newInstance(int emotion_map_type) {
		EmotionTemplateFragment fragment = new EmotionTemplateFragment();
		Bundle args = new Bundle();
		args.putInt(EMOTION_MAP_TYPE, emotion_map_type);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		int emotion_map_type = getArguments().getInt(EMOTION_MAP_TYPE);
		int columns = 7;
		int lines = 3;
		int screenWidth = DensityUtil.getWidthInPx(getActivity());
		int spacing = DensityUtil.convertDPToPixel(8);
		// Example: width 1080 and 8 dp at density 3 (24 px) give (1080 - 192) / 7 = 126 px per
		// item (integer division). The grid height is then 126 * 3 + 24 * 4 = 474.
		int itemWidth = (screenWidth - spacing * (columns + 1)) / columns;
		int gvHeight = itemWidth * lines + spacing * (lines + 1);

		// 每页 columns * lines - 1 个表情，剩下一格留给删除键
		List<GridView> emotionViews = new ArrayList<>();
		List<String> emotionNames = new ArrayList<>();
		// Pages follow the map's key iteration order.
		Map<String, Integer> emotionMap = EmotionUtil.getEmotionMap(emotion_map_type);
		if (emotionMap != null) {
			for (String name : emotionMap.keySet()) {
				emotionNames.add(name);
				// After 20 names the page is built and a new list starts the next one; the
				// finished list is not reused.
				if (emotionNames.size() == columns * lines - 1) {
					emotionViews.add(createEmotionGridView(emotionNames, emotion_map_type, spacing, itemWidth, screenWidth, gvHeight));
					emotionNames = new ArrayList<>();
				}
			}
		}
		// Leftover names make the last, shorter page: 45 names give pages of 20, 20 and 5. With a
		// null or empty map there are no pages and the pager is empty.
		if (emotionNames.size() > 0) {
			emotionViews.add(createEmotionGridView(emotionNames, emotion_map_type, spacing, itemWidth, screenWidth, gvHeight));
		}

		ViewPager emotionPager = new ViewPager(inflater.getContext());
		emotionPager.setAdapter(new FunctionVPAdapter(emotionViews));
		return emotionPager;
	}

	private GridView createEmotionGridView(List<String> emotionNames, int emotion_map_type, int padding,
	                                       int itemWidth, int gvWidth, int gvHeight) {
		GridView gv = new GridView(getActivity());
		gv.setSelector(android.R.color.transparent);
		// Fixed at 7 to match columns in onCreateView; the widths there assume it.
		gv.setNumColumns(7);
		gv.setPadding(padding, padding, padding, padding);
		gv.setHorizontalSpacing(padding);
		gv.setVerticalSpacing(padding);
		// Full screen width: the padding and six gaps leave exactly seven item widths, give or
		// take rounding.
		gv.setLayoutParams(new ViewGroup.LayoutParams(gvWidth, gvHeight));
		gv.setAdapter(new EmotionGridViewAdapter(getActivity(), emotionNames, itemWidth, emotion_map_type));
		// 点击表情插入输入框，点击最后一格删除；目标输入框由聊天界面 attachToEditText 指定
		gv.setOnItemClickListener(EmotionOnItemClickManager.getInstance(getActivity()).getOnItemClickListener(emotion_map_type));
		return gv;
	}
}
