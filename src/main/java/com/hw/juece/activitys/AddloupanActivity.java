/*
 * Shows a searchable, paged list of houses from house_list/. Tapping a row posts that house to
 * competing_house_list_add/ to follow it as a competitor, then posts a sticky LoupanAddEvent and
 * closes. The list and the current page are held in houseList and page. A footer row loads the
 * next page, while the search action resets to page 1. onHouseChosen is the hook subclasses
 * replace: AnChangListActivity overrides it to hand the chosen house back instead of following it.
 */
package com.hw.juece.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.event.LoupanAddEvent;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Searches the houses (house_list/, page by page) and follows the tapped one as a competitor.
 */
public class AddloupanActivity extends BaseActivity {
    @ViewInject(R.id.search_key)
    private EditText searchKey;
    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * Backs HouseAdapter. It is replaced whole for page 1 and extended for later pages, so a row
     * position is always its array index.
     */
    private JSONArray houseList = new JSONArray();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addloupan);
        ViewUtils.inject(this);
        final View more = LayoutInflater.from(this).inflate(R.layout.house_list_more, null);
        // With a footer added, the ListView wraps the adapter in a HeaderViewListAdapter, which is
        // why the refresh in getLoupanList unwraps it before notifying.
        listView.addFooterView(more);
        listView.setAdapter(new HouseAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer's position equals houseList.length(), so it is told apart by view
                // identity rather than by reading the array.
                if (view == more) {
                    page++;
                    getLoupanList();
                } else {
                    onHouseChosen(houseList.optJSONObject(position));
                }
            }
        });
        getLoupanList();
    }

    public void doSearch(View view) {
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        page = 1;
        getLoupanList();
    }

    /** Follows the house, tells the other screens, and closes. */
    protected void onHouseChosen(JSONObject house) {
        String houseId = house.optString("house_id");
        RequestParams params = new RequestParams();
        // The signature salts the house id, md5(KEY + houseId), which matches the house_id value
        // sent.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + houseId));
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("registration_id", "" + HuawuApplication.getInstance().getLocalUser().getId());
        showProgressOnly();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "competing_house_list_add/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                hideProgressDialog();
                try {
                    JSONObject object = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                    if (object.getString("result").equals(Constants.RESULT_SUCCESS)) {
                        // Posted sticky, so a screen that registers after this activity has
                        // finished still receives it.
                        EventBus.getDefault().postSticky(new LoupanAddEvent());
                        finish();
                    } else {
                        Crouton.makeText(AddloupanActivity.this, object.getString("msg"), Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                Crouton.makeText(AddloupanActivity.this, "添加失败，请稍候再试", Style.ALERT).show();
            }
        });
    }

    /** Page 1 replaces the list; later pages are appended. */
    private void getLoupanList() {
        RequestParams params = new RequestParams();
        // This list call signs the bare key with nothing appended, so the page and the search text
        // are not part of the signature.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY));
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("key", searchKey.getText().toString().trim());
        showProgressOnly();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "house_list/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                hideProgressDialog();
                try {
                    JSONObject object = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                    if (object.getString("result").equals(Constants.RESULT_SUCCESS)) {
                        JSONArray array = object.getJSONArray("data");
                        // page is read when the response arrives. For example, if the first load
                        // puts, say, 20 rows at positions 0 to 19, a footer tap sets page to 2 and
                        // those rows are appended at 20 onward.
                        if (page == 1) {
                            houseList = array;
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                houseList.put(array.getJSONObject(i));
                            }
                        }
                        ((BaseAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressDialog();
                LogUtils.d(s);
            }
        });
    }

    class HouseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return houseList.length();
        }

        @Override
        public Object getItem(int position) {
            return houseList.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are, and only the name text is rewritten on
                // each bind.
                convertView = LayoutInflater.from(AddloupanActivity.this).inflate(R.layout.house_list_row, null);
            }
            ((TextView) convertView.findViewById(R.id.house_name)).setText(houseList.optJSONObject(position).optString("house_name"));
            return convertView;
        }
    }
}
