/*
 * Shows the user's collected houses as a drag-sortable list. It loads them from get_house_collect
 * on creation and again whenever a LoupanAddEvent arrives. The JSONArray houseList is the shared
 * state: full loads and deletes replace it, drag-and-drop reorders it in place, and the adapter
 * renders it with an extra add row while there are fewer than six entries. Saving posts the whole
 * array to add_sort_collect; on success it posts a sticky LoupanAddEvent and closes the screen.
 * Each entry row is a SlideView with a delete button, and the activity tracks the one open row so
 * that another row sliding or a tap anywhere closes it.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.LoupanAddEvent;
import com.hw.juece.utils.UtileTools;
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
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnSlideListener to track which row is slid open, and OnGestureListener only so that a
 * single tap can close that row.
 */
public class HouseListActivity extends BaseActivity implements SlideView.OnSlideListener, GestureDetector.OnGestureListener {

    @ViewInject(R.id.list)
    private DragSortListView dragSortListView;
    /**
     * Sent as "p" by getLoupanList; at 1 the response replaces houseList, at higher values it is
     * appended.
     */
    private int page = 1;

    /**
     * The row currently slid open, or null; opening another row or tapping elsewhere shrinks it,
     * so at most one row stays open.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private AddLoupanListAdapter mAdapter;
    /**
     * Null until the first successful load; until then getCount shows only the add row and both
     * save methods return without sending.
     */
    private JSONArray houseList;
    private GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector before normal dispatch, so a single tap on any child,
        // even one that consumes it, still reaches onSingleTapUp; the detector's result is ignored
        // and super still delivers the event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes this screen before opening AddloupanActivity; the view argument is not read, so the
     * add row can pass null.
     */
    public void addLoupan(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AddloupanActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        // Must run before the list is configured, since it fills dragSortListView from its
        // @ViewInject id.
        ViewUtils.inject(this);
        mAdapter = new AddLoupanListAdapter(this);
        dragSortListView.setAdapter(mAdapter);
        dragSortListView.setFloatAlpha(0.3f);
        // While dragging, the list draws a copy of the row at 0.3 alpha; onDrop applies the move
        // to houseList when the row is released.
        dragSortListView.setFloatViewManager(new SimpleFloatViewManager(dragSortListView));
        dragSortListView.setDropListener(onDrop);
        mGestureDetector = new GestureDetector(this, this);

        // Loads the saved list at once; registerSticky then also delivers any LoupanAddEvent
        // posted earlier with postSticky, which triggers one more load through onEventMainThread.
        getCompetitorList("0");
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Runs on the main thread for each LoupanAddEvent, such as the one addSortLoupan posts, and
     * reloads the whole list.
     */
    public void onEventMainThread(LoupanAddEvent event) {
        getCompetitorList("0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from reaching a destroyed activity; a sticky event already posted stays in
        // the bus.
        EventBus.getDefault().unregister(this);
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            try {
                // Dropping moves the entry to its new place and shifts the ones between them, as
                // the list showed while dragging. Indexes past the end make getJSONObject throw,
                // and the list stays as it was.
                JSONObject objectFrom = houseList.getJSONObject(from);
                houseList.getJSONObject(to);
                // Example: with [A,B,C,D], from=1 and to=3 copies C into 1 and D into 2, then B
                // into 3, giving [A,C,D,B]; from=3 and to=1 walks backwards and gives [A,D,B,C].
                for (int i = from; i != to; i += from < to ? 1 : -1) {
                    houseList.put(i, houseList.get(from < to ? i + 1 : i - 1));
                }
                houseList.put(to, objectFrom);

                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves the current order. A non-success result is silent and the screen stays open; a network
     * failure shows an alert with the library's message.
     */
    public void addSortLoupan(View view) {
        // Nothing to save before the list has loaded.
        if (houseList == null) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // ak is the MD5 of the shared key; mobile_mark is the stored register_id, or an empty
        // string if none was stored.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
        // Sends the whole list in its current order, as reordered by drag and drop.
        params.addBodyParameter("house_list", houseList.toString());
        LogUtils.d(houseList.toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "add_sort_collect/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.d((String) objectResponseInfo.result);
                try {
                    JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
                    String result = object.getString("result");
                    // The value is not used, but getString throws when msg is absent, so such a
                    // response is handled like a failure and the screen stays open.
                    object.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // Posted sticky so that a subscriber registering later with registerSticky
                        // still receives it; it also reaches this activity's own subscriber before
                        // finish.
                        EventBus.getDefault().postSticky(new LoupanAddEvent());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(HouseListActivity.this, "保存失败: " + s, Style.ALERT).show();
            }
        });
    }

    /**
     * Searches house_list with the trimmed key, one page per call, using the page field to decide
     * between replacing and appending.
     */
    private void getLoupanList(String key) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("key", key.trim());
        // Progress shows before sending and is hidden in both callbacks; on success it is hidden
        // before parsing, so a parse error cannot leave it showing.
        showProgressOnly();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "house_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.d((String) objectResponseInfo.result);
                try {
                    hideProgressDialog();
                    JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
                    String result = object.getString("result");
                    object.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        // Example: page 1 returning 10 houses sets houseList to those 10; a later
                        // page returning 10 more appends them for 20 in all.
                        if (page == 1) {
                            houseList = object.getJSONArray("data");
                        } else {
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                houseList.put(array.getJSONObject(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Fetches the list stored for this device's mobile_mark and replaces houseList wholesale,
     * dropping any unsaved drag order; a non-success result only logs msg and leaves the list
     * unchanged.
     */
    private void getCompetitorList(String key) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
        LogUtils.d("mobile_mask   : " + UtileTools.getSharedPreference(this, "register_id", ""));
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "get_house_collect/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                try {
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
                    String result = object.getString("result");
                    String msg = object.getString("msg");
                    if (result.equals(Constants.RESULT_SUCCESS)) {
                        houseList = object.getJSONArray("data");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        LogUtils.d(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d(s);
            }
        });
    }


    /**
     * Positions 0 to length-1 show houseList entries; position length, when present, is the add
     * row.
     */
    class AddLoupanListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_ADD = 1;

        AddLoupanListAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Example: no list yields 1 row (add only); 4 entries yield 5 rows; 6 or more entries
            // yield exactly that many, with no add row.
            return houseList == null ? 1 : houseList.length() < 6 ? houseList.length() + 1 : houseList.length();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 3 entries: positions 0 to 2 are items and position 3 is the add row;
            // with no list every position is the add row.
            if (houseList != null) {
                if (houseList.length() > position) {
                    return TYPE_ITEM;
                } else if (houseList.length() == position) {
                    return TYPE_ADD;

                }
                // Positions past the add row fall back to BaseAdapter's default of 0, the same as
                // TYPE_ITEM.
                return super.getItemViewType(position);
            }
            return TYPE_ADD;
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null for the add row or any bad index, because getJSONObject throws
                // there and the exception is caught.
                return houseList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (getItemViewType(position) == TYPE_ADD) {
                // The add row is inflated fresh on every call without reusing convertView, with
                // the num, price and danwei views hidden so only the label and plus icon show.
                view = mLayoutInflater.inflate(R.layout.competitor_list_item, null);
                view.findViewById(R.id.num).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.price).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.danwei).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.name)).setText("添加竞品");
                ((TextView) view.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_red, 0, 0, 0);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addLoupan(null);
                    }
                });
            } else {
                // Because getViewTypeCount is 2, the list only passes back views from item rows
                // here, so convertView is either null or a SlideView built below.
                SlideView slideView = (SlideView) convertView;
                if (slideView == null) {
                    View itemView = mLayoutInflater.inflate(R.layout.house_edit_list_item, null);
                    slideView = new SlideView(HouseListActivity.this);
                    slideView.setContentView(itemView);
                    slideView.setOnSlideListener(HouseListActivity.this);
                }
                view = slideView;

                slideView.findViewById(R.id.click_remove).setTag(slideView);
                // Tags are reset on every bind, so a recycled row's delete button reads the
                // position it now shows, and click_remove knows its own SlideView.
                slideView.findViewById(R.id.delete).setTag(position);
                slideView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final int position = (Integer) view.getTag();
                        LogUtils.d("------the delete position is : " + position);
                        try {
                            HttpUtils httpUtils = new HttpUtils();
                            RequestParams params = new RequestParams();
                            JSONObject object = houseList.getJSONObject(position);
                            LogUtils.d("house_id : " + object.getString("id"));
                            LogUtils.d("user_id  : " + HuawuApplication.getInstance().getLocalUser().getId());
                            // The delete signs ak with the key followed by the house id, while the
                            // other requests hash the key alone.
                            params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + object.getString("id")));
                            params.addBodyParameter("id", object.getString("id"));
                            params.addBodyParameter("user_id", HuawuApplication.getInstance().getLocalUser().getId() + "");
                            httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "delete_house_collect/", params, new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                                    try {
                                        LogUtils.d((String) objectResponseInfo.result);
                                        JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                                        JSONObject object = (JSONObject) jsonTokener.nextValue();
                                        String result = object.getString("result");
                                        String msg = object.getString("msg");
                                        LogUtils.d(msg);
                                        if (result.equals(Constants.RESULT_SUCCESS)) {
                                            // On success the local array is rebuilt without the
                                            // removed index instead of reloaded; example: deleting
                                            // position 1 from [A,B,C] leaves [A,C]. A network
                                            // failure does nothing.
                                            JSONArray array = new JSONArray();
                                            for (int i = 0; i < houseList.length(); i++) {
                                                if (i != position) {
                                                    array.put(houseList.getJSONObject(i));
                                                }
                                            }
                                            houseList = array;
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            Crouton.makeText(HouseListActivity.this, msg, Style.ALERT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                slideView.findViewById(R.id.click_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SlideView temp = (SlideView) view.getTag();
                        // Scrolling 300 px slides this row open to reveal delete; the previously
                        // tracked row is then shrunk and this row becomes the tracked one.
                        temp.smoothScrollTo(300, 0);
                        if (mLastSlideViewWithStatusOn != null) {
                            mLastSlideViewWithStatusOn.shrink();
                        }

                        mLastSlideViewWithStatusOn = temp;
                    }
                });

                try {
                    // Shows the entry's house_name; a missing field throws and leaves a recycled
                    // row's old text in place.
                    JSONObject object = houseList.getJSONObject(position);
                    ((TextView) slideView.findViewById(R.id.house_name)).setText(object.getString("house_name"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_house_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item does nothing but is reported as handled.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSlide(View view, int status) {
        // Any slide of a different row first closes the tracked open row.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: the slide view is now fully open
        if (status == SLIDE_STATUS_ON) {
            // Only a fully open row is tracked.
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap anywhere closes the open row; returning false leaves the tap to normal
        // handling.
        if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.shrink();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Deletes one house by house_id and user_id, with ak from the key alone. houseList is not
     * changed locally, and only a non-success result is shown, with the server's msg.
     */
    public void removeLoupanList(final String deleteLouPanId) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("user_id", HuawuApplication.getInstance().getLocalUser().getId() + "");
        params.addBodyParameter("house_id", deleteLouPanId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "delete_house_collect/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.d((String) objectResponseInfo.result);
                try {
                    JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
                    String result = object.getString("result");
                    String msg = object.getString("msg");
                    // Absent data throws, so such a response is only logged and no alert is shown.
                    object.getString("data");
                    if (!result.equals(Constants.RESULT_SUCCESS)) {
                        Crouton.makeText(HouseListActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure hides any progress dialog and shows a fixed alert text.
                hideProgressDialog();
                Crouton.makeText(HouseListActivity.this, "登录失败，请稍候再试", Style.ALERT).show();
                LogUtils.d(s);
            }
        });
    }

    /**
     * Sends the same order as addSortLoupan but keeps the screen open and posts no event; only a
     * non-success result is shown, with the server's msg.
     */
    public void updateLoupanList() {
        if (houseList == null) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("mobile_mark", UtileTools.getSharedPreference(this, "register_id", ""));
        params.addBodyParameter("house_list", houseList.toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "add_sort_collect/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                LogUtils.d((String) objectResponseInfo.result);
                try {
                    JSONTokener jsonTokener = new JSONTokener((String) objectResponseInfo.result);
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
                    String result = object.getString("result");
                    String msg = object.getString("msg");
                    // Absent data throws, so even a non-success response without it shows no
                    // alert.
                    object.getString("data");
                    if (!result.equals(Constants.RESULT_SUCCESS)) {
                        Crouton.makeText(HouseListActivity.this, msg, Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                Crouton.makeText(HouseListActivity.this, "登录失败，请稍候再试", Style.ALERT).show();
                LogUtils.d(s);
            }
        });
    }


}
