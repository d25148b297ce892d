/*
 * Runs one payment attempt chosen by the "action" extra: launch a payment from given order info,
 * verify an existing order, or create an order on the server and then launch payment. For
 * "action_create_orderinfo" it only creates the order. The activity observes PayObserveManager: a
 * client payment code of 0 arriving in update starts a server verify, and any other code is
 * returned to the caller. Server calls run in two AsyncTaskLoaders, whose callbacks dismiss the
 * shared progress dialog and set the result. The order id for verification is read from the static
 * PayConfig.orderId. Results carry "payPayResultCode": 0 when verified, -5 when verification
 * fails, or the observer's own bundle.
 */
package com.melvabex.ggpay.domesticpay;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtatec.assistant.CallerInfoReporter;
import com.ixtatec.assistant.HttpUtils;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.PayConfig;
import com.ixtatec.assistant.PaymentLauncher;
import com.ixtatec.assistant.TrackerUtils;
import com.melvabex.ggpay.R;
import com.melvabex.ggpay.bean.VerifyOrderBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements Observer {

    /**
     * Set in onCreate from the "action" extra; handleCreateOrder reads it again to decide whether
     * to launch payment.
     */
    private String action;
    /**
     * Kept so commodityId and platform can be read once the order has been created.
     */
    private Bundle extras;
    /**
     * Shared by both loaders and finish. It is created non-cancelable, so every path must dismiss
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered with the loader manager under its own hashCode as the loader id.
     */
    private final LoaderManager.LoaderCallbacks<String> createOrderCallbacks =
            new LoaderManager.LoaderCallbacks<String>() {
                // Runs on the UI thread through onLoadFinished. optInt gives 0 when "rc" is
                // missing or not numeric, so such a response counts as success. A null or
                // malformed body throws in the JSONObject constructor and is treated as failure
                // -3.
                public void handleCreateOrder(Loader<String> loader, String jsonResult) {
                    progressDialog.dismiss();
                    final Map<String, String> tracker = new HashMap<>();
                    tracker.put("commodityId",extras.getString("commodityId"));
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int rc = jsonObject.optInt("rc");
                        if (rc == 0) {
                            TrackerUtils.track("action_create_order_success",tracker);
                            // This action only creates the order and sets RESULT_OK; any other
                            // action passes the raw server JSON on as the payment order info.
                            if (TextUtils.equals("action_create_orderinfo", action)) {
                                setResult(Activity.RESULT_OK);
                            } else {
                                launchPay(PayActivity.this, jsonResult, extras.getString("platform"));
                            }
                        } else {
                            // The failure is reported through PayObserveManager instead of
                            // setResult.
                            PayObserveManager.getInstance().notifyPayResult(-3);
                            TrackerUtils.track("action_create_order_fail",tracker);
                        }
                    } catch (Exception e) {
                        PayObserveManager.getInstance().notifyPayResult(-3);
                        TrackerUtils.track("action_create_order_fail",tracker);
                    }
                }

                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    // The dialog is already showing from onCreate, so only its text changes.
                    progressDialog.setMessage(PayActivity.this.getString(R.string.creating_order));
                    String paramJsonStr = args.getString("params");
                    // The loader starts its request from its own constructor.
                    return new CreateOrderLoader(PayActivity.this, paramJsonStr);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String result) {
                    handleCreateOrder(loader, result);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<VerifyOrderBean> verifyOrderCallbacks =
            new LoaderManager.LoaderCallbacks<VerifyOrderBean>() {

                // Always ends the activity. A bean with rc 0 gives code 0; a null bean or any
                // other rc gives -5. Both set RESULT_OK, so callers must read payPayResultCode.
                public void handleVerifyOrder(Loader<VerifyOrderBean> loader,
                                              VerifyOrderBean verifyOrderBean) {
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", PayConfig.orderId);
                    if (verifyOrderBean != null && verifyOrderBean.getRc() == 0) {
                        Map<String,String> tracker = new HashMap<>();
                        tracker.put("orderId",PayConfig.orderId);
                        TrackerUtils.track("action_order_verify_success", tracker);
                        bundle.putInt("payPayResultCode", 0);
                    } else {
                        Map<String,String> tracker = new HashMap<>();
                        tracker.put("orderId",PayConfig.orderId);
                        TrackerUtils.track("action_order_verify_fail",tracker);
                        bundle.putInt("payPayResultCode", -5);
                    }

                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public Loader<VerifyOrderBean> onCreateLoader(int id, Bundle args) {
                    progressDialog.setMessage(PayActivity.this.getString(R.string.verifying_order));
                    // show is needed because verification can follow a payment launch, after the
                    // dialog was dismissed.
                    progressDialog.show();
                    return new VerifyOrderLoader(PayActivity.this, args.getString("orderId"));
                }

                @Override
                public void onLoadFinished(Loader<VerifyOrderBean> loader, VerifyOrderBean data) {
                    handleVerifyOrder(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<VerifyOrderBean> loader) {

                }
            };

    @Override
    public void finish() {
        // Overridden so every exit dismisses the dialog and stops observing payment results.
        progressDialog.dismiss();
        // Removing the observer here and again in onDestroy is harmless, since deleteObserver does
        // nothing for an absent observer.
        PayObserveManager.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches cannot close the activity and the dialog cannot be canceled, so the flow
        // ends only through finish.
        setFinishOnTouchOutside(false);

        progressDialog = new ProgressDialog(PayActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Registered before any payment starts, so no result notification is missed.
        PayObserveManager.getInstance().addObserver(this);
        // Requires extras: with none, getExtras returns null and the next line throws.
        extras = getIntent().getExtras();
        action = extras.getString("action");
        String callinfo = extras.getString("callInfo");
        String deviceinfo = extras.getString("deviceInfo");
        // Caller info is reported only when both JSON strings are present; malformed JSON is
        // logged and the flow continues.
        if (!TextUtils.isEmpty(callinfo) && !TextUtils.isEmpty(deviceinfo)) {
            try {
                // report caller info
                CallerInfoReporter.report(PayConfig.getHost(false), new JSONObject(callinfo), new JSONObject(deviceinfo));
            } catch (JSONException e) {
                Logger.d("caller and device %s ", e.getMessage());
            }

        }
        // add tracker
        TrackerUtils.init(this,
                extras.getString("channel"),
                extras.getString("trackerId"));
        if (TextUtils.equals(action, "action_pay_with_params")) {
            try {
                launchPay(this,
                        extras.getString("payOrderInfo"),
                        extras.getString("platform"));
                // Dismissed right after the launch; the outcome arrives later through update.
                progressDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(this,R.string.cordova_platform_exception,Toast.LENGTH_LONG).show();
                Logger.d("<paramsJson> %s ", e.getMessage());
                PayObserveManager.getInstance().notifyPayResult(-1);
            }
        } else if (TextUtils.equals(action, "action_verify_orderinfo")) {
            String orderId = extras.getString("orderId");
            // The order id is kept in PayConfig because the verify callbacks and update read
            // PayConfig.orderId, not the extras.
            PayConfig.setOrderId(orderId);
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            // restartLoader drops any earlier loader with the same id, so a fresh verify request
            // always runs.
            getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), args, verifyOrderCallbacks);
        } else {
            // Any action other than the two above creates an order from the extras.
            JSONObject paramJson = new JSONObject();
            try {
                // getDouble gives 0.0 when amount is absent. A NaN or infinite amount makes put
                // throw, and the empty catch then leaves out all the fields after it.
                paramJson.put("amount", extras.getDouble("amount"));
                paramJson.put("body", extras.getString("body"));
                paramJson.put("detail", extras.getString("detail"));
                paramJson.put("outOrderId", extras.getString("outOrderId"));
                paramJson.put("platform", extras.getString("platform"));
                paramJson.put("commodityId", extras.getString("commodityId"));
                paramJson.put("chargeType", 1);
                // chargeType is fixed at 1, and this app's package name goes in as proxyPkgName.
                paramJson.put("proxyPkgName", getPackageName());
            } catch (JSONException e) {

            }
            final Map<String, String> tracker = new HashMap<>();
            tracker.put("commodityId",extras.getString("commodityId"));
            tracker.put("platform",extras.getString("platform"));
            TrackerUtils.track("action_create_order",tracker);
            Bundle args = new Bundle();
            args.putString("params", paramJson.toString());
            // The server result reaches handleCreateOrder through onLoadFinished.
            getLoaderManager().restartLoader(createOrderCallbacks.hashCode(), args, createOrderCallbacks);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finish, such as a configuration change.
        PayObserveManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        Bundle bundle = (Bundle) data;
        // data must be a Bundle. A missing code reads as -1 and counts as failure, while 0 starts
        // server verification of PayConfig.orderId.
        if (bundle.getInt("payPayResultCode", -1) == 0) {
            Map<String,String> map = new HashMap<>();
            map.put("orderId",PayConfig.orderId);
            TrackerUtils.track("ACTION_CLIENT_PAY_SUCCESS",map);
            // Observable calls update on the notifying thread, so the loader restart is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Bundle args = new Bundle();
                    args.putString("orderId", PayConfig.orderId);
                    getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), args, verifyOrderCallbacks);
                }
            });
        } else {
            Map<String,String> map = new HashMap<>();
            map.put("orderId",PayConfig.orderId);
            TrackerUtils.track("ACTION_CLIENT_PAY_FAIL",map);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // RESULT_OK is used for failures too; the observer's bundle carries the real code.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Catches errors from PaymentLauncher, shows a toast and reports -2 through PayObserveManager,
     * so no exception reaches the caller.
     */
    private void launchPay(Activity activity, final String paymentJson, String paymentChannel) {
        try {
            PaymentLauncher.pay(activity, paymentChannel, paymentJson, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PayActivity.this,R.string.cordova_platform_exception,Toast.LENGTH_LONG).show();
            PayObserveManager.getInstance().notifyPayResult(-2);
        }
    }

    /**
     * Posts {"orderId": id} to /box/charge/verify and parses the reply into a VerifyOrderBean.
     */
    private static final class VerifyOrderLoader extends AsyncTaskLoader<VerifyOrderBean> {

        private String orderJson;

        public VerifyOrderLoader(Context context, String orderId) {
            super(context);
            JSONObject jsonObject = new JSONObject();
            try {
                // With a null orderId, put removes the key and the body becomes {}.
                jsonObject.put("orderId", orderId);
            } catch (JSONException e) {
                Logger.d("<VerifyOrder> %s ", e.getMessage());
            }
            this.orderJson = jsonObject.toString();
            // The default onStartLoading does nothing, so this forceLoad is what starts
            // loadInBackground.
            forceLoad();
        }

        public VerifyOrderBean verifyOrder() {
            final String result = HttpUtils.request("/box/charge/verify", orderJson);
            Logger.d("<VerifyOrder> result %s ", result);
            // A failed request or an unparseable body is handled by JsonParser; handleVerifyOrder
            // treats a null bean as failure.
            return JsonParser.parse(result, VerifyOrderBean.class);
        }

        @Override
        public VerifyOrderBean loadInBackground() {
            return verifyOrder();
        }
    }


    /**
     * 请求后台获取对应的支付订单信息
     */
    public static final class CreateOrderLoader extends AsyncTaskLoader<String> {

        private String orderParams;

        /**
         * Create an order and for further purchase operation.
         */
        public CreateOrderLoader(Context context, String jsonString) {
            super(context);
            // Kept as a string; createOrder re-parses it, so invalid JSON fails there and yields
            // null.
            this.orderParams = jsonString;
            forceLoad();
        }

        public String createOrder() {
            String orderString = null;
            try {
                JSONObject paramJson = new JSONObject(orderParams);
                // Sends the params re-serialized and returns the raw response for
                // handleCreateOrder to parse.
                orderString = HttpUtils.request("/box/charge/create_order", paramJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null on any exception, which handleCreateOrder reports as -3.
            return orderString;
        }

        @Override
        public String loadInBackground() {
            return createOrder();
        }
    }

}
