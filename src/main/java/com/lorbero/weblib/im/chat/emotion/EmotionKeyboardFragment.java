/*
 * Hosts the emotion keyboard panel: it inflates a pager of emotion pages and a horizontal tab
 * strip, then builds an EmotionKeyboard wired to views in the host activity. onAttach requires the
 * host to implement EmoKeyboardChangeListener, and onCreateView later hands that listener to the
 * keyboard builder. The host activity must contain the emotion_container, sms_text, content_layout
 * and image_face views. initData builds the page list first and then one tab per page, resetting
 * the saved tab position. isInterceptBackPress and hideEmotionKeyBoard delegate to the keyboard.
 */
package com.lorbero.weblib.im.chat.emotion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.adapter.EmotionTabAdapter;
import com.lorbero.weblib.im.listener.EmoKeyboardChangeListener;
import com.lorbero.weblib.im.model.EmotionTabItem;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.widget.adapter.DefaultFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EmotionKeyboardFragment extends Fragment {
	/* 标签名 */
	public static final String CURRENT_POSITION_FLAG = "CURRENT_POSITION_FLAG";
	private EmotionKeyboard mEmotionKeyboard;
	private ViewPager mEmotionVP;
	private RecyclerView mTabListView;
	
	private EmotionTabAdapter mEmotionTabAdapter;
	
	/**
	 * Pages shown in mEmotionVP; refreshEmotionFragment rebuilds it in place, and its size decides
	 * how many tabs refreshTabByFragments creates.
	 */
	private List<Fragment> mEmotionFragments = new ArrayList<>();
	private int mTabCurPos = 0;
	private EmoKeyboardChangeListener listener;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time if the host lacks the listener, because the keyboard built in
		// onCreateView needs it.
		if (context instanceof EmoKeyboardChangeListener) {
			listener = (EmoKeyboardChangeListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ "must implement EmoKeyboardChangeListener.");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_emotion_keyboard, container, false);
		initView(rootView);
		// The bound views are looked up in the host activity, not in rootView; requireNonNull
		// guards only the first getActivity() call.
		mEmotionKeyboard = EmotionKeyboard.with(getActivity())
				.setEmotionView(Objects.requireNonNull(getActivity()).findViewById(R.id.emotion_container))
				.bindToEditText(getActivity().findViewById(R.id.sms_text))
				.bindToContent(getActivity().findViewById(R.id.content_layout))
				.bindToEmotionButton(getActivity().findViewById(R.id.image_face)).bindToListener(listener)
				.build();
		
		initData();
		return rootView;
	}
	
	private void initView(View rootView) {
		mEmotionVP = rootView.findViewById(R.id.emotion_vp);
		mTabListView = rootView.findViewById(R.id.emotion_tab_list);
	}
	
	private void initData() {
		// Order matters: tabs are derived from mEmotionFragments, so the pages must be built
		// first.
		refreshEmotionFragment();
		refreshTabByFragments();
	}
	
	/**
	 * 初始化表情
	 */
	private void refreshEmotionFragment() {
		// Clearing first keeps repeated calls from stacking duplicate pages.
		mEmotionFragments.clear();
		// A single page is added, so the tab loop below runs exactly once.
		mEmotionFragments.add(EmotionTemplateFragment.newInstance(1));
		DefaultFragmentPagerAdapter mEmotionAdapter =
				new DefaultFragmentPagerAdapter(getChildFragmentManager(), mEmotionFragments);
		mEmotionVP.setAdapter(mEmotionAdapter);
	}
	
	/**
	 * 刷新表情标签
	 */
	private void refreshTabByFragments() {
		List<EmotionTabItem> mTabList = new ArrayList<>();
		for (int i = 0; i < mEmotionFragments.size(); i++) {
			// The first tab gets the smiley icon and starts selected; later tabs get the plus icon
			// and the index as a suffix, e.g. three pages give tabs 0, "其他笑脸1" and "其他笑脸2".
			if (i == 0) {
				EmotionTabItem model = new EmotionTabItem();
				model.icon = getResources().getDrawable(R.drawable.ic_emotion, null);
				model.flag = "经典笑脸";
				model.isSelected = true;
				mTabList.add(model);
				continue;
			}
			EmotionTabItem model = new EmotionTabItem();
			model.icon = getResources().getDrawable(R.drawable.ic_plus, null);
			model.flag = "其他笑脸" + i;
			model.isSelected = false;
			mTabList.add(model);
		}
		
		// Reset to the first tab, matching the isSelected flag set on index 0.
		mTabCurPos = 0;
		SpUtil.getInstance().setIntValue(CURRENT_POSITION_FLAG, mTabCurPos);
		
		if (mEmotionTabAdapter == null) {
			mEmotionTabAdapter = new EmotionTabAdapter(getActivity(), mTabList);
			mEmotionTabAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		mTabListView.setHasFixedSize(true);
		mTabListView.setAdapter(mEmotionTabAdapter);
		// 单行横向排列
		mTabListView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
	}
	
	/**
	 * 是否拦截返回事件
	 *
	 * @return boolean
	 */
	public boolean isInterceptBackPress() {
		// mEmotionKeyboard is assigned only in onCreateView, so calling this before the view
		// exists throws NullPointerException.
		return mEmotionKeyboard.interceptBackPress();
	}
	
	/**
	 * 隐藏表情键盘
	 *
	 * @param showSoftInput 是否显示软件键盘
	 */
	public void hideEmotionKeyBoard(boolean showSoftInput) {
		mEmotionKeyboard.hideEmotionLayout(showSoftInput);
	}
}
