/*
 * Screen that lists the user's purchase records. initView sets the title and attaches a
 * RecordAdapter to the RecyclerView. initData, which the base onCreate calls after initView,
 * requests one page of up to 1000 records on the IO scheduler, and the request is disposed when
 * the activity is destroyed. On success the records are appended to the list, and if any exist the
 * empty view is hidden and the list is submitted to the adapter. Each row shows the goods name, a
 * price prefixed with ￥, the creation time and the connection count.
 */
package de.blinkt.openvpn.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.byteclub.rocket.R;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.BuyRecord;
import de.blinkt.openvpn.model.RecordResponse;


import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityStack;
import unnamed.ApiObserver;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseViewHolder;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.RetrofitClient;

public class BuyRecordsActivity extends BaseActivity {
    /**
     * Created in initView; loadRecords' success callback relies on it already being set, which
     * holds because initView runs before initData.
     */
    public RecordAdapter adapter;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.area_list)
    RecyclerView mListView;
    @BindView(R.id.top_title)
    TextView mTitle;
    /**
     * Raw list shared by the callback and the adapter. Records are appended and never cleared, so
     * a second successful load adds its rows after the first.
     */
    public List records = new ArrayList<>();

    @OnClick(2131296408)
    public void back(final View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_record;
    }

    @Override
    public void initData() {
        super.initData();
        loadRecords();
    }

    @Override
    public void initView() {
        super.initView();
        this.mTitle.setText("购买记录");
        this.mListView.setLayoutManager(new LinearLayoutManager(this));
        RecordAdapter recordAdapter = new RecordAdapter();
        this.adapter = recordAdapter;
        this.mListView.setAdapter(recordAdapter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    public final void loadRecords() {
        JsonObject params = new JsonObject();
        // pageNo 0 with pageSize 1000 asks for everything in a single request; records beyond the
        // first 1000 are not fetched.
        params.addProperty("pageNo", 0);
        params.addProperty("pageSize", 1000);
        RetrofitClient.getInstance().create(ApiStore.class).getBuyRecordList(params)
                .subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<RecordResponse>() {
            @Override
            public void onSuccess(RecordResponse result, String msg) {
                onRecords(result, msg);
            }

            public void onRecords(RecordResponse recordResponse, String msg) {
                LogUtils.debug("购买=" + JsonUtils.toJson(recordResponse));
                BuyRecordsActivity.this.records.addAll(recordResponse.getRecordList());
                // With zero records the empty view stays visible and the adapter is never given a
                // list.
                if (BuyRecordsActivity.this.records.size() > 0) {
                    BuyRecordsActivity.this.mEmptyView.setVisibility(View.GONE);
                    BuyRecordsActivity.this.adapter.submitList(BuyRecordsActivity.this.records);
                }
            }
        });
    }

    public class RecordAdapter extends BaseRecyclerAdapter {
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            bindItem((BaseViewHolder) holder, position, (BuyRecord) item);
        }

        public void bindItem(BaseViewHolder holder, int position, BuyRecord item) {
            // The price is formatted with String.valueOf, so a money value of 12.5 shows as
            // "￥12.5".
            holder.setText(R.id.name, item.getGoodsName()).setText(R.id.money, "￥" + String.valueOf(item.getMoney()))
                    .setText(butterknife.R.id.time, item.getCreateTime());
            // A linkNum of 3 gives "同时连接数（3）", with full-width parentheses around the count.
            holder.setText(R.id.count, "同时连接数（" + item.getLinkNum() + "）");
        }

        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
            return new BaseViewHolder(R.layout.listitem_record, parent);
        }
    }
}
