/*
 * Shows three competitor comparison pages in a swipeable pager with a dot indicator, under a
 * colored action bar with an up arrow. onCreate injects the annotated views, styles the bar,
 * attaches the adapter and then links the indicator to the pager. The adapter builds each of the
 * three fragments with null arguments, and the home button closes the screen.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.hw.juece.R;
import com.hw.juece.activitys.fragment.Compare1Fragment;
import com.hw.juece.activitys.fragment.Compare2Fragment;
import com.hw.juece.activitys.fragment.Compare3Fragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.CirclePageIndicator;

public class CompareResultActivity extends BaseActivity {

	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_result);
		// Must run after setContentView, since the @ViewInject fields are looked up in the
		// inflated layout; before this call indicator and viewPager are null.
		ViewUtils.inject(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources()
				.getColor(R.color.competitor_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);

		actionBar.setTitle("   竞品");
		actionBar.setSubtitle("    COMPETITOR");

		viewPager.setAdapter(new MyFragmentPageAdapter(
				getSupportFragmentManager()));
		// With three pages, a limit of 3 keeps every page's fragment alive, so swiping back never
		// recreates one.
		viewPager.setOffscreenPageLimit(3);
		// The adapter is set first because the indicator takes its page count from the pager's
		// adapter.
		indicator.setViewPager(viewPager);
		indicator.setPageColor(getResources().getColor(R.color.black));
	}

	class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at 3, so the pager only asks getItem for positions 0 to 2 and its default
			// branch, which returns null, is not reached.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = Compare1Fragment.newInstance(null, null);
				break;

			case 1:
				fragment = Compare2Fragment.newInstance(null, null);
				break;
			case 2:
				fragment = Compare3Fragment.newInstance(null, null);
				break;

			default:
				break;
			}
			return fragment;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		// The up arrow closes the activity, and the call still falls through to super for the
		// return value.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
