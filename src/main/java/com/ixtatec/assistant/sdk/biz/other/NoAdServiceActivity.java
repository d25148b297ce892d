/*
 * Lists ad-removal goods fetched by NoAdListLoader and opens the payment dialog for a chosen item.
 * loadData restarts the loader; its callback switches the progress layout to content, then either
 * refills goodsList, refreshes the adapter and sets the free-ad text, or shows an error whose
 * retry calls loadData again. The first load in onCreate shows a spinner, and each onResume
 * reloads without one. Tapping a row's price builds a DialogConfigBean.DialogListBean from that
 * item and hands it to NoAdDialogLauncher, then logs the click.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.PageTracker;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;
import com.ixtatec.assistant.sdk.biz.other.bean.NoAdListBean;
import com.ixtatec.assistant.sdk.biz.other.loader.NoAdListLoader;
import com.ixtatec.assistant.widgets.NoAdDialogLauncher;
import com.ixtatec.assistant.widgets.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoAdServiceActivity extends BaseActivity {

    ProgressRelativeLayout progressLayout;
    ListView listView;
    private TextView freeAdView;
    private GoodsAdapter adapter;

    /**
     * Backing list shared by the adapter and the loader callback; it is refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<NoAdListBean.DataBean.GoodsListBean> goodsList = new ArrayList<>();

    private void loadData(boolean showLoading) {
        if (showLoading) {
            progressLayout.showLoading();
        }
        // The callbacks' hashCode serves as one fixed loader id, and restartLoader replaces any
        // earlier loader with that id, so repeated calls never stack loads.
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    private String fromPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_activity_no_ad);
        fromPage = getIntent().getStringExtra("PARAMS_FROM_PAGE");

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressLayout = findViewById(R.id.progressLayId);
        freeAdView = findViewById(R.id.txtId_detail);
        listView = findViewById(R.id.list_no_ad_service);
        adapter = new GoodsAdapter(this);
        listView.setAdapter(adapter);
        loadData(true);
    }

    /**
     * Caches a row's views, so getView looks them up only when a row is first inflated.
     */
    public final class GoodsViewHolder {

        public TextView titleView;
        public TextView tipsView;
        public TextView detailView;
        public TextView discountPriceView;
        public TextView buyedView;
        private View priceContainer;
        public TextView originalPriceView;

        GoodsViewHolder(View convertView) {

            titleView = convertView.findViewById(R.id.txtId_title);
            tipsView = convertView.findViewById(R.id.txtId_tips);
            detailView = convertView.findViewById(R.id.txtId_detail);
            discountPriceView = convertView.findViewById(R.id.txtId_discount_price);
            buyedView = convertView.findViewById(R.id.txtId_buyed);
            originalPriceView = convertView.findViewById(R.id.txtId_original_price);
            priceContainer = convertView.findViewById(R.id.layId_ad_price_container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads goodsList directly, so after notifyDataSetChanged it shows whatever the loader
     * callback last stored.
     */
    private class GoodsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GoodsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            GoodsViewHolder holder;

            // Rows are recycled: a fresh inflate stores its holder as the view's tag, and a reused
            // view gets the holder back from it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_item_no_ad_service, parent, false);
                holder = new GoodsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }

            final NoAdListBean.DataBean.GoodsListBean item = goodsList.get(pos);
            holder.titleView.setText(item.getTitle());
            holder.detailView.setText(Html.fromHtml(item.getDesc()));
            holder.originalPriceView.setText(item.getOriginalPrice());
            // setPaintFlags replaces all paint flags with strike-through for the original price.
            holder.originalPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountPriceView.setText(item.getDiscountPrice());

            holder.tipsView.setText(item.getActivityDesc());
            holder.tipsView.setVisibility(TextUtils.isEmpty(item.getActivityDesc()) ? View.GONE : View.VISIBLE);
            // An empty description keeps its space (INVISIBLE), while an empty tip gives its space
            // up (GONE).
            holder.detailView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.INVISIBLE : View.VISIBLE);
            // A purchased item shows its purchased label in place of both prices, so the tappable
            // discount price is hidden.
            holder.buyedView.setVisibility(item.isHasBuy() ? View.VISIBLE : View.GONE);
            holder.buyedView.setText(item.getPurchasedButtonText());
            holder.discountPriceView.setVisibility(item.isHasBuy() ? View.GONE : View.VISIBLE);
            holder.originalPriceView.setVisibility(item.isHasBuy() ? View.GONE : View.VISIBLE);

            // The listener is set again on every bind, so a recycled row acts on the item now at
            // pos, not on the one it showed before.
            holder.discountPriceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    DialogConfigBean.DialogListBean dialogBean =
                            new DialogConfigBean.DialogListBean(-1, item.getAppTitle(), item.getAppContent(),
                                    item.getPrice(), item.getTitle(), item.getDesc(), item.getGoodsId(), item.getDiscountPrice
                            ());
                    NoAdDialogLauncher.show(NoAdServiceActivity.this, dialogBean);

                    Map<String, String> params = new HashMap<>();
                    params.put("param_current_page", "NoAdServiceActivity");
                    params.put("param_list_position", String.valueOf(pos));
                    params.put("param_widgets_id", "list_no_ad_service");
                    params.put("param_task_tag", item.getGoodsId());
                    params.put("param_from_page", fromPage);
                    Analytics.onEvent("action_click_btn", params);
                }
            });

            return convertView;
        }
    }

    private final LoaderManager.LoaderCallbacks<NoAdListBean> loaderCallbacks = new LoaderManager.LoaderCallbacks<NoAdListBean>() {

        @Override
        public Loader<NoAdListBean> onCreateLoader(int id, Bundle bundle) {
            return new NoAdListLoader(NoAdServiceActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<NoAdListBean> loader, NoAdListBean data) {
            showResult(loader, data);
        }

        // Switches to content first, then fills the list or overlays an error, with rc 0 counting
        // as success; the page-data event is logged in both cases, and any exception is only
        // logged.
        public void showResult(Loader<NoAdListBean> loader, NoAdListBean data) {

            try {
                progressLayout.showContent();

                if (data != null && data.getRc() == 0) {
                    goodsList.clear();
                    // Expects getData and its goods list to be non-null when rc is 0; a null here
                    // throws into the catch, and the analytics event below is skipped.
                    goodsList.addAll(data.getData().getGoodsList());
                    adapter.notifyDataSetChanged();
                    freeAdView.setText(Html.fromHtml(data.getData().getFreeAdContent()));
                } else {
                    progressLayout.showError(R.drawable.progress_error_icon, getResources().getString(R.string.progressActivityErrorButton
                            ), getResources().getString(R.string.progressActivityErrorContentPlaceholder), getResources().getString(
                            R.string.progressActivityErrorButton), new RetryClickListener());
                }

                Map<String, String> params = new HashMap<>();
                params.put("param_current_page", "NoAdServiceActivity");
                params.put("param_from_page", fromPage);
                // pageId is read as a string, matching how NoAdDialogActivity sends it.
                params.put("param_ad_page_id", getIntent().getStringExtra("pageId"));
                Analytics.onEvent("action_page_data_show", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing to release, since the adapter reads goodsList and never the loader's own result
        // object.
        @Override
        public void onLoaderReset(Loader<NoAdListBean> loader) {

        }
    };

    /**
     * The retry button on the error view reloads with the spinner shown.
     */
    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            loadData(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("NoAdServiceActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPage("NoAdServiceActivity");
        Analytics.onPageStart("NoAdServiceActivity","");
        // Reloads without the spinner whenever the screen comes back, such as after the pay dialog
        // closes, keeping the current rows until new ones arrive.
        loadData(false);
    }
}
