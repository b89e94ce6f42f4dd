package com.MibeNex.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信API 回调Entry
 */
public class WXEntryActivity extends WXCallbackActivity {
}
