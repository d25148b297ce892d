package com.ixtatec.assistant.thelastdayonearth.cn.wxapi;

import com.melvabex.ggpay.activity.WechatCallbackActivity;

/**
 * 微信登录UI，响应激活
 *
 */
public class WXEntryActivity extends WechatCallbackActivity {
}
