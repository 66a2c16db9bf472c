/*
 * Loads one land block, named by the block_id intent extra, from block_detail/. It parses the
 * response data into a LandDetail and fills in the id, the plate name and the bid acceptance date.
 * Both button handlers read the loaded LandDetail: one opens its video URL with an ACTION_VIEW
 * intent, and the other passes the block, district and plate ids and the plate name to
 * NadiInfoActivity.
 */
package com.hw.juece.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.R;
import com.hw.juece.gson.LandDetail;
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

import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.SimpleDateFormat;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * One land block's details (block_detail/), read into LandDetail; its video opens in a player.
 */
public class LandDetailActivity extends BaseActivity {
    @ViewInject(R.id.block_id)
    private TextView blockIdView;
    @ViewInject(R.id.plate_name)
    private TextView plateNameView;
    @ViewInject(R.id.apply_end_time)
    private TextView applyEndView;
    @ViewInject(R.id.video_btn)
    private View videoButton;
    @ViewInject(R.id.area_btn)
    private View areaButton;

    /**
     * Set only by a successful response, and read by both playVideo and openArea.
     */
    private LandDetail landDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_detail);
        ViewUtils.inject(this);
        getActionBar().setTitle("地块详情");
        getData(getIntent().getStringExtra("block_id"));
    }

    public void playVideo(View view) {
        // The stored URL is handed to whichever installed app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landDetail.getVideoUrl())));
    }

    /** The block's area in NadiInfoActivity, where a land search can be saved. */
    public void openArea(View view) {
        // Each id is turned into a String by concatenating it with "", so every extra is passed as
        // a string.
        startActivity(new Intent(this, NadiInfoActivity.class).putExtra("block_id", "" + landDetail.getBlockId())
                .putExtra("district_id", "" + landDetail.getDistrictId()).putExtra("plate_id", "" + landDetail.getPlateId())
                .putExtra("plate_name", landDetail.getPlateName()));
    }

    private void getData(String blockId) {
        RequestParams params = new RequestParams();
        // Signed as md5(KEY + blockId), the same value that is sent as block_id.
        params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + blockId));
        params.addBodyParameter("block_id", blockId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.BASE_URL + "block_detail/", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.d((String) responseInfo.result);
                try {
                    JSONObject object = (JSONObject) new JSONTokener((String) responseInfo.result).nextValue();
                    if (object.getString("result").equals(Constants.RESULT_SUCCESS)) {
                        landDetail = UtileTools.gsonCreate().fromJson(object.getString("data"), LandDetail.class);
                        blockIdView.setText("" + landDetail.getBlockId());
                        plateNameView.setText(landDetail.getPlateName());
                        // A missing acceptance time leaves the field blank. Otherwise the time is
                        // shown in the yyyy-MM-dd pattern.
                        applyEndView.setText(landDetail.getAcceptBidTime() == null ? ""
                                : new SimpleDateFormat("yyyy-MM-dd").format(landDetail.getAcceptBidTime()));
                        // The video button shows only when a URL is present. The area button is
                        // shown on every successful load.
                        videoButton.setVisibility(TextUtils.isEmpty(landDetail.getVideoUrl()) ? View.GONE : View.VISIBLE);
                        areaButton.setVisibility(View.VISIBLE);
                    } else {
                        // A server-side failure shows the server's msg. A network failure, handled
                        // below, shows the library's message after a fixed prefix.
                        Crouton.makeText(LandDetailActivity.this, object.getString("msg"), Style.ALERT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Crouton.makeText(LandDetailActivity.this, "加载失败: " + s, Style.ALERT).show();
            }
        });
    }
}
