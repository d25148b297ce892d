/*
 * Shows a payment dialog for a product described by a dialog config bean, taken either from prefs
 * saved for the page id or from an intent extra; it finishes at once if neither supplies one.
 * initViews fills the title and detail, logs a show event and wires the close, service-list and
 * pay buttons. Each pay button sets the shared order's platform and normally reaches startPay,
 * which packs the order into a Bundle and starts a PayActivity in this app or in the helper pay
 * package under request code 1000. onActivityResult then reads the pay result code from that
 * reply. The close button and back key set result 1001, a CLOSE_NOAD_DIALOG_ACTION broadcast also
 * finishes the dialog, and the receiver registered in onCreate is removed in onDestroy.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.AssetFileUtils;
import com.ixtatec.assistant.OrderResultHandler;
import com.ixtatec.assistant.PackageUtils;
import com.ixtatec.assistant.PageTracker;
import com.ixtatec.assistant.PaySuccessHandler;
import com.ixtatec.assistant.PrefsUtils;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;
import com.ixtatec.assistant.sdk.biz.install.ApkInstaller;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.ggpay.bean.OrderInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NoAdDialogActivity extends FragmentActivity {

    private TextView closeView;
    private TextView toNoAdServiceView;
    private TextView detailView;
    private TextView titleView;
    private TextView wechatPayView;
    private TextView qqPayView;
    private TextView alipayPayView;
    /**
     * Source of the title, detail and order fields; initViews runs only once onCreate has found a
     * non-null bean.
     */
    private DialogConfigBean.DialogListBean dialogBean;
    /**
     * Built once in initViews and shared by every pay button; each click overwrites its platform,
     * so startPay always sends the platform of the latest click.
     */
    private OrderInfo orderInfo;

    /**
     * Wechat pay flow; only its run() is used, since each wechat click wraps this object in a new
     * Thread, so repeated clicks each get a fresh thread.
     */
    private Thread payThread = new Thread() {

        public void run() {

            boolean needCheckLogin = PrefsUtils.isWechatInAppPay();
            String openId = PrefsUtils.getOpenId();

            orderInfo.setPlatform("wechat");

            // In-app pay needs both the pref flag and a stored openId; if either is missing the
            // order goes through the helper pay package instead.
            if (needCheckLogin && !TextUtils.isEmpty(openId)) {
                startPay(orderInfo, getPackageName());
            } else {
                // With the helper installed, the bundled APK is copied out so its version can be
                // compared with the installed one; any failure there is only logged and payment
                // goes on with the installed helper.
                if (PackageUtils.isInstalled("yyhd.com.iplayalipay")) {
                    try {
                        String ggPayApkPath = AssetFileUtils.copyToFile(getApplicationContext(), "GGPay.apk",
                                getAssets().open("GGPay.apk"));

                        if (!TextUtils.isEmpty(ggPayApkPath) && new File(ggPayApkPath).exists()) {
                            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(ggPayApkPath,
                                    0);

                            // Bundled pay app is newer than the installed one: upgrade it first
                            if (packageInfo != null &&
                                    TextUtils.equals("yyhd.com.iplayalipay", packageInfo.packageName) &&
                                    packageInfo.versionCode > getPackageManager().getPackageInfo("yyhd.com.iplayalipay",
                                            0).versionCode) {

                                // Installing replaces the outdated helper, and the return below
                                // means no order is started on this click.
                                ApkInstaller.install(NoAdDialogActivity.this, ggPayApkPath, "yyhd.com.iplayalipay");
                                ToastUtils.show(NoAdDialogActivity.this.getString(R.string.pay_str_upgrade_gg_pay));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached when the helper is current, or when copying the asset or reading a
                    // package version threw.
                    startPay(orderInfo, "yyhd.com.iplayalipay");
                } else {
                    // Without the helper, the bundled APK is copied out and installed and no order
                    // is started; an IOException while reading the asset shows the install-failed
                    // toast instead.
                    try {
                        ToastUtils.show(NoAdDialogActivity.this.getString(R.string.pay_str_install_gg_pay));
                        String ggPayApkPath = AssetFileUtils.copyToFile(NoAdDialogActivity.this, "GGPay.apk",
                                getAssets().open("GGPay.apk"));
                        ApkInstaller.install(NoAdDialogActivity.this, ggPayApkPath, "yyhd.com.iplayalipay");
                    } catch (IOException e) {
                        ToastUtils.show(R.string.pay_str_apk_install_fail);
                    }
                }
            }
        }
    };

    /**
     * listPosition, adPageId and fromPage come from the launching intent and are only copied into
     * analytics and pay parameters; -1 marks a missing extra.
     */
    private int listPosition = -1;
    /**
     * Set when the bean came from the PARAMS_NO_AD_SERVICE extra rather than prefs; it hides the
     * link to the service list.
     */
    private boolean isNoAdService = false;
    private String fromPage;
    int adPageId;

    /**
     * Must run after dialogBean is set, because the order, title and detail are all read from it.
     */
    private void initViews() {

        Map<String, String> params = new HashMap<>();
        params.put("param_current_page", "NoAdDialogActivity");
        params.put("param_ad_page_id", adPageId + "");
        params.put("param_list_position", String.valueOf(listPosition));
        params.put("param_from_page", fromPage);
        Analytics.onEvent("action_page_data_show", params);

        orderInfo = new OrderInfo(dialogBean.getPrice(), dialogBean.getProductName(), dialogBean.getGoodsId(),
                dialogBean.getProductDetail(), dialogBean.getGoodsId());

        closeView = findViewById(R.id.txtId_close);
        titleView = findViewById(R.id.txtId_title);
        detailView = findViewById(R.id.txtId_detail);
        titleView.setText(dialogBean.getTitle());
        detailView.setText(Html.fromHtml(dialogBean.getDetail()));
        toNoAdServiceView = findViewById(R.id.txtId_to_no_ad_service);
        toNoAdServiceView.setVisibility(isNoAdService ? View.GONE : View.VISIBLE);

        wechatPayView = findViewById(R.id.txtId_wechat_pay);
        qqPayView = findViewById(R.id.txtId_qq_pay);
        alipayPayView = findViewById(R.id.txtId_alipay_pay);

        // The qq button shows only when its pref is on; alipay and wechat are always shown.
        qqPayView.setVisibility(PrefsUtils.isQqPayEnabled() ? View.VISIBLE : View.GONE);
        alipayPayView.setVisibility(View.VISIBLE);
        wechatPayView.setVisibility(View.VISIBLE);

        toNoAdServiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // pageId goes out as a string, and NoAdServiceActivity reads it back with
                // getStringExtra for its analytics.
                intent.putExtra("pageId", String.valueOf(adPageId));
                intent.putExtra("PARAMS_FROM_PAGE", "NoAdDialogActivity");
                intent.setClass(NoAdDialogActivity.this, NoAdServiceActivity.class);
                startActivity(intent);

                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdDialogActivity");
                params.put("param_widgets_id", "txtId_to_no_ad_service");
                params.put("param_ad_page_id", String.valueOf(adPageId));
                params.put("param_list_position", String.valueOf(listPosition));
                params.put("param_from_page", fromPage);
                Analytics.onEvent("action_click_btn", params);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdDialogActivity");
                params.put("param_widgets_id", "txtId_close");
                params.put("param_ad_page_id", String.valueOf(adPageId));
                params.put("param_list_position", String.valueOf(listPosition));
                params.put("param_from_page", fromPage);
                Analytics.onEvent("action_click_btn", params);

                // Same result code as the back key, so both ways of dismissing look alike to the
                // caller.
                setResult(1001);
                finish();
            }
        });

        qqPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdDialogActivity");
                params.put("param_widgets_id", "txtId_qq_pay");
                params.put("param_ad_page_id", String.valueOf(adPageId));
                params.put("param_from_page", fromPage);
                params.put("param_list_position", String.valueOf(listPosition));
                Analytics.onEvent("action_click_btn", params);
                orderInfo.setPlatform("qq");
                startPay(orderInfo, getPackageName());
            }
        });

        alipayPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdDialogActivity");
                params.put("param_widgets_id", "txtId_alipay_pay");
                params.put("param_ad_page_id", String.valueOf(adPageId));
                params.put("param_list_position", String.valueOf(listPosition));
                params.put("param_from_page", fromPage);
                Analytics.onEvent("action_click_btn", params);

                boolean needCheckLogin = PrefsUtils.isAlipayInAppPay();
                orderInfo.setPlatform("alipay");

                // With in-app alipay on, or with the helper missing, the order opens this app's
                // own PayActivity; otherwise the helper's.
                if (needCheckLogin) {
                    startPay(orderInfo, getPackageName());
                } else {
                    if (PackageUtils.isInstalled("yyhd.com.iplayalipay")) {
                        startPay(orderInfo, "yyhd.com.iplayalipay");
                    } else {
                        startPay(orderInfo, getPackageName());
                    }
                }
            }
        });

        wechatPayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdDialogActivity");
                params.put("param_widgets_id", "txtId_wechat_pay");
                params.put("param_ad_page_id", String.valueOf(adPageId));
                params.put("param_list_position", String.valueOf(listPosition));
                params.put("param_from_page", fromPage);
                Analytics.onEvent("action_click_btn", params);
                // payThread serves only as the Runnable here, so the pref checks, asset copy and
                // install run off the main thread.
                new Thread(payThread).start();
            }
        });
    }

    /**
     * Logs order creation, copies the order into extras and starts the PayActivity class inside
     * appPackage, which is either this app's package or the helper package; request code 1000 is
     * the one onActivityResult handles.
     */
    private void startPay(OrderInfo orderInfo, String appPackage) {

        PageTracker.trackEvent("NoAdDialogActivity", "createOrder", "pageId:" + adPageId + "-position:" + listPosition);

        Map<String, String> params = new HashMap<>();
        params.put("param_ad_page_id", String.valueOf(adPageId));
        params.put("param_list_position", String.valueOf(listPosition));
        params.put("param_task_action_type", "pay_create_order");
        params.put("param_from_page", fromPage);
        // Reads the field rather than the parameter; every caller here passes that same field, so
        // the platform matches.
        params.put("param_pay_platform", this.orderInfo.getPlatform());
        Analytics.onEvent("action_pay", params);

        Bundle data = new Bundle();
        data.putDouble("amount", orderInfo.getAmount());
        data.putString("body", orderInfo.getBody());
        data.putString("detail", orderInfo.getDetail());
        data.putString("outOrderId", orderInfo.getOut_order_id());
        data.putString("commodityId", orderInfo.getProductId());
        data.putInt("chargeType", 1);
        data.putString("platform", orderInfo.getPlatform());
        data.putString("callInfo", BoxApplication.callInfo.toString());
        data.putString("deviceInfo", BoxApplication.deviceInfo.toString());
        if (BoxApplication.callInfo != null) {
            data.putString("callInfo", BoxApplication.callInfo.toString());
        }
        if (BoxApplication.deviceInfo != null) {
            data.putString("deviceInfo", BoxApplication.deviceInfo.toString());
        }

        data.putString("channel", BoxApplication.channel);
        data.putString("trackerId", "YOUR_TRACKER_ID");
        data.putString("action", "action_pay");
        // The action string is the target package name, and the explicit component decides which
        // activity receives it.
        Intent intent = new Intent(appPackage);
        intent.setComponent(new ComponentName(appPackage, "com.melvabex.ggpay.domesticpay.PayActivity"));
        intent.putExtras(data);
        startActivityForResult(intent, 1000);
    }

    /**
     * Acts only on RESULT_OK replies to request 1000: code 0 is success, -5 stores the returned
     * orderId as pending and starts an order check, and any other value shows a failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        int payResultCode = -1;

        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {
                    case 1000:

                        // Expects the OK reply to carry extras; Bundle.getInt returns 0 when
                        // payPayResultCode is absent.
                        Bundle bundle = data.getExtras();
                        payResultCode = bundle.getInt("payPayResultCode");

                        if (payResultCode == 0) {
                            //支付成功
                            PaySuccessHandler.onPaySuccess(NoAdDialogActivity.this);
                            new DialogMsgConfigloader(NoAdDialogActivity.this).startLoading();
                            ToastUtils.show(R.string.pay_str_success);
                        } else if (payResultCode == -5) {
                            PrefsUtils.savePendingOrderId(bundle.getString("orderId"));
                            OrderResultHandler.checkOrder(NoAdDialogActivity.this, bundle.getString("orderId"));
                        } else {
                            ToastUtils.show(R.string.pay_str_fail);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the dialog with the same result code as the close button.
        super.onBackPressed();
        setResult(1001);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_dialog_close_ad);
        // Touches outside the dialog window do not close it.
        setFinishOnTouchOutside(false);

        // Registered before the bean checks, so the unregister in onDestroy has a matching
        // registration even when the activity finishes at once.
        IntentFilter closeFilter = new IntentFilter("CLOSE_NOAD_DIALOG_ACTION");
        registerReceiver(closeReceiver, closeFilter);

        fromPage = getIntent().getStringExtra("PARAMS_FROM_PAGE");
        adPageId = getIntent().getIntExtra("pageId", -1);
        listPosition = getIntent().getIntExtra("PARMAS_POSITION_ID", -1);
        // Type 1 takes the bean saved in prefs for this page id. Otherwise, or if none is saved,
        // the PARAMS_NO_AD_SERVICE extra is used and isNoAdService is set; for example, type 1
        // with nothing saved for page 7 falls through to the extra.
        if (getIntent().getIntExtra("PARAMS_START_PAY_DIALOG_TYPE", -1) == 1) {
            dialogBean = PrefsUtils.getPayDialogBean(adPageId);
        }
        if (dialogBean == null) {
            isNoAdService = true;
            dialogBean = (DialogConfigBean.DialogListBean) getIntent().getSerializableExtra(
                    "PARAMS_NO_AD_SERVICE");
        }
        // With no bean from either source there is nothing to show, so the activity finishes
        // without building views.
        if (dialogBean == null) {
            finish();
        } else {
            initViews();
        }
    }

    /**
     * Lets other components close this dialog with a CLOSE_NOAD_DIALOG_ACTION broadcast; the
     * action check ignores any other intent, and the isFinishing check avoids a second finish.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || !TextUtils.equals(intent.getAction(), "CLOSE_NOAD_DIALOG_ACTION")) {
                return;
            }

            if (!isFinishing()) {
                // setResultCode sets the broadcast's result, not the activity's result.
                setResultCode(1004);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregister errors are only logged, for instance when the receiver is no longer
        // registered.
        if (closeReceiver != null) {
            try {
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("NoAdDialogActivity","");
        PageTracker.trackPage("NoAdDialogActivity");
    }
}
