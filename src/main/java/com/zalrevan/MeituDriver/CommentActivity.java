/*
 * Shows two comment lists as ViewPager pages under a row of two tabs. Tab taps reach changeTab
 * through click, and swipes reach it through the page-change listener, so both paths keep pos, the
 * tab highlight and the shown page in step.
 */
package com.zalrevan.MeituDriver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.fragment.CommentFragment;

/**
 * 
 * @description：乘客评价或我的评价
 * 
 */
public class CommentActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	/**
	 * Indexes 0 and 1 match the page positions, and the tab at index pos is the one drawn as
	 * selected.
	 */
	private LinearLayout[] commentTab = new LinearLayout[2]; 

	private int pos = 0;

	private CommentFragment[] commentFrag = new CommentFragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.public_commentview);
		initTab();
		initViewPager();
	}

	private void initTab() {
		commentTab[0] = (LinearLayout) super.findViewById(R.id.forMyComment);
		commentTab[1] = (LinearLayout) super.findViewById(R.id.myComment);
		// pos starts at 0, so the first tab is highlighted to match the pager's initial page.
		commentTab[pos].setSelected(true);
	}

	private void initViewPager() {
		viewPager = (ViewPager) super.findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return commentTab.length;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				if (position >= 0 && position < commentTab.length) {
					// Fragments are cached per position, so each page gets one instance. Page 0 is
					// created with isForMine true and page 1 with false.
					if (commentFrag[position] == null) {
						commentFrag[position] = new CommentFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isForMine", position == 0);
						commentFrag[position].setArguments(bundle);
					}
					fragment = commentFrag[position];
				}
				return fragment;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void click(View v) {
		// An id other than the two tabs leaves -1, which the range check below ignores.
		int index = -1;
		switch (v.getId()) {
		case R.id.forMyComment:
			index = 0;
			break;
		case R.id.myComment:
			index = 1;
			break;
		default:
			break;
		}
		if (index > -1 && index < commentTab.length) {
			changeTab(index);
		}
	}

	private void changeTab(int index) {
		// The old tab is cleared before the new one is marked, so only one tab is selected; false
		// switches pages without the scroll animation.
		commentTab[pos].setSelected(false);
		commentTab[index].setSelected(true);
		pos = index;
		viewPager.setCurrentItem(index, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MeituDriverApplication.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeituDriverApplication.getInstance().popActivity(this);
	}
}
