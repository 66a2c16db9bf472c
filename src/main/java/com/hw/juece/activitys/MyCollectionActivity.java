/*
 * Shows the user's saved collection entries as a list of swipeable rows and lets the user open or
 * delete each one. getMyCollection posts to collect_list/. On a success result it replaces
 * collectionList with the returned data array and refreshes CollectionAdapter. The adapter wraps
 * each row in a SlideView whose delete button calls removeCollection. Tapping a row builds a
 * SelectAreaFinishedEvent from the item and starts a screen chosen by the item's type. The click
 * handler, the slide callback, the adapter and both network callbacks all read or replace
 * collectionList and mLastSlideViewWithStatusOn.
 */
package com.hw.juece.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.event.SelectAreaFinishedEvent;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.ListViewCompat;
import com.hw.juece.widget.SlideView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the slide listener of every row and as the gesture listener of
 * mGestureDetector. Every gesture callback below declines the event or does nothing.
 */
public class MyCollectionActivity extends BaseActivity  implements SlideView.OnSlideListener,
		GestureDetector.OnGestureListener{

    @ViewInject(R.id.list_view)
    private ListViewCompat listView;

    private GestureDetector mGestureDetector;
    private CollectionAdapter mAdapter;
	/**
	 * The one row whose delete button is open. Clicks on it are ignored and it is shrunk when
	 * another row is touched, so at most one row stays open; null once it closes or is reused.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Holds the raw items from the last successful load and is null until then, which getCount
	 * turns into an empty list. Each item is read for type, show_name, district_id, plate_id and
	 * collect_id.
	 */
	private JSONArray collectionList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		ViewUtils.inject(this);

		//收藏列表
		mGestureDetector = new GestureDetector(this, this);
        mAdapter = new CollectionAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A missing field or a position outside collectionList throws JSONException, which
				// is only logged, so no screen opens.
				try {
					if (mLastSlideViewWithStatusOn != null && view == mLastSlideViewWithStatusOn) {
                        return;
                    }
					JSONObject item = collectionList.getJSONObject(position);
					// The event carries just these three values. Types 2 and 4 pass the whole
					// event as the serialized "selectArea" extra, while type 1 copies the values
					// into separate extras.
					SelectAreaFinishedEvent event = new SelectAreaFinishedEvent();
					event.setDistrictId(item.getString("district_id"));
					event.setPlateId(item.getString("plate_id"));
					event.setDistrictName(item.getString("show_name"));
					// Types other than 1, 2 and 4 match no branch, so tapping such a row does
					// nothing.
					int type = item.getInt("type");
					if(type==1){  //拿地偏好详情
						Intent intent = new Intent();
			            intent.setClass(MyCollectionActivity.this, NadiInfoActivity.class);
			            intent.putExtra("plate_id", event.getPlateId());
			            intent.putExtra("district_id",event.getDistrictId());
			            intent.putExtra("district_name",event.getDistrictName());
			            startActivity(intent);
					}
					if(type==4){  //营销管理
						Intent intent = new Intent();
			            intent.setClass(MyCollectionActivity.this, MarketingActivity.class);
			            Bundle mBundle = new Bundle();  
			            mBundle.putSerializable("selectArea", event);
			            intent.putExtras(mBundle);
			            startActivity(intent);
					}
					if(type==2){  //设计管理
						Intent intent = new Intent();
			            intent.setClass(MyCollectionActivity.this, DesignActivity.class);
			            Bundle mBundle = new Bundle();  
			            mBundle.putSerializable("selectArea", event); 
			            intent.putExtras(mBundle);
			            startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
        
        // Runs after the adapter is attached, so the list starts empty and fills when the response
        // arrives.
        getMyCollection();
	}

	/**
	 * The request body carries ak, the MD5 of Constants.KEY, and mobile_mark, which is the
	 * register_id stored in shared preferences or an empty string when none is stored.
	 */
	private void getMyCollection(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",UtileTools.md5(Constants.KEY));	
		params.addBodyParameter("mobile_mark",UtileTools.getSharedPreference(this,"register_id",""));
			
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"collect_list/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				try {
					// A body that is not a JSON object, or one missing result, msg or data, is
					// caught below and only logged, and the list keeps its previous contents.
					JSONObject obj = (JSONObject) new JSONTokener(
							(String) responseInfo.result).nextValue();
					String result = obj.getString("result");
					String msg = obj.getString("msg");
					if(result.equals(Constants.RESULT_SUCCESS)){
						LogUtils.d(msg);
						// Replaces the previous list entirely rather than merging into it.
						collectionList = obj.getJSONArray("data");
						mAdapter.notifyDataSetChanged();
					}else{
						Crouton.makeText(MyCollectionActivity.this, msg, Style.ALERT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A network failure is shown, and the list keeps its previous contents.
			@Override
			public void onFailure(HttpException error, String msg) {
				Crouton.makeText(MyCollectionActivity.this, "加载失败: " + msg, Style.ALERT).show();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_collection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void goBack(View v){
		finish();
	}

	@Override
	public void onSlide(final View view, final int status) {
        // Closing the previously open row first keeps at most one delete button visible. A
        // callback from that same row is not shrunk here, so the row can switch its own state.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
            mLastSlideViewWithStatusOn = null;
        }

        // 2: the delete button of this item is open; 0: it slid closed
        if(status == SLIDE_STATUS_ON){
        	mLastSlideViewWithStatusOn = (SlideView) view;
        }else if(status == SLIDE_STATUS_OFF){
        	mLastSlideViewWithStatusOn = null;
        }
        
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Sends collect_cancel/ for the item at position, and the list changes only after the server
	 * confirms. Here ak is the MD5 of Constants.KEY followed by the collect_id, e.g. the key
	 * followed by "17" for collect_id 17.
	 */
	private void removeCollection(final int position){
		HttpUtils httpUtils = new HttpUtils();
		String collectId = "";
		try {
			
			// If the item has no collect_id or the position is out of range, collectId keeps its
			// empty default and the request is still sent.
			collectId = collectionList.getJSONObject(position).getString("collect_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A final copy is needed because collectId is reassigned, and the anonymous callback can
		// only capture effectively final locals.
		final String removedId = collectId;
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak",UtileTools.md5(Constants.KEY+collectId));	
		params.addBodyParameter("collect_id",collectId);
			
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"collect_cancel/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				try {
					JSONObject obj = (JSONObject) new JSONTokener(
							(String) responseInfo.result).nextValue();
					String result = obj.getString("result");
					String msg = obj.getString("msg");
					if(result.equals(Constants.RESULT_SUCCESS)){
						LogUtils.d(msg);
						JSONArray newArray = new JSONArray();
						try {
							// Rebuilds the array without the removed item, found by its
							// collect_id, since another removal may have shifted the positions
							// while the request was in flight.
							for (int i = 0; i < collectionList.length(); i++) {
								if(collectionList.getJSONObject(i).optString("collect_id").equals(removedId)) continue;
								newArray.put(collectionList.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					        	
						collectionList = newArray;
						// Redrawing makes getView re-tag each delete button with its row's new
						// position.
						mAdapter.notifyDataSetChanged();
					}else{
						Crouton.makeText(MyCollectionActivity.this, msg, Style.ALERT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Crouton.makeText(MyCollectionActivity.this, "删除失败: " + msg, Style.ALERT).show();
			}
		});
	}
		
	/**
	 * Reads collectionList from the enclosing activity on every call instead of holding a copy, so
	 * replacing that field and calling notifyDataSetChanged is all a refresh needs.
	 */
	class CollectionAdapter extends BaseAdapter{
		
		private Context mContext;
		
        CollectionAdapter(Context context){
        	this.mContext = context;
        }
		
		@Override
		public int getCount() {
			return collectionList==null?0:collectionList.length();
		}

		@Override
		public Object getItem(int position) {
			// Neither item nor id is used, because the click handler reads collectionList by
			// position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // The cast holds for recycled rows because this method only ever returns SlideViews.
			 SlideView slideView = (SlideView) convertView;
             if (slideView == null) {
                 View itemView = LayoutInflater.from(mContext).inflate(R.layout.collection_item, null); 
                 slideView = new SlideView(MyCollectionActivity.this);
                 slideView.setContentView(itemView);
                 slideView.setOnSlideListener(MyCollectionActivity.this);
             }
             // A recycled row may still be slid open from the item it showed before. So it is
             // closed, and if it was the tracked open row it is forgotten, since it now shows
             // another item.
             slideView.shrink();
             if (slideView == mLastSlideViewWithStatusOn) {
                 mLastSlideViewWithStatusOn = null;
             }
			 try {
				JSONObject item = collectionList.getJSONObject(position);
				((TextView) slideView.findViewById(R.id.type_name)).setText(getTypeName(item.getInt("type")));
				((TextView) slideView.findViewById(R.id.show_name)).setText(item.getString("show_name"));
				// The position travels in the tag and is read back on click, so it names the item
				// the row shows at click time.
				slideView.findViewById(R.id.delete).setTag(position);
				slideView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer)(v.getTag());
						removeCollection(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return slideView;
		}
		
		/**
		 * Maps the type code to the row label. Unknown codes give an empty label, just as the
		 * click handler opens nothing for them.
		 */
		private String getTypeName(int type){
			String typeName = "";
			switch(type){
			case(1):{
				typeName = "拿地";
				break;
			}
			case(2):{
				typeName = "设计";
				break;
			}
			case(4):{
				typeName = "营销";
				break;
			}
			default:{
				break;
			}
			}
			return typeName;
		}
		

	}
}
