/*
 * Hosts a two-page ViewPager, with BrandFragment on page 0 and ClassifyItemFragment on page 1,
 * under a search bar that opens NewHomeSearchActivity. Tapping a header tab moves the pager, and
 * each page change restyles the two header labels and swaps their underline views. The header
 * views are static fields so that the static page-change listener can reach them, and they hold
 * whichever views initView inflated last.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewHomeSearchActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.myPagerAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.LettersView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 *
 */
public class ClassifyFragment extends BaseDiscoverFragment {

	private ViewPager viewPager;

	/**
	 * Read only when a MyOnPageChangeListener is constructed, to compute its one and two offsets.
	 */
	public static int bmpW; // 图片宽度
	public static int offset = 0; // 偏移量

	public static TextView tv_classify;
	public static TextView tv_brand;
	public static View view_classify;
	public static View view_brand;
	private RelativeLayout rl_search;
	private TextView tv_search;

	private List<Fragment> fragments;

	private LinearLayout brand;
	private LinearLayout classify;

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_classify, null);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setText(NewHomeFragment.keywords);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, NewHomeSearchActivity.class);
				startActivity(intent);
			}
		});
		classify = (LinearLayout) view.findViewById(R.id.classify);
		brand = (LinearLayout) view.findViewById(R.id.brand);
		// Brand starts selected because the pager opens on page 0, which is BrandFragment.
		classify.setSelected(false);
		brand.setSelected(true);
		// Classify maps to page 1 and brand to page 0, matching the order the fragments are added
		// below.
		classify.setOnClickListener(new MyOnClickListener(1));
		brand.setOnClickListener(new MyOnClickListener(0));
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		fragments.add(new BrandFragment());
		fragments.add(new ClassifyItemFragment());
		// The pages are managed by the activity's fragment manager.
		viewPager.setAdapter(new myPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		// The header views are assigned just after this; they are only needed once a page change
		// fires.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tv_classify = (TextView) view.findViewById(R.id.tv_classify);
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);
		view_classify = view.findViewById(R.id.view_classify);
		view_brand = view.findViewById(R.id.view_brand);
		return view;
	}

	/**
	 * ViewPager切换监听方法
	 * 
	 */
	public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Taken from offset and bmpW at construction time; with both at 0, one and two are 0.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				Log.e("ContentValues", "onPageScrollStateChanged------>0");
			} else if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
				Log.e("ContentValues", "onPageScrollStateChanged------>1");
				// When a drag starts, the letter popup shared through LettersView is hidden so a
				// bubble from the brand index does not stay on screen over the other page; it may
				// not exist yet, hence the null check.
				if(LettersView.mTextView!= null) {
					LettersView.mTextView.setVisibility(View.INVISIBLE);
				}
			} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				Log.e("ContentValues", "onPageScrollStateChanged------>2");
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The active tab gets the darker #666666 label and its underline; the other gets
			// #a7a7a7 and no underline.
			switch (arg0) {
			case 0:
				tv_classify.setTextColor(Color.parseColor("#a7a7a7"));
				tv_brand.setTextColor(Color.parseColor("#666666"));
				view_classify.setVisibility(View.GONE);
				view_brand.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv_classify.setTextColor(Color.parseColor("#666666"));
				tv_brand.setTextColor(Color.parseColor("#a7a7a7"));
				view_classify.setVisibility(View.VISIBLE);
				view_brand.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page this header selects: 0 for brand, 1 for classify.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Same styling as onPageSelected, applied right away on click; setCurrentItem then
			// moves the pager, which fires onPageSelected again if the page actually changes.
			switch (index) {
			case 0:
				tv_classify.setTextColor(Color.parseColor("#a7a7a7"));
				tv_brand.setTextColor(Color.parseColor("#666666"));
				view_classify.setVisibility(View.GONE);
				view_brand.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv_classify.setTextColor(Color.parseColor("#666666"));
				tv_brand.setTextColor(Color.parseColor("#a7a7a7"));
				view_classify.setVisibility(View.VISIBLE);
				view_brand.setVisibility(View.GONE);
				break;
			}
			viewPager.setCurrentItem(index);

		}
	}
}
