/*
 * Builds a paged keyboard of function buttons and opens or closes a function panel that lives in
 * the host activity. onCreateView splits the keys of FunctionUtil.getMap() into GridView pages of
 * eight, four columns by two rows, and hangs a page listener on the ViewPager that animates the
 * IndicatorView. show, showFunctionLayout and hideEmotionLayout change the panel's visibility and
 * report every change to the activity through FuncKeyBoardChangeListener. onAttach must run first
 * to set that listener, and onCreateView must run before any panel call.
 */
package com.lorbero.weblib.im.chat.function;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.adapter.FunctionGridViewAdapter;
import com.lorbero.weblib.im.adapter.FunctionVPAdapter;
import com.lorbero.weblib.im.listener.FuncKeyBoardChangeListener;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.FunctionUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.widget.IndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Desc:
 * 功能键盘（功能按钮分页显示）
 */

public class FunctionKeyboardFragment extends Fragment
{
	private ViewPager vp_function;
	private IndicatorView ll_point_group;
	/**
	 * Panel found in the host activity's view tree, not in this fragment's root; show, hide and
	 * back-press handling all act on it.
	 */
	private View mFunctionLayout;
	/**
	 * The host activity itself, cast in onAttach; it is told true when the panel opens and false
	 * when it closes.
	 */
	private FuncKeyBoardChangeListener listener;
	/**
	 * Called when the first cell of a page is tapped; while it is null those taps do nothing.
	 */
	private View.OnClickListener mFileTransferListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// A host that lacks the callback fails at attach time instead of leaving a null listener
		// for later calls.
		if (context instanceof FuncKeyBoardChangeListener)
		{
			listener = (FuncKeyBoardChangeListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + "must implement FuncKeyBoardListener");
		}
	}

	public void setFileTransferListener(View.OnClickListener fileTransferListener)
	{
		mFileTransferListener = fileTransferListener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_function_keyboard, container, false);
		initView(rootView);
		initListener();
		return rootView;
	}

	private void initView(View rootView)
	{
		mFunctionLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.function_container);
		vp_function = rootView.findViewById(R.id.vp_function);
		ll_point_group = rootView.findViewById(R.id.ll_point_group);
		initFunction();
	}

	protected void initListener()
	{
		vp_function.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Starts at 0 to match the page the ViewPager shows first, so the first swipe animates
			// the indicator from dot 0.
			int oldPagerPos = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				//执行动画
				ll_point_group.playByStartPointToNext(oldPagerPos, position);
				oldPagerPos = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	//初始化资源文件
	private void initFunction()
	{
		//显示多少列
		int columns = 4;
		//显示两行
		int lines = 2;
		//获取屏幕宽度
		int screenWidth = DensityUtil.getWidthInPx(getActivity());
		//间距
		int spacing = DensityUtil.convertDPToPixel(12);
		//每个item的宽度
		int itemWidth = (screenWidth - spacing * (columns + 1)) / columns;
		//功能布局的高度
		int gvHeight = itemWidth * lines + (spacing * (lines + 1));

		List<GridView> functionViews = new ArrayList<>();
		List<String> functionNames = new ArrayList<>();
        /* 循环遍历MAP
            将整个MAP分割成一份一份的，每一份是8个功能按钮
         */
		for (Object s : FunctionUtil.getMap().keySet())
		{
			// Keys are taken in the map's own iteration order, and every eighth key closes a page:
			// 10 keys give a full page plus a page of 2, while 16 keys give exactly two pages.
			functionNames.add(s.toString());
			//每页放满8个成员后创建一页
			if (functionNames.size() == (columns * lines))
			{
				GridView gv = createEmotionGridView(functionNames, screenWidth, spacing, itemWidth, gvHeight);
				functionViews.add(gv);
				//创建完清空数据重新创建新的
				functionNames = new ArrayList<>();
			}

		}

		//剩余不足8个的单独成页
		if (functionNames.size() > 0)
		{
			// An empty map reaches here with no pages, so the indicator is set up with zero dots.
			GridView gv = createEmotionGridView(functionNames, screenWidth, spacing, itemWidth, gvHeight);
			functionViews.add(gv);
		}

		/**初始化指示器*/
		ll_point_group.initIndicator(functionViews.size());
		//给ViewPager设置适配器
		FunctionVPAdapter mFunctionPagerGvAdapter = new FunctionVPAdapter(functionViews);
		vp_function.setAdapter(mFunctionPagerGvAdapter);
		//修正ViewPage高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, gvHeight);
		// The ViewPager takes the grid height computed above, in place of the params from the
		// layout.
		vp_function.setLayoutParams(params);
	}

	/**
	 * Builds one page of the given names, sized gvWidth by gvHeight, using the spacing as padding
	 * on all four sides and between columns.
	 */
	private GridView createEmotionGridView(List<String> functionNames, int gvWidth, int padding, int itemWidth, int gvHeight)
	{
		//创建GridView
		GridView gv = new GridView(getActivity());
		//设置点击背景透明
		gv.setSelector(android.R.color.transparent);
		//每行多少列
		gv.setNumColumns(4);
		//设置GridView距离四周的距离
		gv.setPadding(padding, padding, padding, padding);
		gv.setHorizontalSpacing(padding);
		gv.setVerticalSpacing(padding * 2);
		//创建ViewPager的每一个布局参数
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
		gv.setLayoutParams(params);
		//给GridView填充数据
		FunctionGridViewAdapter adapter = new FunctionGridViewAdapter(getActivity(), functionNames, itemWidth);
		gv.setAdapter(adapter);
		//设置GridView的Item点击事件
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position counts within this page's grid, so the first item of every page
				// triggers the file-transfer listener; other items have no action here.
				if (position == 0 && mFileTransferListener != null)
				{
					mFileTransferListener.onClick(view);
				}
			}
		});
		return gv;
	}

	public void show()
	{
		// Acts as a toggle: a visible panel is closed, a GONE panel is opened, and an INVISIBLE
		// panel is left as it is.
		if (mFunctionLayout.getVisibility() == View.VISIBLE)
		{
			hideEmotionLayout(false);
		}
		else if (mFunctionLayout.getVisibility() == View.GONE)
		{
			showFunctionLayout();
		}
	}

	public void showFunctionLayout()
	{
		// The panel takes the stored soft keyboard height; when nothing is stored (0) it falls
		// back to 750 pixels.
		int softInputHeight = SpUtil.getInstance().getIntValue("soft_input_height", 0);
		if (softInputHeight == 0)
		{
			softInputHeight = 750;
		}
		mFunctionLayout.getLayoutParams().height = softInputHeight;

		//显示功能布局
		mFunctionLayout.setVisibility(View.VISIBLE);
		listener.onFuncKeyboardChange(true);
	}

	public void hideEmotionLayout(boolean showSoftInput)
	{
		// isShown is also false when an ancestor is hidden; in that case nothing changes and the
		// listener is not called.
		if (mFunctionLayout.isShown())
		{
			mFunctionLayout.setVisibility(View.GONE);
			listener.onFuncKeyboardChange(false);
		}
	}

	/**
	 * 是否拦截返回键操作，如果此时键盘功能布局显示，拦截事件，然后隐藏键盘功能布局
	 */
	public boolean isInterceptBackPress()
	{
		// Consumes the back press only when it actually closed the panel.
		if (mFunctionLayout.isShown())
		{
			this.hideEmotionLayout(false);
			return true;
		}
		return false;
	}
}
