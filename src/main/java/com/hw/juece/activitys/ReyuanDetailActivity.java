/*
 * Shows one user's name, visitor count and a numbered list of categories with counts for a time
 * range, loaded once by POST. Tapping a row opens ReyuanDetail2Activity with the same filters plus
 * that row's customer_level and msg. onCreate reads the filters from Intent extras, injects the
 * views, fills the header, then calls getData, which replaces listData with the response's
 * data.results. MyListAdapter draws each entry and stores its JSONObject as the row's tag, and the
 * click listener reads that tag back.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReyuanDetailActivity extends BaseActivity{
	@ViewInject(R.id.left_imbt)
	private ImageButton backButton;
	@ViewInject(R.id.list_view)
	private LJListView listView;
	/**
	 * Changed only by the pull listeners; getData here sends no page parameter.
	 */
	private int page=1;
	private String time1, time2, to_date,customer_level,user_id,visitorNum,msg;
	private MyListAdapter myListAdapter;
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
		// Uses its own layout, which holds the name and visitor_num views shown in the header.
		setContentView(R.layout.activity_reyuan_detail);
		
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
		// Has to run before nameView, visitorNumView, titleView or backButton is used.
		ViewUtils.inject(this);
		titleView.setText("");
		// The header shows the user_name and nums extras passed in by the launching screen.
		nameView.setText(name);
		visitorNumView.setText(visitorNum);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// Both pull gestures are off, so the list is loaded only once, by the getData call at the
		// end of onCreate.
		listView.setPullLoadEnable(false, "");
		listView.setPullRefreshEnable(false);
		listView.setIsAnimation(true);
		listView.setXListViewListener(new LJListView.IXListViewListener(){

			public void onRefresh() {
				page=1;
				getData();
			}

			public void onLoadMore() {
				page++;
				getData();
			}});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// each row carries its JSON item as tag (set in getView)
				JSONObject jsonObject  = (JSONObject) view.getTag();
				try {
					LogUtils.d(jsonObject.toString());
					Intent intent = new Intent();
					intent.setClass(ReyuanDetailActivity.this, ReyuanDetail2Activity.class);
					// The time filters, date and user are passed on unchanged; the detail screen
					// uses the row's customer_level to pick its layout and its msg in its title.
					intent.putExtra("time1", time1);
					intent.putExtra("time2", time2);
					// If the row lacks customer_level or msg, getString throws, the catch logs it,
					// and no screen is opened.
					intent.putExtra("customer_level", jsonObject.getString("customer_level"));
					intent.putExtra("to_date", to_date);
					intent.putExtra("user_id", user_id);
					intent.putExtra("user_name", name);
					intent.putExtra("msg", jsonObject.getString("msg"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		getData();
	}
	
	private void getData(){
		HuawuApplication.getInstance().getLocalUser();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Same parameters as the detail screen, except customer_level and page.
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
		params.addBodyParameter("time1", time1);
		params.addBodyParameter("time2", time2);
		params.addBodyParameter("to_date", to_date);
		params.addBodyParameter("user_id", user_id);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SUPERVISIT_BASE_URL + "report_user_performance_next/", params, new RequestCallBack<Object>() {
            public void onSuccess(ResponseInfo<Object> responseInfo) {
            	LogUtils.d((String)responseInfo.result);
            	JSONTokener json = new JSONTokener((String)responseInfo.result);
				try {
					JSONObject responseObject = (JSONObject) json.nextValue();
					String result = responseObject.getString("result");
					String msg = responseObject.getString("msg");
					LogUtils.d(msg);
					if(result.equals(Constants.RESULT_SUCCESS)){
						try {
							// Here data is an object that holds a results array, and that array
							// replaces the whole list.
							listData = responseObject.getJSONObject("data").getJSONArray("results");
							myListAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							// If data or results is missing, the error is logged, listData keeps
							// its old rows, and no message is shown.
							e.printStackTrace();
						}
					}else{
						// The server's msg is shown in an alert banner, and the list keeps its
						// previous rows.
						Crouton.makeText(ReyuanDetailActivity.this, "加载失败: " + msg, Style.ALERT).show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
            }
            public void onFailure(HttpException error, String msg) {
            	Crouton.makeText(ReyuanDetailActivity.this, "加载失败: " + msg, Style.ALERT).show();
            }
        });
	}
	
	/**
	 * Inner class reading the activity's listData; a null list gives zero rows.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public MyListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return listData == null ? 0 : listData.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every row uses the same layout, so recycled views can be reused as they are.
				convertView = mLayoutInflater.inflate(R.layout.report_list_item, null);
			}
			
			try {
				JSONObject jsonObject = listData.getJSONObject(position);
				
				((TextView) convertView.findViewById(R.id.line_num)).setText("" + (position + 1));
				((TextView) convertView.findViewById(R.id.content_1)).setText(jsonObject.getString("msg"));
				((TextView) convertView.findViewById(R.id.content_2)).setText(jsonObject.getString("nums"));
				
				// The tag is set only after all three fields are filled; the item click listener
				// reads this object back from the tapped view.
				convertView.setTag(jsonObject);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
