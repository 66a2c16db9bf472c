/*
 * Shows a ranking table whose column header, row layout and row actions depend on the rank type
 * picked in a radio group. It also lets the user add houses from the first three rankings to a
 * followed-competitor list. Every reload runs in two steps: getCompetitorList fetches the user's
 * followed houses and refreshes the shared collectSet and HuawuApplication counters, and only on
 * success calls getData. getData fetches the ranking into listData, then handleResult swaps the
 * header and handleListView installs one of eight adapters that all read listData. Adding goes
 * from onClick through a confirm dialog to canUseCheck, which either posts the add directly or
 * applies a cap of six before posting it. Filter values arrive as sticky RefreshEvent posts, and
 * row clicks in types 4 to 8 post a sticky RankDetailEvent.
 */
package com.hw.juece.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.PayActivity;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.RankDetailEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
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

import de.greenrobot.event.EventBus;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RankFragment extends Fragment implements View.OnClickListener {
	/**
	 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Filled from the arguments bundle in onCreate; no other method here reads them.
	 */
	private String mParam1;
	private String mParam2;
	/**
	 * Each radio button carries a String tag that becomes rank_type when checked; the button
	 * tagged "1" is checked in onCreateView.
	 */
	@ViewInject(R.id.typeGroup)
	private RadioGroup typeGroup;
	/**
	 * Holds exactly one header view at a time, because handleResult clears it before adding the
	 * header for the current rank type.
	 */
	@ViewInject(R.id.listHead)
	private ViewGroup list_head_view;
	/**
	 * Chooses the header layout, the adapter and the row actions; only the values "1" to "8" have
	 * branches in handleResult and handleListView, so any other value leaves the previous header
	 * and adapter in place.
	 */
	private String rank_type = "1";

	/**
	 * The three top-entry images are given this fragment as click listener in onCreateView, so
	 * they open the same add-to-competitors dialog as the row images.
	 */
	@ViewInject(R.id.top_1_ex_image)
	private ImageView top1_ex_image;
	@ViewInject(R.id.top_2_ex_image)
	private ImageView top2_ex_image;
	@ViewInject(R.id.top_3_ex_image)
	private ImageView top3_ex_image;
	@ViewInject(R.id.top_1_name)
	private TextView top1_name;
	@ViewInject(R.id.top_1_price)
	private TextView top1_price;
	@ViewInject(R.id.top_1_num)
	private TextView top1_num;
	@ViewInject(R.id.top_1_hb)
	private TextView top1_hb;
	@ViewInject(R.id.top_1_zb)
	private TextView top1_zb;
	@ViewInject(R.id.top_1_ex)
	private TextView top1_ex;
	@ViewInject(R.id.top_2_name)
	private TextView top2_name;
	@ViewInject(R.id.top_2_price)
	private TextView top2_price;
	@ViewInject(R.id.top_2_num)
	private TextView top2_num;
	@ViewInject(R.id.top_2_hb)
	private TextView top2_hb;
	@ViewInject(R.id.top_2_zb)
	private TextView top2_zb;
	@ViewInject(R.id.top_2_ex)
	private TextView top2_ex;
	@ViewInject(R.id.top_3_name)
	private TextView top3_name;
	@ViewInject(R.id.top_3_price)
	private TextView top3_price;
	@ViewInject(R.id.top_3_num)
	private TextView top3_num;
	@ViewInject(R.id.top_3_hb)
	private TextView top3_hb;
	@ViewInject(R.id.top_3_zb)
	private TextView top3_zb;
	@ViewInject(R.id.top_3_ex)
	private TextView top3_ex;
	/**
	 * Shown for rank types 1 to 5 and set INVISIBLE, which keeps its space in the layout, for
	 * types 6 to 8.
	 */
	@ViewInject(R.id.search_btn)
	private TextView searchBtn;
	@ViewInject(R.id.listView)
	private ListView listView;
	/**
	 * The "data" array of the last successful ranking response; every adapter indexes it by row
	 * position, and getCount reports 0 while it is still null.
	 */
	private JSONArray listData;
	/**
	 * onButtonPressed forwards only while this is non-null, and onDetach resets it to null.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * time1 and time2 are assigned only from a RefreshEvent, so they hold null until the first
	 * such event arrives; both are sent with the ranking request and copied into each
	 * RankDetailEvent.
	 */
	private String time1;
	private String time2;
	/**
	 * to_date, plate_id and district_id start as "1", "0" and "0" in onCreateView and are replaced
	 * on each RefreshEvent.
	 */
	private String to_date;
	private String plate_id;
	private String district_id;
	/**
	 * The followed-house list from the last successful competitor-list response, also published to
	 * HuawuApplication.collectArray.
	 */
	private JSONArray collectArray;
	/**
	 * Static, so all instances share it; it is reassigned from HuawuApplication after each
	 * successful competitor list. getData runs only after that assignment, so adapters 1 to 3 read
	 * it once the followed list has loaded.
	 */
	private static HashSet<String> collectSet = null;

	public RankFragment() {
		// Required empty public constructor
	}
	/**
	 * Passes its strings through the arguments bundle rather than fields, since fragments are
	 * recreated through the empty constructor and only the bundle survives that.
	 */
	public static RankFragment newInstance(String param1, String param2) {
		RankFragment fragment = new RankFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Sticky registration also delivers the most recent sticky RefreshEvent already posted, so
		// saved filter values are applied straight away; onDestroy undoes this registration.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_rank, container, false);
		// Fills every @ViewInject field from the inflated view; it must run before any of those
		// fields is touched below.
		ViewUtils.inject(this, view);
		// The first button is checked before the change listener is attached, so this initial
		// check triggers no request; the first load is started explicitly further down.
		typeGroup.check(typeGroup.findViewWithTag("1").getId());
		typeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked button's tag becomes the new rank type, and the whole
						// two-step reload runs again; "0" is the competitor-list date, not the
						// to_date field.
						rank_type = (String) group.findViewById(checkedId)
								.getTag();
						getCompetitorList("0");

					}
				});
		// The defaults are set after the listener and before the first request, so the first
		// ranking request goes out as type "1" with to_date "1" and zero district and plate.
		rank_type = "1";
		district_id = "0";
		plate_id = "0";
		to_date = "1";
		// A plain header for rank type 1 is shown until the first ranking response, when
		// handleResult replaces it with one that has a bottom margin.
		View headview = inflater.inflate(R.layout.rank_list_head_view, null);
		list_head_view.addView(headview);
		// Starts the first competitor-list request, whose success leads to the first ranking
		// request.
		getCompetitorList("0");
		top1_ex_image.setOnClickListener(this);
		top2_ex_image.setOnClickListener(this);
		top3_ex_image.setOnClickListener(this);
		return view;
	}

	/**
	 * Forwards the uri only when a listener has been set; otherwise the call does nothing.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Only calls the superclass, so mListener is not assigned here.
	 */
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Callback shape that onButtonPressed invokes on mListener.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}


	/**
	 * Adds the house in tem to the user's followed list in two POSTs. registration_canuse is asked
	 * first; if it answers with RESULT_SUCCESS, competing_house_list_add is sent at once.
	 * Otherwise the add is sent only while fewer than six houses are followed, and from six on a
	 * dialog offers PayActivity. A successful add reloads the competitor list and the ranking so
	 * the row image turns grey.
	 */
	private void canUseCheck(final JSONObject tem, final View v) {

		HttpUtils httpUtils = new HttpUtils();
		Customer user = HuawuApplication.getInstance().getLocalUser();
		RequestParams params = new RequestParams();

		// Each request in this class signs a different value with the key: here the registration
		// id, in the add request the house_id, in getData the rank type and in getCompetitorList
		// its date argument.
		params.addBodyParameter("ak",
				UtileTools.md5(Constants.KEY + user.getRegistrationId()));
		params.addBodyParameter("registration_id", user.getRegistrationId());

		// Reads the stored "register_id" preference, sending an empty string when none is stored.
		params.addBodyParameter("mobile_mark", UtileTools
				.getSharedPreference(getContext(), "register_id", ""));

		params.addBodyParameter("canuse_type", "1");

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
				+ "registration_canuse/", params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// The result is cast to String and parsed as a JSON object; a non-object
						// reply raises a cast exception that the outer catch prints, so nothing is
						// added.
						LogUtils.d((String) responseInfo.result);
						JSONTokener jsonTokener = new JSONTokener(
								(String) responseInfo.result);

						try {

							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String result = jsonObject.getString("result");
							String msg = jsonObject.getString("msg");

							// A success reply means the server allows this account to add without
							// the local six-house cap checked in the else branch.
							if (result.equals(Constants.RESULT_SUCCESS)) {

								HttpUtils httpUtils = new HttpUtils();

								RequestParams params = new RequestParams();

								try {
									LogUtils.d(tem.toString());
									// The add request signs the house_id and identifies the user
									// by getId(), as getCompetitorList does, not by the
									// registration id used in the check above.
									params.addBodyParameter("ak",
											UtileTools.md5(Constants.KEY
													+ tem.getString("house_id")));

									params.addBodyParameter("house_id", tem
											.getString("house_id"));
									params.addBodyParameter("registration_id", ""
											+ HuawuApplication.getInstance().getLocalUser().getId());

								} catch (JSONException e2) {
									e2.printStackTrace();
								}

								// Same add request as in the capped branch below; both reload the
								// list the same way on success.
								httpUtils.send(
										HttpRequest.HttpMethod.POST,
										Constants.BASE_URL
												+ "competing_house_list_add/",
										params,
										new RequestCallBack<Object>() {

											@Override
											public void onSuccess(
													ResponseInfo<Object> responseInfo) {
												LogUtils.d((String) responseInfo.result);
												try {
													JSONTokener jsonTokener = new JSONTokener(
															(String) responseInfo.result);
													JSONObject jsonObject = (JSONObject) jsonTokener
															.nextValue();

													String result = jsonObject
															.getString("result");
													String msg = jsonObject
															.getString("msg");

													if (result
															.equals(Constants.RESULT_SUCCESS)) {
														// Posted sticky so a subscriber that registers later
														// still receives the latest add notice.
														EventBus.getDefault().postSticky(new LoupanAddEvent());

														// Reloading refreshes collectSet and
														// currentCollectionNum before the ranking is fetched
														// again, so the new house shows as already followed.
														getCompetitorList("0");

													}

												} catch (Exception e) {
													e.printStackTrace();								}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												LogUtils.d(error.toString() + msg);
												// The callback can arrive after the fragment has
												// left its activity; without an activity there is
												// nothing to attach the Crouton to, so it returns
												// quietly.
												if (getActivity() == null) return;
												Crouton.makeText(getActivity(),
														"加载失败: " + msg,
														Style.ALERT)
														.show();
											}

										});


							} else {
								// without the paid check, up to 6 competitors may be followed
								if(HuawuApplication.currentCollectionNum<6){
									// currentCollectionNum comes from the last successful
									// competitor list, so with 5 followed houses this branch posts
									// the add; the reload then sets it to 6, and the next attempt
									// goes to the purchase dialog instead.
									HttpUtils httpUtils = new HttpUtils();

									RequestParams params = new RequestParams();

									try {
										LogUtils.d(tem.toString());
										params.addBodyParameter("ak",
												UtileTools.md5(Constants.KEY
														+ tem.getString("house_id")));

										params.addBodyParameter("house_id", tem
												.getString("house_id"));
										params.addBodyParameter("registration_id", ""
												+ HuawuApplication.getInstance().getLocalUser().getId());

									} catch (JSONException e2) {
										e2.printStackTrace();
									}

									httpUtils.send(
											HttpRequest.HttpMethod.POST,
											Constants.BASE_URL
													+ "competing_house_list_add/",
											params,
											new RequestCallBack<Object>() {

												@Override
												public void onSuccess(
														ResponseInfo<Object> responseInfo) {
													LogUtils.d((String) responseInfo.result);
													try {
														JSONTokener jsonTokener = new JSONTokener(
																(String) responseInfo.result);
														JSONObject jsonObject = (JSONObject) jsonTokener
																.nextValue();

														String result = jsonObject
																.getString("result");
														String msg = jsonObject
																.getString("msg");

														if (result
																.equals(Constants.RESULT_SUCCESS)) {
															// The list is reloaded so the added house turns grey.
															EventBus.getDefault().postSticky(new LoupanAddEvent());
															getCompetitorList("0");
														}

													} catch (Exception e) {
														e.printStackTrace();								}
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													LogUtils.d(error.toString() + msg);
													if (getActivity() == null) return;
													Crouton.makeText(getActivity(),
															"加载失败: " + msg,
															Style.ALERT)
															.show();
												}

											});
								}else{
									// The positive button opens PayActivity; the other button has
									// a null listener and only closes the dialog.
									DialogTool.createConfirmDialog(getActivity(),
											"提示",
											"亲,您关注的竞品明显比6个多啊,赶紧升级到专业版吧,竞品添加无上限呢",
											"购买", "取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													Intent intent = new Intent();
													intent.setClass(getActivity(), PayActivity.class);
													startActivity(intent);
												}
											}, null, -1).show();

								}

							}

						} catch (Exception e) {
							// Any parse or cast failure of the check reply is printed and no add
							// request is made.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the check failure only while attached to an activity.
						if (getActivity() == null) return;
						Crouton.makeText(getActivity(), msg, Style.ALERT)
								.show();
						LogUtils.d(msg);
					}

				});
	}

	/**
	 * Every add starts with a yes/no dialog; the view passed in is captured so its object tag can
	 * be read once the user confirms.
	 */
	@Override
	public void onClick(final View v) {
		DialogTool.createConfirmDialog(getActivity(),
				"提示",
				"是否添加到竞品？", "确定", "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
		// rank_type is read when the user confirms, not when the image was tapped; types 1 to 3
		// are the only ones whose adapters attach this listener to row images.
		if (rank_type.equals("1") || rank_type.equals("2")|| rank_type.equals("3")) {

			// Adapters 1 to 3 store each row's JSON object on the image under this key in getView.
			JSONObject cTag = (JSONObject) v
					.getTag(R.id.rank_list_item_object_id);

			canUseCheck(cTag, v);

		}}}, null, -1).show();

	}

	/**
	 * Posts the current rank type and filter fields to ranking/, signing with the rank type. On a
	 * success reply it stores the "data" array, then rebuilds the header and a new adapter for the
	 * current rank type; onFailure does nothing, so the screen keeps its previous content.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + rank_type));
		params.addBodyParameter("time1", time1);
		params.addBodyParameter("time2", time2);
		params.addBodyParameter("to_date", to_date);
		params.addBodyParameter("plate_id", plate_id);
		params.addBodyParameter("district_id", district_id);
		params.addBodyParameter("rank_type", rank_type);

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
				+ "ranking/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				JSONTokener jsonTokener = new JSONTokener(
						(String) responseInfo.result);
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String result = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					LogUtils.d(msg);
					if (result.equals(Constants.RESULT_SUCCESS)) {
						// listData is replaced only on success, so a non-success response leaves the
						// shown list and its adapter's count as they were.
						listData = jsonObject.getJSONArray("data");
						// Header first, then adapter; both choose their branch from rank_type as
						// it is when the reply arrives.
						handleResult();
						handleListView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Installs a fresh adapter over listData for the current rank type. Types 1 to 3 have no
	 * item-click action, since their rows act only through the add image; types 4 to 8 post a
	 * sticky RankDetailEvent built from the tapped row.
	 */
	private void handleListView() {
		if (rank_type.equals("1")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter(getActivity()));
		}
		if (rank_type.equals("2")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter2(getActivity()));
		}
		if (rank_type.equals("3")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter3(getActivity()));
		}
		if (rank_type.equals("4")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter4(getActivity()));
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapters 4 to 8 store the row object with the keyed setTag, so it sits
					// beside the view holder kept in the unkeyed tag of the same view.
					JSONObject jsonObject = (JSONObject) view.getTag(R.id.rank_list_item_object_id);
					LogUtils.d(jsonObject.toString());
					RankDetailEvent rankDetailEvent = new RankDetailEvent();
					try {
						rankDetailEvent.setTitle(jsonObject.getString("district_name"));
						rankDetailEvent.setDistrictId(jsonObject.getString("district_id"));
						// Every detail event built here sets rank type "1", whichever list it
						// comes from, along with the current to_date, time1 and time2.
						rankDetailEvent.setRankType("1");
						rankDetailEvent.setPlateId("");
						rankDetailEvent.setToDate(to_date);
						rankDetailEvent.setTime1(time1);
						rankDetailEvent.setTime2(time2);
						EventBus.getDefault().postSticky(rankDetailEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (rank_type.equals("5")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter5(getActivity()));
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject jsonObject = (JSONObject) view.getTag(R.id.rank_list_item_object_id);
					LogUtils.d(jsonObject.toString());
					RankDetailEvent rankDetailEvent = new RankDetailEvent();
					try {
						// Plate rows carry both their district and their plate id into the event.
						rankDetailEvent.setTitle(jsonObject.getString("plate_name"));
						rankDetailEvent.setDistrictId(jsonObject.getString("district_id"));
						rankDetailEvent.setRankType("1");
						rankDetailEvent.setPlateId(jsonObject.getString("plate_id"));
						rankDetailEvent.setToDate(to_date);
						rankDetailEvent.setTime1(time1);
						rankDetailEvent.setTime2(time2);
						EventBus.getDefault().postSticky(rankDetailEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (rank_type.equals("6")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter6(getActivity()));
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject jsonObject = (JSONObject) view.getTag(R.id.rank_list_item_object_id);
					LogUtils.d(jsonObject.toString());
					RankDetailEvent rankDetailEvent = new RankDetailEvent();
					try {
						// Loop rows identify themselves only by loop_id, leaving district and
						// plate blank.
						rankDetailEvent.setTitle(jsonObject.getString("loop_name"));
						rankDetailEvent.setDistrictId("");
						rankDetailEvent.setRankType("1");
						rankDetailEvent.setPlateId("");
						rankDetailEvent.setLoopId(jsonObject.getString("loop_id"));
						rankDetailEvent.setToDate(to_date);
						rankDetailEvent.setTime1(time1);
						rankDetailEvent.setTime2(time2);
						EventBus.getDefault().postSticky(rankDetailEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (rank_type.equals("7")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter7(getActivity()));
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject jsonObject = (JSONObject) view.getTag(R.id.rank_list_item_object_id);
					LogUtils.d(jsonObject.toString());
					RankDetailEvent rankDetailEvent = new RankDetailEvent();
					try {
						// The title is the price bracket's name and the id goes to
						// setTotal_price_type_id.
						rankDetailEvent.setTitle(jsonObject.getString("total_price_type_name"));
						rankDetailEvent.setDistrictId("");
						rankDetailEvent.setRankType("1");
						rankDetailEvent.setPlateId("");
						rankDetailEvent.setTotal_price_type_id(jsonObject.getString("total_price_type_id"));
						rankDetailEvent.setToDate(to_date);
						rankDetailEvent.setTime1(time1);
						rankDetailEvent.setTime2(time2);
						EventBus.getDefault().postSticky(rankDetailEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (rank_type.equals("8")) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(new MyListAdapter8(getActivity()));
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject jsonObject = (JSONObject) view.getTag(R.id.rank_list_item_object_id);
					LogUtils.d(jsonObject.toString());
					RankDetailEvent rankDetailEvent = new RankDetailEvent();
					try {
						// The area bracket name gets a fixed suffix before it becomes the title.
						rankDetailEvent.setTitle(jsonObject.getString("area_type_name")+"(平米)");
						rankDetailEvent.setDistrictId("");
						rankDetailEvent.setRankType("1");
						rankDetailEvent.setPlateId("");
						rankDetailEvent.setArea_type_id(jsonObject.getString("area_type_id"));
						rankDetailEvent.setToDate(to_date);
						rankDetailEvent.setTime1(time1);
						rankDetailEvent.setTime2(time2);
						EventBus.getDefault().postSticky(rankDetailEvent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * For each known rank type, inflates that type's header layout, gives it full width, wrapped
	 * height and a 5-pixel bottom margin, and replaces whatever header was shown; it also shows
	 * the search button for types 1 to 5 and hides it for 6 to 8.
	 */
	private void handleResult() {
		if (rank_type.equals("1")) {
			searchBtn.setVisibility(View.VISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			// Clearing first keeps a single header in the container, including replacing the one
			// added in onCreateView.
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("2")) {
			searchBtn.setVisibility(View.VISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_2, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("3")) {
			searchBtn.setVisibility(View.VISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_3, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("4")) {
			searchBtn.setVisibility(View.VISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_4, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("5")) {
			searchBtn.setVisibility(View.VISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_5, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("6")) {
			searchBtn.setVisibility(View.INVISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_6, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("7")) {
			searchBtn.setVisibility(View.INVISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_7, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
		if (rank_type.equals("8")) {
			searchBtn.setVisibility(View.INVISIBLE);
			View headview = LayoutInflater.from(getActivity()).inflate(
					R.layout.rank_list_head_view_8, null);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP.setMargins(0, 0, 0, 5);
			headview.setLayoutParams(LP);
			list_head_view.removeAllViews();
			list_head_view.addView(headview);
		}
	}

	/**
	 * EventBus calls this on the main thread, so views can be touched after the reload. All five
	 * filter values are copied before reloading, while rank_type stays as chosen in the radio
	 * group.
	 */
	public void onEventMainThread(RefreshEvent refreshEvent) {
		time1 = refreshEvent.getTime1();
		time2 = refreshEvent.getTime2();
		to_date = refreshEvent.getToDate();
		plate_id = refreshEvent.getPlateId();
		district_id = refreshEvent.getDistrictId();
		getCompetitorList("0");
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs only when a row is first
	 * created, not each time it is recycled.
	 */
	static class ViewHolder1 {
		TextView item1;
		TextView item2;
		TextView item3;
		TextView item4;
		TextView item5;
		TextView item6;
		ImageView item7;
	}

	/**
	 * Rows for rank type 1: rank number, house_name, nums, hb, zb, sum_price and an add image
	 * whose state follows collectSet.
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
			// A null listData, before the first successful ranking reply, shows an empty list
			// instead of failing.
			return null != listData ? listData.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from listData by position, so getItem and getItemId return
			// fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder1 viewholder = null;
			// Only a new row is inflated and wired to a holder; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				viewholder = new ViewHolder1();

				convertView = mLayoutInflater.inflate(R.layout.rank_list_item,
						null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (ImageView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder1) convertView.getTag();
			}

			try {
				// Any failure in this block is printed and the row is returned with whatever was
				// set before the failure.
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				// Shows the 1-based rank, so position 0 displays "1".
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject.getString("house_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_price"));

				// onClick reads this tag back to know which house was tapped.
				viewholder.item7.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				// Both branches reset listener, enabled state and image because rows are recycled;
				// a view reused from a followed house would otherwise stay grey and unclickable.
				if(!collectSet.contains(temJsonObject.getString("house_id"))){
					viewholder.item7.setEnabled(true);
					viewholder.item7.setOnClickListener(RankFragment.this);
					viewholder.item7.setImageResource(R.drawable.add_loupan);
				}else{
					viewholder.item7.setOnClickListener(null);
					viewholder.item7.setEnabled(false);
					viewholder.item7.setImageResource(R.drawable.add_loupan_gray);
				}

				// a falling value ("-...") is shown in green, anything else in red
				String hb = temJsonObject.getString("hb");
				// A lone "-" fails the length check and is painted red, while "-2.1" is painted
				// green and "0" red.
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Same fields and add-image handling as MyListAdapter, drawn with the rank_list_item_2 row
	 * layout.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder2 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder2();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_2, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (ImageView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder2) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject.getString("house_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_price"));

				viewholder.item7.setTag(R.id.rank_list_item_object_id,
						temJsonObject);
				// Same recycling reason as in MyListAdapter: the image is reset in both branches
				// for every row.
				if(!collectSet.contains(temJsonObject.getString("house_id"))){
					viewholder.item7.setEnabled(true);
					viewholder.item7.setOnClickListener(RankFragment.this);
					viewholder.item7.setImageResource(R.drawable.add_loupan);
				}else{
					viewholder.item7.setOnClickListener(null);
					viewholder.item7.setEnabled(false);
					viewholder.item7.setImageResource(R.drawable.add_loupan_gray);
				}
				String hb = temJsonObject.getString("hb");
				// Same colouring rule as the first adapter: only a "-" followed by more characters
				// turns green.
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 3 with an add image, drawn with rank_list_item_3; nums is not shown.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder3 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder3();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_3, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (ImageView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder3) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject.getString("house_name"));

				// The columns differ from types 1 and 2: sum_area goes to item6 and sum_price to
				// item3.
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item3.setText(temJsonObject.getString("sum_price"));

				viewholder.item7.setTag(R.id.rank_list_item_object_id,
						temJsonObject);
				if(!collectSet.contains(temJsonObject.getString("house_id"))){
					viewholder.item7.setEnabled(true);
					viewholder.item7.setOnClickListener(RankFragment.this);
					viewholder.item7.setImageResource(R.drawable.add_loupan);
				}else{
					viewholder.item7.setOnClickListener(null);
					viewholder.item7.setEnabled(false);
					viewholder.item7.setImageResource(R.drawable.add_loupan_gray);
				}

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 4, one per district, with seven text columns and no add image; tapping a
	 * row is handled by the item listener in handleListView.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder4 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder4();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_4, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder4) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject
						.getString("district_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item7.setText(temJsonObject.getString("sum_price"));

				// The row object goes on the whole row view, where the item-click listener looks
				// for it.
				convertView.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 5, one per plate, laid out like type 4 with plate_name as the name
	 * column.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder5 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder5();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_5, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder5) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject.getString("plate_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item7.setText(temJsonObject.getString("sum_price"));

				// Read back by the type-5 item listener for plate_name, district_id and plate_id.
				convertView.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 6, named by loop_name, with the same seven text columns.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder6 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder6();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_6, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder6) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject.getString("loop_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item7.setText(temJsonObject.getString("sum_price"));

				// Read back by the type-6 item listener for loop_name and loop_id.
				convertView.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 7, named by total_price_type_name.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder7 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder7();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_7, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder7) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject
						.getString("total_price_type_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item7.setText(temJsonObject.getString("sum_price"));

				// Read back by the type-7 item listener for the bracket name and id.
				convertView.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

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
	 * Rows for rank type 8, named by area_type_name; each row's JSON is also logged as it is
	 * bound.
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

			return null != listData ? listData.length() : 0;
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder8 viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder8();

				convertView = mLayoutInflater.inflate(
						R.layout.rank_list_item_8, null);

				viewholder.item1 = (TextView) convertView
						.findViewById(R.id.item_1);
				viewholder.item2 = (TextView) convertView
						.findViewById(R.id.item_2);
				viewholder.item3 = (TextView) convertView
						.findViewById(R.id.item_3);
				viewholder.item4 = (TextView) convertView
						.findViewById(R.id.item_4);
				viewholder.item5 = (TextView) convertView
						.findViewById(R.id.item_5);
				viewholder.item6 = (TextView) convertView
						.findViewById(R.id.item_6);
				viewholder.item7 = (TextView) convertView
						.findViewById(R.id.item_7);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder8) convertView.getTag();
			}

			try {
				JSONObject temJsonObject = (JSONObject) listData.get(position);
				LogUtils.d(temJsonObject.toString());
				viewholder.item1.setText("" + (position + 1));
				viewholder.item2.setText(temJsonObject
						.getString("area_type_name"));
				viewholder.item3.setText(temJsonObject.getString("nums"));
				viewholder.item4.setText(temJsonObject.getString("hb"));
				viewholder.item5.setText(temJsonObject.getString("zb"));
				viewholder.item6.setText(temJsonObject.getString("sum_area"));
				viewholder.item7.setText(temJsonObject.getString("sum_price"));

				// Read back by the type-8 item listener for area_type_name and area_type_id.
				convertView.setTag(R.id.rank_list_item_object_id,
						temJsonObject);

				String hb = temJsonObject.getString("hb");
				if (hb.startsWith("-") && hb.length() > 1) {
					viewholder.item4.setTextColor(Color.GREEN);
				} else {
					viewholder.item4.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * The parameter shadows the to_date field, so every caller here sends "0" and signs it, while
	 * the field's value is used only by getData. time1 and time2 are sent empty whatever the
	 * current filters are.
	 */
	private void getCompetitorList(String to_date) {
		HttpUtils httpUtils = new HttpUtils();
		Customer user = HuawuApplication.getInstance().getLocalUser();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + to_date));
		params.addBodyParameter("to_date", to_date);
		params.addBodyParameter("registration_id", ""+user.getId());
		params.addBodyParameter("time1", "");
		params.addBodyParameter("time2", "");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL
				+ "competing_house_list/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtils.d((String) responseInfo.result);
				JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String result = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");

					if (result.equals(Constants.RESULT_SUCCESS)) {
						// Stored here and in HuawuApplication, and the count is what canUseCheck
						// compares with 6 for non-approved accounts.
						collectArray = jsonObject.getJSONArray("data");
						HuawuApplication.collectArray = collectArray;
						HuawuApplication.currentCollectionNum = collectArray.length();
						// Re-read after HuawuApplication.collectArray is replaced, so adapters 1
						// to 3 grey out the houses in the new list.
						collectSet = HuawuApplication.getInstance().getCollectSet();
						// The ranking is fetched only after a successful competitor list; a
						// non-success reply or a failure only logs and leaves the ranking as it
						// was.
						getData();
					} else {
						LogUtils.d(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Matches registerSticky in onCreate so EventBus stops delivering RefreshEvent to this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
