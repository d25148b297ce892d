/*
 * A support AsyncTaskLoader that fetches the no-ads goods list and parses it off the main thread
 * each time loading starts.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.HttpUtils;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.sdk.biz.other.bean.NoAdListBean;

/**
 * Loads the no-ads goods from the box server; null when the request fails.
 */
public class NoAdListLoader extends AsyncTaskLoader<NoAdListBean> {

    public NoAdListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Calling forceLoad on every start ignores any earlier result, so each start sends a new
        // request.
        forceLoad();
    }

    @Override
    public NoAdListBean loadInBackground() {
        return JsonParser.parse(HttpUtils.request("/box/goods/no_ad_list", "{}"), NoAdListBean.class);
    }
}
