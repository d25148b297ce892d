package com.ixtatec.assistant.thelastdayonearth.cn.wxapi;

import com.melvabex.ggpay.activity.WechatCallbackActivity;

/**
 * 微信支付响应激活
 *
 */
public class WXPayEntryActivity extends WechatCallbackActivity {
}
