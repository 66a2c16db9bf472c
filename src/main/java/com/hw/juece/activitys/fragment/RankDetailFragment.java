/*
 * Shows a ranked list fetched from the server's ranking endpoint, with a header row and row layout
 * chosen by a rank_type string from "1" to "8". Query filters arrive through EventBus: a
 * RankDetailEvent sets every filter and fetches, and a RefreshEvent later replaces only the three
 * time fields and fetches again, but only once a RankDetailEvent has arrived. On a successful
 * reply getData stores the data array in listData, handleResult swaps the matching header into
 * list_head_view, and handleListView attaches a fresh adapter of the matching type that reads the
 * shared listData. In rank types 2 and 3 each row's image cell carries its JSON row as a tag and
 * sends taps to onClick, which asks for confirmation and posts that row's house_id to the
 * add_new_house_collect endpoint.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.RankDetailEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment itself is the click listener for the image cell of each row in rank types 2 and 3;
 * MyListAdapter2 and MyListAdapter3 pass RankDetailFragment.this to setOnClickListener on every
 * bind.
 */
public class RankDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Copied from the arguments in onCreate; they stay null when the fragment was created without
	 * arguments.
	 */
	private String mParam1;
	private String mParam2;

	/**
	 * Cleared in onDetach; onButtonPressed does nothing while it is null.
	 */
	private OnFragmentInteractionListener mListener;

	@ViewInject(value = R.id.top_1_num)
	private TextView top1_num;
	@ViewInject(value = R.id.top_1_name)
	private TextView top1_name;
	@ViewInject(value = R.id.top_1_price)
	private TextView top1_price;
	@ViewInject(value = R.id.top_1_hb)
	private TextView top1_hb;
	@ViewInject(value = R.id.top_1_zb)
	private TextView top1_zb;
	@ViewInject(value = R.id.top_1_ex)
	private TextView top1_ex;
	@ViewInject(value = R.id.top_1_ex_image)
	private ImageView top1_ex_image;

	@ViewInject(value = R.id.top_2_num)
	private TextView top2_num;
	@ViewInject(value = R.id.top_2_name)
	private TextView top2_name;
	@ViewInject(value = R.id.top_2_price)
	private TextView top2_price;
	@ViewInject(value = R.id.top_2_hb)
	private TextView top2_hb;
	@ViewInject(value = R.id.top_2_zb)
	private TextView top2_zb;
	@ViewInject(value = R.id.top_2_ex)
	private TextView top2_ex;
	@ViewInject(value = R.id.top_2_ex_image)
	private ImageView top2_ex_image;

	@ViewInject(value = R.id.top_3_num)
	private TextView top3_num;
	@ViewInject(value = R.id.top_3_name)
	private TextView top3_name;
	@ViewInject(value = R.id.top_3_price)
	private TextView top3_price;
	@ViewInject(value = R.id.top_3_hb)
	private TextView top3_hb;
	@ViewInject(value = R.id.top_3_zb)
	private TextView top3_zb;
	@ViewInject(value = R.id.top_3_ex)
	private TextView top3_ex;
	@ViewInject(value = R.id.top_3_ex_image)
	private ImageView top3_ex_image;

	/**
	 * Receives a brand-new adapter on every successful fetch in handleListView.
	 */
	@ViewInject(R.id.listView)
	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * Data array from the latest successful ranking reply, shared by all eight adapters: each
	 * reads its count and rows straight from this field, so replacing it changes what any attached
	 * adapter reports. It is null until the first success, which makes every getCount return 0.
	 */
	private JSONArray listData;
	

	/**
	 * Container for the column header; onCreateView adds a default header, and handleResult later
	 * replaces it with the one matching rank_type.
	 */
	@ViewInject(R.id.listHead)
	private ViewGroup list_head_view;

	/**
	 * Request filters sent by getData. A RankDetailEvent sets all nine; a RefreshEvent overwrites
	 * only time1, time2 and to_date, so the other six carry over from the last RankDetailEvent.
	 */
	private String time1;
	private String time2;
	private String to_date;
	private String plate_id;
	/**
	 * Chooses the header, the adapter and whether row taps can add an item. Only "1" to "8" are
	 * matched; any other value leaves the current header and adapter in place.
	 */
	private String rank_type;
	private String loop_id;
	private String district_id;
	private String total_price_type_id;
	private String area_type_id;
	
	/**
	 * Puts both strings in an arguments Bundle rather than in fields, so the framework can hand
	 * them back through getArguments when it recreates the fragment.
	 */
	public static RankDetailFragment newInstance(String param1, String param2) {
		RankDetailFragment fragment = new RankDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this must
	 * stay public and empty; values are passed through newInstance instead.
	 */
	public RankDetailFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// After reading the arguments, the fragment registers for sticky events: with greenrobot
		// EventBus, a sticky RankDetailEvent or RefreshEvent posted before this fragment existed
		// is delivered at registration. That happens before onCreateView injects the views, which
		// is workable because getData touches the views only from its response callback.
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
		//注册事件总线
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be injected before list_head_view is used below; calling addView first
		// would hit a null field.
		View view = inflater.inflate(R.layout.fragment_rank_detail, container,
				false);
		ViewUtils.inject(this, view);

		// Inflated with a null parent, so its root layout attributes are not applied. This default
		// header stays until the first successful fetch, when handleResult clears the container.
		View headView = inflater.inflate(R.layout.rank_list_head_view, null);
		list_head_view.addView(headView);
		
		
		return view;
	}

	/**
	 * Forwards uri to mListener when one is set and does nothing otherwise.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
	}

	/**
	 * Drops the listener so the fragment holds no reference to it once detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Reached when the image cell of a row in rank types 2 or 3 is tapped; v is that ImageView,
	 * and its keyed tag holds the row's JSONObject. v is final so the dialog listener below can
	 * read it after the user answers.
	 */
	@Override
	public void onClick(final View v) {

		
		// The request is built only inside the listener handed to DialogTool.createConfirmDialog,
		// so nothing is sent until the dialog is answered through that listener.
		Dialog dialog = DialogTool.createConfirmDialog(
				getActivity(), "提示", "是否添加到竞品？", "确定", "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A request is sent only for rank types "1" to "3", whose rows carry a
						// house_id. For any other type, confirming the dialog does nothing.
						if (rank_type.equals("1") || rank_type.equals("2") || rank_type.equals("3")) {
							// Tag set by MyListAdapter2 or MyListAdapter3 in getView. If it is
							// null or has no house_id, the exception is caught below and no
							// request is sent.
							JSONObject object = (JSONObject) v.getTag(R.id.rank_list_item_object_id);
							try {
								// getString also accepts a numeric house_id and turns it into
								// text, so the same string goes into both ak and the house_id
								// parameter.
								String house_id = object.getString("house_id");
								
								LogUtils.d("---------house_id is "+house_id);
								
								
								// A new HttpUtils per confirmed tap; send returns at once and the
								// reply arrives in the callback below.
								HttpUtils httpUtils = new HttpUtils();
								RequestParams params = new RequestParams();
								// ak is the md5 of Constants.KEY followed by the house_id, so it
								// differs for each house; for house_id "42" the hashed text is KEY
								// + "42".
								params.addBodyParameter("ak",
										UtileTools.md5(Constants.KEY + house_id));
								params.addBodyParameter("house_id", house_id);
								params.addBodyParameter("is_house", "1");
								// mobile_mark falls back to an empty string when no register_id is
								// stored in the shared preferences.
								params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(getActivity(), "register_id", ""));
								// user_id is the local user's id turned into text by
								// concatenation; it calls getLocalUser() on the application, so a
								// local user must exist at this point.
								params.addBodyParameter("user_id", ""+HuawuApplication.getInstance().getLocalUser().getId());
								
								LogUtils.d(UtileTools.getSharedPreference(getActivity(), "register_id", ""));
								LogUtils.d(""+HuawuApplication.getInstance().getLocalUser().getId());
								
								// Posted to the add_new_house_collect endpoint under
								// Constants.BASE_URL, with the same body parameters set above.
								httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
										+ "add_new_house_collect/", params,
										new RequestCallBack<Object>() {

											@Override
											public void onSuccess(
													ResponseInfo<Object> responseInfo) {
												// The reply body is cast to String and parsed below
												// as a single JSON object holding result and msg.
												LogUtils.d((String) responseInfo.result);
												JSONTokener tokener = new JSONTokener(
														(String) responseInfo.result);
												try {
													JSONObject object = (JSONObject) tokener
															.nextValue();
													String result = object
															.getString("result"); // 请求结果
													String msg = object
															.getString("msg");// 请求信息
													LogUtils.d(msg);
													// Only an exact match with Constants.RESULT_SUCCESS
													// shows the added message; any other result shows
													// the failure message. A body that is not a JSON
													// object, or lacks result or msg, is caught below
													// and shows no dialog at all.
													if (result.equals(Constants.RESULT_SUCCESS)) {
														// 添加成功
														DialogTool.createMessageDialog(
																getActivity(),
																"提示",
																"已添加",
																"确定",
																null,
																-1).show();
													} else {
														// 添加失败
														DialogTool.createMessageDialog(
																getActivity(),
																"提示",
																"添加失败",
																"确定",
																null,
																-1).show();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											// A network failure is only logged; the user sees no
											// dialog.
											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												LogUtils.d(error.toString());
												LogUtils.d(msg);

											}
										});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null, -1);
		// The confirm dialog is shown for every tap whatever rank_type is; the rank_type check
		// runs only after the dialog is answered.
		dialog.show();
	}

	/**
	 * Posts all nine filters plus ak to the ranking endpoint and returns at once; handleResult and
	 * handleListView run later, from the success callback and only on success. Calls are
	 * independent, so when two overlap, whichever reply arrives last sets listData.
	 */
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The "ak" here is built from Constants.KEY plus rank_type, the same rank_type sent below
		// and used to choose the header and adapter.
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY+rank_type));
		// Filters are sent as currently stored; whatever a RankDetailEvent or RefreshEvent left in
		// these fields goes out, including null.
		params.addBodyParameter("time1",time1);
		params.addBodyParameter("time2", time2);
		params.addBodyParameter("to_date", to_date);
		params.addBodyParameter("plate_id",plate_id);
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("rank_type", rank_type);
		params.addBodyParameter("loop_id", loop_id);
		params.addBodyParameter("total_price_type_id", total_price_type_id);
		params.addBodyParameter("area_type_id", area_type_id);
		// The reply is handled on the callback, not here; nothing after send depends on it.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"ranking/", params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(
							ResponseInfo<Object> responseInfo) {
						LogUtils.d((String) responseInfo.result);
						// The body is read as one JSON object holding result, msg and, on success,
						// a data array.
						JSONTokener tokener = new JSONTokener((String)responseInfo.result);
						try {
							JSONObject object = (JSONObject) tokener.nextValue();
							String result = object.getString("result"); //请求结果
							String msg = object.getString("msg");//请求信息
							
							LogUtils.d(msg);
							if(result.equals(Constants.RESULT_SUCCESS)){
								// listData is replaced only on success, so a non-success reply
								// leaves the shown list and its adapter's count as they were.
								listData = object.getJSONArray("data");
								// handleResult runs before handleListView so the new header is in
								// place when the new adapter is attached. Both read rank_type at
								// reply time, which matches the value sent only if no newer
								// RankDetailEvent arrived in between.
								handleResult();
								handleListView();
							}
						} catch (Exception e) {
							// Any parse error, including a missing data array, is printed here and
							// leaves the header, adapter and list unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// A failed request keeps the previous header, adapter and listData.
						LogUtils.d(error.toString());
						LogUtils.d(msg);
						
					}
				});
	}
	
	/**
	 * Attaches a new adapter on each call instead of notifying the old one; because every adapter
	 * reads listData directly, the fresh adapter makes the ListView rebuild its rows from the new
	 * array. Item clicks are cleared each time, since taps are handled per row by the image cells
	 * in types 2 and 3. The checks are independent, but rank_type can equal only one string, so at
	 * most one adapter is set.
	 */
	private void handleListView(){
		// Type 1 uses rank_detail_list_item with seven text columns and no tappable cell.
		if(rank_type.equals("1")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter(getActivity()));
		}
		
		if(rank_type.equals("2")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter2(getActivity()));
		}
		
		if(rank_type.equals("3")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter3(getActivity()));
		}
		
		if(rank_type.equals("4")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter4(getActivity()));
		}
		
		if(rank_type.equals("5")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter5(getActivity()));
		}
		
		if(rank_type.equals("6")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter6(getActivity()));
		}
		
		if(rank_type.equals("7")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter7(getActivity()));
		}
		
		if(rank_type.equals("8")){
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter8(getActivity()));
		}
		
	}

	
	
	/**
	 * Replaces the header in list_head_view with the layout for rank_type, removing whatever was
	 * there, including the default header from onCreateView. Each header gets full width, wrapped
	 * height and a bottom margin of 5 pixels, since setMargins takes pixels. An unmatched
	 * rank_type leaves the current header.
	 */
	private void handleResult(){
		
		if(rank_type.equals("1")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_detail_list_head_view, null);
			// Set explicitly because the header was inflated with a null parent, which leaves it
			// without the layout params of its XML root.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			// Clearing before adding keeps exactly one header in the container however many
			// fetches succeed.
			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		
		if(rank_type.equals("2")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_2, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		if(rank_type.equals("3")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_3, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		
		if(rank_type.equals("4")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_4, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		
		if(rank_type.equals("5")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_5, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		
		if(rank_type.equals("6")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_6, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
			
		}
		
		
		if(rank_type.equals("7")){
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_7, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
		}
		
		if(rank_type.equals("8")){
			
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_head_view_8, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 5);
			headView.setLayoutParams(layoutParams);

			list_head_view.removeAllViews();
			list_head_view.addView(headView);
			
		}
		
	}
	
	
	/**
	 * 查询事件
	 * 
	 * @param event Query Event
	 */
	public void onEventMainThread(RankDetailEvent event) {
		
		
		// EventBus calls this on the main thread, so it can write the fields that the response
		// callbacks also read without any locking. Every filter is replaced, including any this
		// event leaves null.
		time1 = event.getTime1();
		time2 = event.getTime2();
		to_date = event.getToDate();
		plate_id = event.getPlateId();
		district_id = event.getDistrictId();
		rank_type = event.getRankType();
		loop_id = event.getLoopId();
		total_price_type_id = event.getTotal_price_type_id();
		area_type_id = event.getArea_type_id();

		// Clearing init lets later RefreshEvents fetch; nothing sets it back to true, so from here
		// on each RefreshEvent sends a request.
		init = false;
		
		// The fetch uses the filters just stored; its reply decides the header and adapter.
		getData();
	}
	
	
	/**
	 * True until the first RankDetailEvent. While true, a RefreshEvent only stores the new times
	 * and sends nothing, because rank_type and the other filters are not set yet. Though declared
	 * down here, it is initialised with the object like any field, before onCreate registers for
	 * events.
	 */
	private boolean init = true;
	
	/**
	 * 查询事件
	 * 
	 * @param event RefreshEvent
	 */
	public void onEventMainThread(RefreshEvent event) {
		
		// Only the three time fields change; plate, district, loop, rank type and the two type ids
		// from the last RankDetailEvent are reused. Times stored while init is true are used by
		// nothing, because the first RankDetailEvent overwrites them.
		time1 = event.getTime1();
		time2 = event.getTime2();
		to_date = event.getToDate();
		
		// Fetches only after a RankDetailEvent has supplied the full filter set.
		if(!init){
			getData();
		}

		
	}
	
	
	
	/**
	 * Unregistering pairs with registerSticky in onCreate; without it EventBus would keep
	 * delivering events to a destroyed fragment and keep it reachable.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Single callback that onButtonPressed invokes with the given uri.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	/**
	 * Holds the seven TextViews of one rank_detail_list_item row so getView looks them up once per
	 * inflated row; it is kept as the row view's plain tag.
	 */
	static class ViewHolder1 {
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView item5;
		TextView item6;
		TextView item7;
	}

	/**
	 * Adapter for rank type 1. Like the other seven it keeps no data of its own and reads the
	 * fragment's listData, so its count and rows follow that field. getItem always returns null
	 * and getItemId always returns 0.
	 */
	class MyListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			// A null listData, as before the first successful fetch, gives an empty list.
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;
			// Inflates only when the ListView offers no recycled row; a recycled row already
			// carries its holder as its tag, so the views are not looked up again.
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				// Inflated with a null parent, so the row's root layout attributes are not
				// applied; the ListView supplies layout params for it.
				convertView = mLayoutInflater.inflate(
						R.layout.rank_detail_list_item, null);

				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			try {
				// listData.get throws for a position outside the array, and a non-object element
				// fails the cast; either is caught below and the row is returned without new text.
				JSONObject object = (JSONObject) listData.get(position);
				LogUtils.d(object.toString());
				
				// The rank shown is position + 1, so it follows the server's order: the first
				// array element is rank 1. getString throws on a missing key, so any columns after
				// it keep the recycled row's old text.
				viewHolder.item1.setText(""+(position + 1));
				viewHolder.item2.setText(object.getString("house_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_price"));
				viewHolder.item7.setText(object.getString("sum_area"));
			

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Six text cells and an image cell item7 that acts as the row's add button.
	 */
	static class ViewHolder2 {
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView item5;
		TextView item6;
		ImageView item7;
	}
	
	/**
	 * Adapter for rank type 2: house_name, nums, hb, zb and sum_price, plus the tappable image.
	 */
	class MyListAdapter2 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter2(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_2, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (ImageView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}

			try {

				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1));
				viewHolder.item2.setText(object.getString("house_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_price"));

				// The row's JSONObject is set as a keyed tag on the image on every bind, because a
				// recycled row would otherwise keep the previous row's object and onClick would
				// send the wrong house_id.
				viewHolder.item7
						.setTag(R.id.rank_list_item_object_id, object);
				// The fragment is assigned as listener on each bind; onClick reads the tag set
				// just above.
				viewHolder.item7.setOnClickListener(RankDetailFragment.this);
				
				
				// hb is colored green when it starts with a minus sign and has more than that
				// sign, red otherwise: "-2.5" is green, while "-", "" and "3.1" are red. Both
				// branches set a color so a recycled row never keeps the previous row's color.
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	
	
	/**
	 * Same cells as ViewHolder2, used with rank_list_item_3.
	 */
	static class ViewHolder3 {
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView item5;
		TextView item6;
		ImageView item7;
	}
	
	/**
	 * Adapter for rank type 3, built like MyListAdapter2 with the same tagged image cell, but with
	 * a sum_area column and no nums column.
	 */
	class MyListAdapter3 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter3(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder3 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder3();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_3, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (ImageView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder3) convertView.getTag();
			}

			try {

				
				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1));
				viewHolder.item2.setText(object.getString("house_name"));
				// Here item6 gets sum_area and item3 gets sum_price, whereas type 2 puts nums in
				// item3 and sum_price in item6.
				viewHolder.item6.setText(object.getString("sum_area"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item3.setText(object.getString("sum_price"));
				
				viewHolder.item7
						.setTag(R.id.rank_list_item_object_id, object);
				viewHolder.item7.setOnClickListener(RankDetailFragment.this);
				
				
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	 /**
	  * Seven TextViews and no image cell; rank types 4 to 8 set no click listener on their rows.
	  */
	 static class ViewHolder4 {
			TextView item1;
			TextView item2;
			TextView item3;
			TextView item4;
			TextView item5;
			TextView item6;
			TextView item7;
	 }
	 
	/**
	 * Adapter for rank type 4, one row per district_name.
	 */
	class MyListAdapter4 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter4(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder4 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder4();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_4, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder4) convertView.getTag();
			}
			try {

				
				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1)); //排序名次
				// The name column differs by type: district_name here, then plate_name, loop_name,
				// total_price_type_name and area_type_name for types 5 to 8.
				viewHolder.item2.setText(object.getString("district_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_area"));
				viewHolder.item7.setText(object.getString("sum_price"));
			
				// The row JSON is stored under a key, so it does not replace the ViewHolder kept
				// in the plain tag that getView reads back on reuse.
				convertView.setTag(R.id.rank_list_item_object_id, object);
				
				// Same hb coloring as in type 2: green only for a minus sign followed by more
				// text.
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	 /**
	  * Same seven-TextView layout as ViewHolder4, used with rank_list_item_5.
	  */
	 static class ViewHolder5 {
			TextView item1;
			TextView item2;
			TextView item3;
			TextView item4;
			TextView item5;
			TextView item6;
			TextView item7;
	 }
	 
	/**
	 * Adapter for rank type 5, one row per plate_name, with the same columns and hb coloring as
	 * type 4.
	 */
	class MyListAdapter5 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter5(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder5 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder5();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_5, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder5) convertView.getTag();
			}
			try {
				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1));
				// plate_name must be present in each row; if it is missing the remaining columns
				// are skipped for that row.
				viewHolder.item2.setText(object.getString("plate_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_area"));
				viewHolder.item7.setText(object.getString("sum_price"));
				
				convertView.setTag(R.id.rank_list_item_object_id, object);
				
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	
	
	 /**
	  * Same seven-TextView layout as ViewHolder4, used with rank_list_item_6.
	  */
	 static class ViewHolder6 {
			TextView item1;
			TextView item2;
			TextView item3;
			TextView item4;
			TextView item5;
			TextView item6;
			TextView item7;
	 }
	 
	/**
	 * Adapter for rank type 6, one row per loop_name, with the same columns and hb coloring as
	 * type 4.
	 */
	class MyListAdapter6 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter6(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder6 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder6();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_6, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder6) convertView.getTag();
			}
			
			try {
				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1)); 
				viewHolder.item2.setText(object.getString("loop_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_area"));
				viewHolder.item7.setText(object.getString("sum_price"));
				
				convertView.setTag(R.id.rank_list_item_object_id, object);
				
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	
	
	 /**
	  * Same seven-TextView layout as ViewHolder4, used with rank_list_item_7.
	  */
	 static class ViewHolder7 {
			TextView item1;
			TextView item2;
			TextView item3;
			TextView item4;
			TextView item5;
			TextView item6;
			TextView item7;
	 }
	 
	/**
	 * Adapter for rank type 7, one row per total_price_type_name, with the same columns and hb
	 * coloring as type 4.
	 */
	class MyListAdapter7 extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public MyListAdapter7(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return listData!=null?listData.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder7 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder7();
				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_7, null);
				viewHolder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewHolder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewHolder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewHolder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewHolder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewHolder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewHolder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder7) convertView.getTag();
			}
			try {
				JSONObject object = (JSONObject) listData.get(position);
				
				viewHolder.item1.setText(""+(position + 1));
				viewHolder.item2.setText(object.getString("total_price_type_name"));
				viewHolder.item3.setText(object.getString("nums"));
				viewHolder.item4.setText(object.getString("hb"));
				viewHolder.item5.setText(object.getString("zb"));
				viewHolder.item6.setText(object.getString("sum_area"));
				viewHolder.item7.setText(object.getString("sum_price"));
				
				convertView.setTag(R.id.rank_list_item_object_id, object);
				
				String hb = object.getString("hb");
				if(hb.startsWith("-")&&hb.length()>1){
					viewHolder.item4.setTextColor(Color.GREEN);
				}else{
					viewHolder.item4.setTextColor(Color.RED);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	 
	 
	 
	 
	 /**
	  * Same seven-TextView layout as ViewHolder4, used with rank_list_item_8.
	  */
	 static class ViewHolder8 {
			TextView item1;
			TextView item2;
			TextView item3;
			TextView item4;
			TextView item5;
			TextView item6;
			TextView item7;
	 }
	 
	 /**
	  * Adapter for rank type 8, one row per area_type_name, with the same columns and hb coloring
	  * as type 4.
	  */
	 class MyListAdapter8 extends BaseAdapter {

			private LayoutInflater mLayoutInflater;
			private Context mContext;

			public MyListAdapter8(Context context) {
				mContext = context;
				mLayoutInflater = LayoutInflater.from(mContext);

			}

			@Override
			public int getCount() {
				return listData!=null?listData.length():0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder8 viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder8();
					convertView = mLayoutInflater.inflate(
							R.layout.rank_list_item_8, null);
					viewHolder.item1 = (TextView) convertView
							.findViewById(R.id.item_1);
					viewHolder.item2 = (TextView) convertView
							.findViewById(R.id.item_2);
					viewHolder.item3 = (TextView) convertView
							.findViewById(R.id.item_3);
					viewHolder.item4 = (TextView) convertView
							.findViewById(R.id.item_4);
					viewHolder.item5 = (TextView) convertView
							.findViewById(R.id.item_5);
					viewHolder.item6 = (TextView) convertView
							.findViewById(R.id.item_6);
					viewHolder.item7 = (TextView) convertView
							.findViewById(R.id.item_7);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder8) convertView.getTag();
				}
				try {
					JSONObject object = (JSONObject) listData.get(position);
					// Logs every row's JSON on each bind, as MyListAdapter does for type 1.
					LogUtils.d(object.toString());
					
					viewHolder.item1.setText(""+(position + 1));
					viewHolder.item2.setText(object.getString("area_type_name"));
					viewHolder.item3.setText(object.getString("nums"));
					viewHolder.item4.setText(object.getString("hb"));
					viewHolder.item5.setText(object.getString("zb"));
					viewHolder.item6.setText(object.getString("sum_area"));
					viewHolder.item7.setText(object.getString("sum_price"));
					
					convertView.setTag(R.id.rank_list_item_object_id, object);
					
					String hb = object.getString("hb");
					if(hb.startsWith("-")&&hb.length()>1){
						viewHolder.item4.setTextColor(Color.GREEN);
					}else{
						viewHolder.item4.setTextColor(Color.RED);
					}
					
					
				} catch (Exception e) {
					// A parse failure leaves this row partly bound; the other rows are unaffected.
					e.printStackTrace();
				}

				return convertView;
			}
		}
}
