/*
 * Shows a paged list of one user's customer records for a single customer level, fetched by POST
 * and drawn with a row layout that depends on that level. onCreate reads the filters from the
 * launching Intent, injects the views and wires pull-to-refresh and load-more to getData. getData
 * sends the filters with the shared page counter. Its callback either replaces listData or appends
 * to it through concatArray, or hands the failed page to loadFailed. MyListAdapter reads listData
 * and customer_level straight from the activity each time a row is drawn.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.utils.UtileTools;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ljlistview.view.LJListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReyuanDetail2Activity extends BaseActivity{
	@ViewInject(R.id.left_imbt)
	private ImageButton backButton;
	@ViewInject(R.id.list_view)
	private LJListView listView;
	/**
	 * Next page to request: refresh resets it to 1, load-more raises it before the request, and
	 * loadFailed may step it back.
	 */
	private int page=1;
	/**
	 * Filters taken from Intent extras and posted on every request; customer_level also picks the
	 * row layout and fields in MyListAdapter.
	 */
	private String time1, time2, to_date,customer_level,user_id,visitorNum,msg;
	private MyListAdapter myListAdapter;
	/**
	 * Stays null until a page-1 response succeeds; getCount treats null as an empty list.
	 */
	private JSONArray listData;
	@ViewInject(R.id.action_bar_title)
	private TextView titleView;
	@ViewInject(R.id.name)
	private TextView nameView;
	@ViewInject(R.id.visitor_num)
	private TextView visitorNumView;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reyuan_detail2);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.report_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		getActionBar().setCustomView(actionbarLayout);
		
		Intent intent = getIntent();
		time1 = intent.getStringExtra("time1");
		time2 = intent.getStringExtra("time2");
		to_date = intent.getStringExtra("to_date");
		customer_level = intent.getStringExtra("customer_level");
		user_id = intent.getStringExtra("user_id");
		name = intent.getStringExtra("user_name");
		visitorNum = intent.getStringExtra("nums");
		msg = intent.getStringExtra("msg");
		// Fills the @ViewInject fields, so it has to run before titleView or backButton is used
		// below.
		ViewUtils.inject(this);
		// Title is the user name, a space, then the msg extra picked in the previous list.
		titleView.setText(name + " " + msg);
		titleView.setTextColor(getResources().getColor(R.color.white));
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// Both pull gestures are on; their callbacks below change page first and then call
		// getData.
		listView.setPullLoadEnable(true, "");
		listView.setPullRefreshEnable(true);
		listView.setIsAnimation(true);
		listView.setXListViewListener(new LJListView.IXListViewListener(){

			public void onRefresh() {
				page=1;
				getData();
			}

			public void onLoadMore() {
				// After page 1 is loaded, a load-more sends page 2; if that fails, loadFailed puts
				// page back to 1 so the next load-more sends 2 again.
				page++;
				getData();
			}});
		
		// First load uses the initial page value of 1.
		getData();
	}
	
	/**
	 * Posts the filters plus the current page, then replaces or extends listData depending on
	 * whether the page sent is 1, even if page has moved on when the response arrives.
	 */
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Every request carries ak as the md5 hash of Constants.KEY, computed again on each call.
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
		params.addBodyParameter("time1", time1);
		params.addBodyParameter("time2", time2);
		params.addBodyParameter("to_date", to_date);
		params.addBodyParameter("customer_level", customer_level);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("page", "" + page);
		// Copied because the callback runs later, and by then a refresh or another load-more may
		// have changed page.
		final int sent = page;
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SUPERVISIT_BASE_URL + "report_group_byuser_info_next/", params, new RequestCallBack<Object>() {
            public void onSuccess(ResponseInfo<Object> responseInfo) {
            	LogUtils.d((String)responseInfo.result);
            	JSONTokener json = new JSONTokener((String)responseInfo.result);
				try {
					// A reply that is not a JSON object fails this cast, and the outer catch sends
					// it to loadFailed.
					JSONObject responseObject = (JSONObject) json.nextValue();
					String result = responseObject.getString("result");
					String msg = responseObject.getString("msg");
					LogUtils.d(msg);
					if(result.equals(Constants.RESULT_SUCCESS)){
						try {
							if(sent == 1){
								listView.stopRefresh();
								// Page 1 replaces the list, dropping rows from earlier pages.
								listData = responseObject.getJSONArray("data");
								myListAdapter.notifyDataSetChanged();
							}else{
								listView.stopLoadMore();
								// A new array of old rows followed by new ones; if listData is
								// still null, concatArray throws and the inner catch calls
								// loadFailed.
								listData = concatArray(listData, responseObject.getJSONArray("data"));
								myListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadFailed(sent);
						}
					}else{
						// A non-success result ends the pull indicator and shows the message;
						// listData stays as it was and a load-more's page is asked again next time.
						loadFailed(sent);
						Crouton.makeText(ReyuanDetail2Activity.this, "加载失败: " + msg, Style.ALERT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					loadFailed(sent);
				}
            }
            // Network or HTTP failure: same cleanup as a rejected result, plus the error text.
            public void onFailure(HttpException error, String msg) {
            	loadFailed(sent);
            	Crouton.makeText(ReyuanDetail2Activity.this, "加载失败: " + msg, Style.ALERT).show();
            }
        });
	}
	
	/**
	 * Ends the pull indicator of the request for page sent, which failed. A failed load-more steps
	 * page back, so the next load-more asks for that page again, unless a refresh has restarted the
	 * paging since.
	 */
	private void loadFailed(int sent){
		if(sent == 1){
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
			// Example: load-more sends 3 and fails while page is still 3, so page becomes 2; if a
			// refresh has already set page to 1, it is left alone.
			if(page == sent) page--;
		}
	}
	
	/**
	 * Returns a new array with arr1's items followed by arr2's, e.g. 10 and 5 items give 15; the
	 * inputs are only read.
	 */
	private JSONArray concatArray(final JSONArray arr1, final JSONArray arr2) throws JSONException{
		final JSONArray result = new JSONArray();
		for(int i = 0; i < arr1.length(); i++){
			result.put(arr1.get(i));
		}
		for(int i = 0; i < arr2.length(); i++){
			result.put(arr2.get(i));
		}
		return result;
	}
	
	/**
	 * Inner class, so it reads the activity's current listData and customer_level rather than
	 * holding its own copy.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public MyListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			// Null before the first successful load gives zero rows.
			return listData == null ? 0 : listData.length();
		}

		public Object getItem(int position) {
			// Rows are read from listData by position, so getItem and getItemId return fixed
			// values.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new view gets a layout: levels 6, 5 and 4 each have their own, and 3 and 2
			// share one. A recycled view keeps its layout, which fits because customer_level stays
			// the same for the whole screen.
			if (convertView == null) {
				if(customer_level.equals("6")){
					convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_a_plus, null);
				}if(customer_level.equals("5")){
					convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_a, null);
				}if(customer_level.equals("4")){
					convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_b_plus, null);
				}if(customer_level.equals("3")){
					convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_b, null);
				}if(customer_level.equals("2")){
					convertView = mLayoutInflater.inflate(R.layout.report_userinfo_item_b, null);
				}
			}
			
			try {
				// Throws if position is past the end of listData or the entry is not an object;
				// the catch below covers it.
				JSONObject jsonObject = listData.getJSONObject(position);
				
				// Level 6 fills nine fields and adds units, e.g. a house_area of "89" shows as
				// "89m²" and a task_time of "3" as "3天后".
				if(customer_level.equals("6")){
					((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("customer_name"));
					((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("house_room"));
					((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("house_area") + "m²");
					((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("price") + "万元/m²");
					((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("total_price") + "万元");
					
					((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("rtime"));
					((TextView) convertView.findViewById(R.id.content_7)).setText(jsonObject.getString("order_name"));
					((TextView) convertView.findViewById(R.id.content_8)).setText(jsonObject.getString("next_order_name"));
					((TextView) convertView.findViewById(R.id.content_9)).setText(jsonObject.getString("task_time") + "天后");
				}
				// Level 5 shows house number, floor and room in place of the prices.
				if(customer_level.equals("5")){
					((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("customer_name"));
					((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("house_number"));
					((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("house_floor"));
					((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("house_room"));
					((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("house_area") + "m²");
					
					((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("rtime"));
					((TextView) convertView.findViewById(R.id.content_7)).setText(jsonObject.getString("order_name"));
					((TextView) convertView.findViewById(R.id.content_8)).setText(jsonObject.getString("next_order_name"));
					((TextView) convertView.findViewById(R.id.content_9)).setText(jsonObject.getString("task_time") + "天后");
				}
				// Level 4 uses six fields: name, area, then the same follow-up fields as the other
				// levels.
				if(customer_level.equals("4")){
					((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("customer_name"));
					((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("house_area") + "m²");
					((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("rtime"));
					((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("order_name"));
					((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("next_order_name"));
					((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("task_time") + "天后");
				}
				// Levels 3 and 2 share one layout and show notes in the second field.
				if(customer_level.equals("3") || customer_level.equals("2")){
					((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("customer_name"));
					((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("notes"));
					((TextView) convertView.findViewById(R.id.content_3)).setText(jsonObject.getString("rtime"));
					((TextView) convertView.findViewById(R.id.content_4)).setText(jsonObject.getString("order_name"));
					((TextView) convertView.findViewById(R.id.content_5)).setText(jsonObject.getString("next_order_name"));
					((TextView) convertView.findViewById(R.id.content_6)).setText(jsonObject.getString("task_time") + "天后");
				}
			} catch (Exception e) {
				// A missing key ends the filling here, so fields set before it keep the new values
				// and later ones keep what the recycled view showed.
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
