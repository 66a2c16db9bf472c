/*
 * Shows the competing houses returned for the user in a swipe list that ends in an add row, and
 * opens a house's detail screen or the add screen when a row is tapped. getCompetitorList fetches
 * the list into collectArray, and the adapter reads that array directly. The list is reloaded on
 * each LoupanAddEvent, LoupanRemoveEvent and RefreshEvent; the RefreshEvent also supplies the date
 * type and time range that the request uses and the detail screen receives. A row's remove button
 * deletes the house on the server and posts a sticky LoupanRemoveEvent, which this fragment also
 * receives, so the list reloads itself. getHouseDeal and getHouseDealDetail fetch deal data for
 * the current houseId and publish it as sticky events.
 */
package com.hw.juece.activitys.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.AddloupanActivity;
import com.hw.juece.activitys.MarketingDetailActivity;
import com.hw.juece.event.HouseDealDetailEvent;
import com.hw.juece.event.HouseDealEvent;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.event.LoupanRemoveEvent;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Competitor3Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String type;
    private String time1;
    private String time2;
    /**
     * Data array from the last successful list reply, null until one arrives; the adapter, the
     * click listener and HuawuApplication.currentCollectionNum all depend on it.
     */
    private JSONArray collectArray;
    /**
     * Index of the last tapped house row, starting at 0; getView uses it to choose which row fills
     * houseId and houseName.
     */
    private int selectPosition = 0;
    private String houseName;
    /**
     * Set from the tapped row or from the row at selectPosition, and sent by getHouseDeal and
     * getHouseDealDetail.
     */
    private String houseId;
    private CompetitorAdapter competitorAdapter;
    private boolean firstLoad = true;

    @ViewInject(R.id.collect_listView)
    private SwipeListView collectListView;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Registering as sticky delivers the most recent sticky event of each subscribed type at
     * registration, so a list request can start before the view exists.
     */
    public Competitor3Fragment() {
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Adding or removing a house only triggers a reload; the date type and times stay those of the
     * last RefreshEvent.
     */
    public void onEventMainThread(LoupanAddEvent event) {
        getCompetitorList();
    }

    public void onEventMainThread(LoupanRemoveEvent event) {
        getCompetitorList();
    }

    @Override
    public void onDestroy() {
        // Unregisters so this fragment stops receiving events once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The event's toDate goes into type, which getCompetitorList sends as to_date and also appends
     * to the key hashed into ak.
     */
    public void onEventMainThread(RefreshEvent event) {
        type = event.getToDate();
        time1 = event.getTime1();
        time2 = event.getTime2();
        getCompetitorList();
    }

    public static Competitor3Fragment newInstance(String param1, String param2) {
        Competitor3Fragment fragment = new Competitor3Fragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_competitor3, container, false);
        ViewUtils.inject(this, view);

        competitorAdapter = new CompetitorAdapter(getContext());
        collectListView.setAdapter(competitorAdapter);
        collectListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // Rows below the array length are houses and open MarketingDetailActivity with that
            // house and the current date type and times; the row equal to the length is the add
            // slot. With 6 houses there are 7 rows, and tapping row 6 shows the limit dialog; with
            // 4 houses, tapping row 4 opens AddloupanActivity. collectArray is non-null whenever a
            // row can be tapped, because getCount is 0 otherwise.
            @Override
            public void onClickFrontView(int position) {
                try {
                    if (collectArray != null && collectArray.length() != position) {
                        // Updating selectPosition also changes which row getView treats as
                        // selected on the next redraw.
                        selectPosition = position;
                        JSONObject tem = collectArray.getJSONObject(position);
                        houseId = tem.getString("house_id");
                        houseName = tem.getString("house_name");

                        Intent intent = new Intent();
                        intent.putExtra("from", "jinpin");
                        intent.setClass(getActivity(), MarketingDetailActivity.class);
                        intent.putExtra("house_id", houseId);
                        intent.putExtra("house_name", houseName);
                        intent.putExtra("to_date", type);
                        intent.putExtra("time1", time1);
                        intent.putExtra("time2", time2);
                        startActivity(intent);
                    } else if (collectArray.length() == position) {
                        // The limit of 6 is checked against the length of the list loaded here.
                        if (collectArray.length() >= 6) {
                            DialogTool.createMessageDialog(getActivity(), "", "您以关注了6个楼盘，暂时无法添加新楼盘喽", "知道了", null, -1).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), AddloupanActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends the local user's id as registration_id, plus the current type, time1 and time2; ak is
     * the MD5 of Constants.KEY followed by type. It reads HuawuApplication's local user, so one
     * must be present.
     */
    private void getCompetitorList() {
        HttpUtils httpUtils = new HttpUtils();
        Customer user = HuawuApplication.getInstance().getLocalUser();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + type));
        params.addBodyParameter("to_date", type);
        params.addBodyParameter("registration_id", user.getId() + "");
        params.addBodyParameter("time1", time1);
        params.addBodyParameter("time2", time2);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();

                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        // Replaces the whole array instead of merging, then tells the adapter to
                        // redraw from it; the app-wide currentCollectionNum is set to the new
                        // house count.
                        collectArray = result.getJSONArray("data");
                        competitorAdapter.notifyDataSetChanged();
                        HuawuApplication.currentCollectionNum = collectArray.length();

                    } else {
                        // A non-success result is only logged, and the list keeps its previous
                        // rows.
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

    /**
     * Holds the view of the row at selectPosition from that row's last getView call.
     */
    View oldView = null;

    /**
     * Draws rows straight from the fragment's collectArray and keeps no copy of its own, so it
     * needs notifyDataSetChanged after each replacement of that array.
     */
    class CompetitorAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        CompetitorAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null array, so the list shows no rows until the first successful
            // load; after it, one more row than there are houses: the trailing add slot.
            return collectArray != null ? collectArray.length() + 1 : 0;
        }

        /**
         * No item objects or ids are exposed; rows are told apart only by position.
         */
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
            // Views are recycled between house rows and the add slot, so each branch below sets
            // the visibility, text color, icon and text of every view it uses; leaving one out
            // would show stale state from the other row type.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.competitor_list_item_with_remove, null);
            }
            // The position equal to the array length is the add slot, shown as CompetitorActivity's
            // list shows it, with no remove action behind it.
            if (collectArray.length() == position) {
                convertView.findViewById(R.id.num).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.price).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.danwei).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.action_remove).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.name)).setText("添加竞品");
                ((TextView) convertView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.infoText));
                ((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_red, 0, 0, 0);
                return convertView;
            }
            try {
                JSONObject tem = collectArray.getJSONObject(position);

                // A zf of 1 picks the up background, and any other value, including 0, picks the
                // down one. getInt throws if zf is missing, which skips the rest of this row's
                // setup and leaves the recycled view as it was.
                if (tem.getInt("zf") == 1) {
                    ((TextView) convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_up));
                } else {
                    ((TextView) convertView.findViewById(R.id.price)).setBackground(getResources().getDrawable(R.drawable.price_down));
                }
                convertView.findViewById(R.id.num).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.danwei).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.action_remove).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ((TextView) convertView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.black));
                ((TextView) convertView.findViewById(R.id.name)).setText(tem.getString("house_name"));
                ((TextView) convertView.findViewById(R.id.num)).setText(tem.getString("house_count"));
                ((TextView) convertView.findViewById(R.id.price)).setText("¥" + tem.getString("bl"));

                ((TextView) convertView.findViewById(R.id.action_remove)).setTag(tem.getString("house_id"));
                ((TextView) convertView.findViewById(R.id.action_remove)).setOnClickListener(new View.OnClickListener() {
                    // The house id is read back from the button's tag at click time, so the remove
                    // call uses the id of the house this recycled button currently shows.
                    @Override
                    public void onClick(View v) {
                        String houseId = (String) v.getTag();
                        removeCollection(houseId);
                    }
                });

                // The row at selectPosition refreshes houseId and houseName.
                if (position == selectPosition) {
                    // oldView, houseId and houseName follow whichever row at selectPosition was
                    // drawn last; before any tap, row 0 fills them.
                    oldView = convertView;
                    houseId = tem.getString("house_id");
                    houseName = tem.getString("house_name");
                }
                if (firstLoad) {
                    firstLoad = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Deletes one house from the user's list, sending the customer's registration id and an ak
     * made from the MD5 of Constants.KEY followed by the house id. On success it closes any
     * swiped-open row and posts a sticky LoupanRemoveEvent. This fragment's own handler then
     * reloads the list, and because the event stays sticky, subscribers that register later
     * receive it too.
     */
    private void removeCollection(String houseId) {
        HttpUtils httpUtils = new HttpUtils();
        Customer customer = HuawuApplication.getInstance().getLocalUser();

        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + houseId));
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("registration_id", customer.getRegistrationId());

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list_delete/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();

                    String success = result.getString("result");
                    String msg = result.getString("msg");

                    LogUtils.d((String) responseInfo.result);
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        collectListView.closeOpenedItems();
                        LoupanRemoveEvent event = new LoupanRemoveEvent();
                        EventBus.getDefault().postSticky(event);
                    } else {
                        LogUtils.d(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(e.toString() + " " + s);
                // getActivity() is null once the fragment is detached, and the alert needs an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                Crouton.makeText(getActivity(), "删除失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Fetches deal data for the current houseId and the given type, and posts the reply's data
     * object as a sticky HouseDealEvent so subscribers that register later still get the last
     * result. The parameter shadows the type field, so the caller's value, not the field, is sent
     * and hashed into ak.
     */
    private void getHouseDeal(String type) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + type));
        params.addBodyParameter("to_date", type);
        params.addBodyParameter("house_id", houseId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_house_deal/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    LogUtils.d((String) responseInfo.result);
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        HouseDealEvent event = new HouseDealEvent();
                        event.setData(result.getJSONObject("data"));
                        EventBus.getDefault().postSticky(event);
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

    /**
     * Same flow as getHouseDeal but against house_deal_detail/, posting the reply's data array as
     * a sticky HouseDealDetailEvent; failures and non-success results are only logged.
     */
    private void getHouseDealDetail(String type) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + type));
        params.addBodyParameter("to_date", type);
        params.addBodyParameter("house_id", houseId);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "house_deal_detail/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONTokener tokener = new JSONTokener((String) responseInfo.result);
                try {
                    JSONObject result = (JSONObject) tokener.nextValue();
                    String success = result.getString("result");
                    String msg = result.getString("msg");
                    LogUtils.d((String) responseInfo.result);
                    if (success.equals(Constants.RESULT_SUCCESS)) {
                        HouseDealDetailEvent event = new HouseDealDetailEvent();
                        event.setDataArray(result.getJSONArray("data"));
                        EventBus.getDefault().postSticky(event);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
