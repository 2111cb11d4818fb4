/*
 * Lets the user search server profiles by keyword, list the results, star or unstar them, and pick
 * one to connect. The search box's IME search action posts the keyword to ApiStore and fills
 * ServiceProfileAdapter. A row tap checks login and membership against the profile's type, then
 * connectToProfile stores the profile and opens HomeActivity. Star taps go from the adapter
 * through ItemActionListener to updateFavourite, whose FavouriteCallback result comes back through
 * FavouriteResultCallback to redraw the star. The activity is a VpnStatus state listener only
 * between onResume and onPause.
 */
package de.blinkt.openvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.byteclub.rocket.R;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.FavouriteDto;
import de.blinkt.openvpn.model.ServiceProfile;


import de.blinkt.openvpn.db.AppDatabase;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityNavigator;
import unnamed.ApiException;
import unnamed.ApiObserver;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseViewHolder;
import unnamed.ConfirmDialog;
import unnamed.ListUtils;
import unnamed.LoginState;
import unnamed.NetUtils;
import unnamed.RetrofitClient;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class SearchServiceActivity extends BaseActivity implements VpnStatus.StateListener {

    @BindView(R.id.service_list)
    RecyclerView mListView;
    @BindView(R.id.et_keywords)
    EditText mEditSearch;
    /**
     * Created in initView, which runs before any search, so searchServiceProfiles can submit
     * results to it.
     */
    public ServiceProfileAdapter adapter;
    /**
     * Holds whichever membership dialog was shown last; each showVipDialog or showSvipDialog call
     * replaces it.
     */
    public ConfirmDialog dialog;

    /**
     * Receives true when the favourite request reached onSuccess and false when it reached
     * onError.
     */
    public interface FavouriteCallback {
        void onResult(boolean result);
    }

    /**
     * Copy of the latest search result. It is cleared and refilled on each successful search, so
     * an empty result leaves it empty.
     */
    public List<ServiceProfile> profiles = new ArrayList<>();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());

    @OnClick(R.id.cancel)
    public void back(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServiceProfileAdapter();
        // Access rules for a tapped row: a logged-out user is sent to login, an SVIP user connects
        // to any row, and everyone else is checked against the profile's type.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                ServiceProfile item = (ServiceProfile) adapter.getItem(position);
                if (LoginState.isNotLoggedIn()) {
                    ToastUtils.showShort(SearchServiceActivity.this, "请先登录再选择线路！");
                    ActivityNavigator.start(SearchServiceActivity.this, LoginActivity.class);
                } else if (UserManager.isSvip()) {
                    SearchServiceActivity.this.connectToProfile(item);
                } else {
                    // Type 0 connects anyone logged in, type 1 needs VIP, and type 2 needs SVIP.
                    // For example, a VIP user who is not SVIP and taps a type 2 row gets the SVIP
                    // dialog.
                    int type = item.getType();
                    if (type != 0) {
                        if (type == 1) {
                            if (UserManager.isVip()) {
                                SearchServiceActivity.this.connectToProfile(item);
                                return;
                            } else {
                                SearchServiceActivity.this.showVipDialog();
                                return;
                            }
                        } else if (type != 2) {
                            // Types other than 0, 1 and 2 do nothing for a user who is not SVIP.
                            return;
                        } else {
                            if (UserManager.isSvip()) {
                                SearchServiceActivity.this.connectToProfile(item);
                                return;
                            } else {
                                SearchServiceActivity.this.showSvipDialog();
                                return;
                            }
                        }
                    } else {
                        SearchServiceActivity.this.connectToProfile(item);
                    }
                }
            }
        });
        this.mListView.setAdapter(adapter);
        // Searches on the keyboard's search action using the trimmed text, so " Tokyo " is sent as
        // "Tokyo".
        this.mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Actions other than search return false so the default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Blank or all-space input sends no request, but the action is still consumed by
                // the return true below.
                if (!TextUtils.isEmpty(SearchServiceActivity.this.mEditSearch.getText().toString().trim())) {
                    SearchServiceActivity.this.searchServiceProfiles(SearchServiceActivity.this.mEditSearch.getText().toString().trim());
                }
                return true;
            }
        });
        // Bridges the adapter's star taps to updateFavourite and turns a request result into the
        // star state the adapter should show.
        adapter.setEventListener(new ServiceProfileAdapter.ItemActionListener() {
            @Override
            public void onRemoveFavourite(ServiceProfile serviceProfile, final ServiceProfileAdapter.FavouriteResultCallback favouriteResultCallback) {
                SearchServiceActivity.this.updateFavourite(serviceProfile.getId(), false, new FavouriteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            serviceProfile.setFavourite(false);
                            favouriteResultCallback.onResult(false);
                        } else {
                            favouriteResultCallback.onResult(true);
                        }
                    }
                });
            }

            @Override
            public void onAddFavourite(ServiceProfile serviceProfile, final ServiceProfileAdapter.FavouriteResultCallback favouriteResultCallback) {
                // A logged-out user is sent to login without a request and no result callback is
                // made. The adapter hides the star only for logged-in users, so in this case the
                // star is still shown.
                if (LoginState.isNotLoggedIn()) {
                    ToastUtils.showShort(SearchServiceActivity.this, "请先登录再收藏！");
                    ActivityNavigator.start(SearchServiceActivity.this, LoginActivity.class);
                    return;
                }
                SearchServiceActivity.this.updateFavourite(serviceProfile.getId(), true, new FavouriteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // A successful add reports true (full star). A failed add reports false
                        // and keeps the star empty.
                        if (success) {
                            serviceProfile.setFavourite(true);
                            favouriteResultCallback.onResult(true);
                            return;
                        }
                        favouriteResultCallback.onResult(false);
                    }
                });
            }
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard can only be hidden through a focused view's window token, hence the null
        // check.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Pairs with addStateListener in onResume, so state updates arrive only while the activity
        // is in the foreground.
        VpnStatus.removeStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
    }

    @Override
    public void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level, Intent intent) {
    }

    /**
     * Binds ServiceProfile rows and reports star taps to the ItemActionListener set through
     * setEventListener.
     */
    public class ServiceProfileAdapter extends BaseRecyclerAdapter {
        public ItemActionListener listener;

        public interface FavouriteResultCallback {
            void onResult(boolean favourite);
        }

        public interface ItemActionListener {
            void onRemoveFavourite(ServiceProfile serviceProfile, FavouriteResultCallback favouriteResultCallback);

            void onAddFavourite(ServiceProfile serviceProfile, FavouriteResultCallback favouriteResultCallback);
        }

        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
            return new BaseViewHolder(R.layout.listitem_arealine, parent);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            bindProfile((BaseViewHolder) holder, position, (ServiceProfile) item);
        }

        /**
         * The name view shows server name and line name joined with no separator.
         */
        public void bindProfile(BaseViewHolder baseViewHolder, int position, ServiceProfile serviceProfile) {
            baseViewHolder.setText(R.id.name, serviceProfile.getServerName() + serviceProfile.getLineName());
            baseViewHolder.setText(R.id.provider, serviceProfile.getProvider());
            baseViewHolder.setText(R.id.time, serviceProfile.getYanchi());
            // Only type 0 rows show the free badge and the getYanchi time, or a loading view while
            // isRefresh is true. Other rows hide all three; type 2 shows the SVIP badge and any
            // other non-zero type shows the VIP badge.
            if (serviceProfile.getType() == 0) {
                baseViewHolder.findView(R.id.free).setVisibility(View.VISIBLE);
                baseViewHolder.findView(R.id.vip_img).setVisibility(View.GONE);
                baseViewHolder.findView(R.id.iv_svip).setVisibility(View.GONE);
                if (serviceProfile.isRefresh()) {
                    baseViewHolder.findView(R.id.loading).setVisibility(View.VISIBLE);
                    baseViewHolder.findView(R.id.time).setVisibility(View.GONE);
                } else {
                    baseViewHolder.findView(R.id.loading).setVisibility(View.GONE);
                    baseViewHolder.findView(R.id.time).setVisibility(View.VISIBLE);
                }
            } else {
                baseViewHolder.findView(R.id.free).setVisibility(View.GONE);
                baseViewHolder.findView(R.id.time).setVisibility(View.GONE);
                baseViewHolder.findView(R.id.loading).setVisibility(View.GONE);
                if (serviceProfile.getType() == 2) {
                    baseViewHolder.findView(R.id.vip_img).setVisibility(View.GONE);
                    baseViewHolder.findView(R.id.iv_svip).setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.findView(R.id.vip_img).setVisibility(View.VISIBLE);
                    baseViewHolder.findView(R.id.iv_svip).setVisibility(View.GONE);
                }
            }
            // The icon comes from the profile's stored flag, which setFavouriteStar keeps up to
            // date.
            if (serviceProfile.isFavourite()) {
                ((ImageView) baseViewHolder.findView(R.id.img_p)).setImageResource(R.mipmap.ic_star_full);
            } else {
                ((ImageView) baseViewHolder.findView(R.id.img_p)).setImageResource(R.mipmap.ic_star_empty);
            }
            // The click listener is set again on each bind because holders are recycled, so a tap
            // always acts on the profile bound now.
            baseViewHolder.findView(R.id.img_p).setOnClickListener(view -> onFavouriteClick(baseViewHolder, serviceProfile, view));
        }

        private void onFavouriteClick(final BaseViewHolder baseViewHolder, final ServiceProfile serviceProfile, View view) {
            // A click counts only while the star is visible. The branch below swaps it for a
            // progress bar (INVISIBLE keeps its space), so repeat taps wait until a result
            // callback restores it.
            if (view.getVisibility() == View.VISIBLE) {
                // The star is swapped for the progress bar only when logged in. This matches
                // onAddFavourite, which returns early with no callback for logged-out users.
                if (!LoginState.isNotLoggedIn()) {
                    baseViewHolder.findView(R.id.img_p).setVisibility(View.INVISIBLE);
                    baseViewHolder.findView(R.id.pb_favourite).setVisibility(View.VISIBLE);
                }
                // A starred profile goes to onRemoveFavourite and an unstarred one to
                // onAddFavourite. The boolean passed back decides the final star.
                if (serviceProfile.isFavourite()) {
                    if (listener != null) {
                        listener.onRemoveFavourite(serviceProfile, new FavouriteResultCallback() {
                            @Override
                            public void onResult(boolean favourite) {
                                setFavouriteStar(baseViewHolder, serviceProfile, favourite);
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onAddFavourite(serviceProfile, new FavouriteResultCallback() {
                            @Override
                            public void onResult(boolean favourite) {
                                setFavouriteStar(baseViewHolder, serviceProfile, favourite);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Restores the star and hides the progress bar. It stores the state on the profile too, so
         * a later rebind draws the same icon.
         */
        private static void setFavouriteStar(BaseViewHolder baseViewHolder, ServiceProfile serviceProfile, boolean favourite) {
            baseViewHolder.findView(R.id.img_p).setVisibility(View.VISIBLE);
            baseViewHolder.findView(R.id.pb_favourite).setVisibility(View.GONE);
            serviceProfile.setFavourite(favourite);
            if (favourite) {
                ((ImageView) baseViewHolder.findView(R.id.img_p)).setImageResource(R.mipmap.ic_star_full);
            } else {
                ((ImageView) baseViewHolder.findView(R.id.img_p)).setImageResource(R.mipmap.ic_star_empty);
            }
        }

        /**
         * Without a listener, star taps still run the visibility swap but no request is made.
         */
        public void setEventListener(ItemActionListener itemActionListener) {
            this.listener = itemActionListener;
        }
    }

    /**
     * Empties the stored profile table and inserts the chosen profile, then opens HomeActivity
     * with the "connect" extra set to "1".
     */
    private void connectToProfile(ServiceProfile serviceProfile) {
        AppDatabase.getInstance().getServiceProfileDao().deleteAll();
        AppDatabase.getInstance().getServiceProfileDao().insert(serviceProfile);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("connect", "1");
        startActivity(intent);
    }

    /**
     * Sends an add or remove request for the given profile id on the io scheduler, bound to this
     * activity's lifecycle. It reports true from onSuccess and false from onError after the base
     * error handling.
     */
    public final void updateFavourite(int serviceId, boolean isAdd, FavouriteCallback callback) {
        if (isAdd) {
            // Add and remove send the same FavouriteDto body and differ only in the ApiStore
            // endpoint.
            RetrofitClient.getInstance().create(ApiStore.class).addFavourite(new FavouriteDto(serviceId)).subscribeOn(Schedulers.io())
                    .to(this.bindToLifecycle())
                    .subscribe(new ApiObserver<Object>() {
                        @Override
                        public void onError(ApiException apiException) {
                            super.onError(apiException);
                            callback.onResult(false);
                        }

                        @Override
                        public void onSuccess(Object data, String msg) {
                            callback.onResult(true);
                        }
                    });
        } else {
            RetrofitClient.getInstance().create(ApiStore.class).removeFavourite(new FavouriteDto(serviceId)).subscribeOn(Schedulers.io())
                    .to(this.bindToLifecycle())
                    .subscribe(new ApiObserver<Object>() {
                        @Override
                        public void onError(ApiException apiException) {
                            super.onError(apiException);
                            callback.onResult(false);
                        }

                        @Override
                        public void onSuccess(Object data, String msg) {
                            callback.onResult(true);
                        }
                    });
        }
    }

    public final void searchServiceProfiles(String keyword) {
        // With no network, a toast is shown and the current list stays unchanged.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, "网络较差，请稍后重试");
            return;
        }
        // The request body is {"word": keyword}; searching Tokyo sends {"word":"Tokyo"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("word", keyword);
        RetrofitClient.getInstance().create(ApiStore.class).searchServiceProfile(jsonObject).subscribeOn(Schedulers.io())
                .to(this.bindToLifecycle())
                .subscribe(new ApiObserver<List<ServiceProfile>>() {
                    @Override
                    public void onError(ApiException apiException) {
                        // A failed search only gets the base error handling, so the previous
                        // results stay on screen.
                        super.onError(apiException);
                    }

                    @Override
                    public void onSuccess(List<ServiceProfile> list, String msg) {
                        handleResult(list, msg);
                    }

                    // Sanitizes the list, copies it into profiles, shows a toast when nothing
                    // matched, and then shows the same list in the adapter.
                    private void handleResult(List<ServiceProfile> list, String msg) {
                        ListUtils.sanitize(list);
                        profiles.clear();
                        profiles.addAll(list);
                        if (profiles.size() == 0) {
                            ToastUtils.showShort(SearchServiceActivity.this, "暂无数据");
                        }
                        // Passes the received list rather than profiles, so the adapter and the
                        // field hold separate list objects with the same items.
                        adapter.submitList(list);
                    }
                });
    }

    /**
     * Shown when a user who is not VIP taps a type 1 row. Confirming opens HomeActivity with the
     * "page" extra set to "1", and cancelling just closes the dialog.
     */
    private void showVipDialog() {
        this.dialog = new ConfirmDialog(this, "此线路仅供付费会员使用，请购买会员资格", "立即购买", "我知道了", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(SearchServiceActivity.this, HomeActivity.class);
                intent.putExtra("page", "1");
                SearchServiceActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        this.dialog.show();
    }

    /**
     * The SVIP version of showVipDialog, used for type 2 rows; confirming opens the same
     * HomeActivity page.
     */
    private void showSvipDialog() {
        this.dialog = new ConfirmDialog(this, "此线路仅供SVIP会员使用，请购买SVIP会员", "立即购买", "我知道了", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(SearchServiceActivity.this, HomeActivity.class);
                intent.putExtra("page", "1");
                SearchServiceActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        this.dialog.show();
    }
}
