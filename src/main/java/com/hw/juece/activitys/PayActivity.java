/*
 * Runs a payment screen: the user picks a power type with a radio group, then picks a payment
 * channel from an action sheet, and the app posts both to the server's "pay/" endpoint. When the
 * server reports success, the returned charge data is handed to this app's WXPayEntryActivity,
 * which is started for a result. onActivityResult reads that result and, on "success", shows a
 * dialog that closes the screen. powerType and type are the shared state these steps fill in
 * before doPayByType sends them.
 */
package com.hw.juece.activitys;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.DialogTool;
import com.hw.juece.utils.UtileTools;
import com.hw.juece.widget.ActionSheet;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class PayActivity extends BaseActivity {

	/**
	 * Channel chosen in the action sheet, "wx" or "alipay"; an index other than 0 or 1 leaves the
	 * previous value in place, which is null before the first choice.
	 */
	private String type;
	@ViewInject(R.id.power_type)
	private RadioGroup powerTypeGroup;
	@ViewInject(R.id.left_imbt)
	private ImageButton backButton;
	@ViewInject(R.id.action_bar_title)
	private TextView titleView;
	/**
	 * Sent as power_type_id; holds "2" until the user checks a radio button, then that button's
	 * tag.
	 */
	private String powerType="2";
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognise the payment
	 * screen's answer.
	 */
	private int REQUEST_CODE_PAYMENT =100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ActionBar actionBar = getActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.competitor_title_bg));
		actionBar.setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		getActionBar().setCustomView(actionbarLayout);
		// Injection runs after setCustomView, so the title and back-button fields can be found in
		// the inflated action_layout.
		ViewUtils.inject(this);
		titleView.setText("支付");
		titleView.setTextColor(getResources().getColor(R.color.white));
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		powerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button's tag must be a String holding the power type id; a button
				// without a tag sets powerType to null.
				powerType = (String) group.findViewById(checkedId).getTag();
				
			}
		});
		
	}

	/**
	 * The position of each channel item decides the channel in onOtherButtonClick: item1 is index
	 * 0 and item2 is index 1. Cancel and dismiss do nothing, so no request is sent.
	 */
	public void showActionSheet() {
		ActionSheet.Item cancelItem = new ActionSheet.Item(R.color.white, R.color.gray_pressed, 0, 0, R.color.actionsheet_cancel_color, R.color.white, "取消");
		ActionSheet.Item item1 = new ActionSheet.Item(R.color.white, R.color.gray_pressed, R.drawable.iconfont_weixin, R.drawable.iconfont_weixin, R.color.gray_pressed, R.color.white, "微信支付");
		ActionSheet.Item item2 = new ActionSheet.Item(R.color.white, R.color.gray_pressed, R.drawable.iconfont_zhifubaozhifu, R.drawable.iconfont_zhifubaozhifu, R.color.gray_pressed, R.color.white, "支付宝");

		ActionSheet.createBuilder(this, getFragmentManager()).setCancelItem(cancelItem).setmOtherItems(item1, item2)
				.setmTextSize(20)
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							type="wx";
							break;
						case 1:
							type="alipay";
							break;

						default:
							break;
						}
						// Each tap on a channel sends a new payment request at once.
						doPayByType(type);
					}
				}).show();
	}

	
	private void doPayByType(String type) {
		HttpUtils httpUtils = new HttpUtils();
		Customer user = HuawuApplication.getInstance().getLocalUser();
		RequestParams params = new RequestParams();
		// ak is the md5 of Constants.KEY followed by the registration id. This requires a local
		// user to be present.
		params.addBodyParameter("ak", UtileTools.md5(Constants.KEY + user.getRegistrationId()));
		params.addBodyParameter("channel", type);
		params.addBodyParameter("power_type_id", powerType);
		params.addBodyParameter("registration_id", user.getRegistrationId());
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BASE_URL+"pay/", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String msg;
				LogUtils.d((String) responseInfo.result);
				try {
					JSONTokener jsonTokener = new JSONTokener((String) responseInfo.result);
					// The response body is expected to be a JSON object; any other value fails the
					// cast and lands in the catch below, where it is only printed.
					JSONObject json = (JSONObject) jsonTokener.nextValue();
					String result = json.getString("result");
					msg = json.getString("msg");
					// Only a result equal to RESULT_SUCCESS reads "data" as the charge string; any
					// other result shows msg as an alert crouton.
					if (result.equals(Constants.RESULT_SUCCESS)) {
						String charge = json.getString("data");
						Intent intent = new Intent();
						String packageName = getPackageName();
						// The target is built from this app's package name plus
						// ".wxapi.WXPayEntryActivity", so that class must be declared in this
						// app's manifest.
						ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
						PayActivity.this.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}else {
						LogUtils.d(msg);
						Crouton.makeText(PayActivity.this, msg, Style.ALERT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures are only logged; the user sees nothing.
				LogUtils.d(error.toString()+" "+msg);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the payment screen is handled. Only a pay_result of "success" shows
		// the dialog, whose button finishes this screen. Any other result is just logged.
		if (requestCode == REQUEST_CODE_PAYMENT) {
		    if (resultCode == RESULT_OK) {
		    	String result = data.getExtras().getString("pay_result");
		    	String error_msg = data.getExtras().getString("error_msg");
		    	String extra_msg = data.getExtras().getString("extra_msg");
		    	LogUtils.d(result+" "+error_msg+" "+extra_msg);
		    	if (result.equals("success")) {
					DialogTool.createMessageDialog(this, "提示", "支付成功了", "我知道了", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface v, int which) {
							finish();
						}
					}, -1).show();
				}
		    }
		}
	}

	/**
	 * The View parameter matches the signature a layout onClick handler needs.
	 */
	public void doPay(View v) {
		showActionSheet();
	}
}
