/*
 * Drives the home screen of a VPN client. It picks a line (server profile) and fetches a link
 * token. It then takes the line's OpenVPN config from app storage or downloads it, parses and
 * saves it, and launches the connection. While connected it mirrors the VPN state and byte counts
 * back into the views. onViewCreated registers the VpnStatus listeners, binds OpenVPNService and
 * starts a one-second timer, and onDestroyView undoes each of these. The connecting flag and a
 * 15-second countdown keep one attempt in flight at a time, and updateState clears them and
 * chooses the connected, stopped or failed UI. EventBus events (login expiry, blacklist, user
 * status, stop, connect, time strings) reset preferences, show dialogs or start and stop the
 * tunnel.
 */
package de.blinkt.openvpn.fragments;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.byteclub.rocket.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;


import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.activities.BaseWebViewActivity;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.activities.HomeActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.select_line.SelectLineActivity;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.CheckVpn;
import de.blinkt.openvpn.model.CheckVpnResponse;
import de.blinkt.openvpn.model.MessageContainerDto;
import de.blinkt.openvpn.model.MessageDTO;
import de.blinkt.openvpn.model.ServiceProfile;
import de.blinkt.openvpn.service.ChangeConnTimeService;
import de.blinkt.openvpn.views.CircleProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityNavigator;
import unnamed.ApiException;
import unnamed.ApiObserver;
import unnamed.BaseFragment;
import unnamed.BlacklistEvent;
import unnamed.ConfirmDialog;
import unnamed.ConnectEvent;
import unnamed.ConnectFailedDialog;
import unnamed.ConnectTimeEvent;
import unnamed.DateUtils;
import unnamed.DisconnectEvent;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.LoginExpiredEvent;
import unnamed.ManifestMetaUtils;
import unnamed.NetUtils;
import unnamed.NoticeDialog;
import unnamed.PrefsStore;
import unnamed.RetrofitClient;
import unnamed.StopEvent;
import unnamed.SwitchPageEvent;
import unnamed.ToastUtils;
import unnamed.UserManager;
import unnamed.UserStatusEvent;
import unnamed.VpnPreferences;
import unnamed.WebUrls;

public class HomeFragment extends BaseFragment implements VpnStatus.ByteCountListener,VpnStatus.StateListener {

    /**
     * Single worker thread for opening and importing profile files. Config parsing stays off the
     * main thread, and two imports never run at the same time.
     */
    private ExecutorService executor= Executors.newSingleThreadExecutor();

    private IOpenVPNServiceInternal vpnService;
    /**
     * Holds the binder to OpenVPNService, bound in onViewCreated and unbound in onDestroyView.
     * vpnService is null until onServiceConnected runs and again after the service drops, which is
     * why stopVpnConnection checks it before calling stopVPN.
     */
    private ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnService= IOpenVPNServiceInternal.Stub.asInterface(service);
            LogUtils.debug("啦啦啦啦啦啦啦啦啊==========onServiceConnected");
            LogUtils.debug("啦啦啦啦啦啦啦啦啊=========="+service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService=null;
            LogUtils.debug("啦啦啦啦啦啦啦啦啊==========onServiceDisconnected");
        }
    };

    /**
     * Created in onViewCreated to count down the free trial or refresh membership days every
     * second; cancelled and cleared in onDestroyView.
     */
    private Timer timer=null;

    /**
     * Line assigned by the server in checkVpnLine. While it is non-null, onResume makes it
     * currentProfile and skips the stored-line lookup.
     */
    private ServiceProfile pendingProfile=null;

    private TextView provinceText;
    private ImageView startButton;
    private CircleProgress progressCircle;
    private TextView connectTimeText;
    private TextView inKbText;
    private TextView outKbText;
    private TextView lastTimeText;
    private TextView remainTimeText;
    private TextView providerLineText;
    private TextView latencyText;

    private ConfirmDialog buyVipDialog;
    private ConfirmDialog reloginDialog;
    private ConfirmDialog accountLimitDialog;

    private ImageView netLockImage;//网络锁开关图标
    /**
     * Mirrors the "network_status" preference. It is read in bindViews, and only the two net-lock
     * dialogs change it.
     */
    private boolean netLockEnabled;//网络锁开关

    @BindView(R.id.connect_info)
    RelativeLayout mConnectInfoRela;
    @BindView(R.id.net_info)
    RelativeLayout mNetInfoRela;
    @BindView(R.id.go_line)
    RelativeLayout containerGoLine;

    /**
     * The line a connect attempt uses. It is set from pendingProfile, from the first database line
     * in onResume, or by onConnect.
     */
    private ServiceProfile currentProfile; //自己设置的一个当前线路

    private ConfirmDialog netLockOpenDialog;//开启网络锁时确认弹框
    private ConfirmDialog netLockCloseDialog;//关闭网络锁时确认弹框

    private ConnectFailedDialog connectFailedDialog;

    /**
     * True from an accepted start-button press until updateState sees connected or disconnected,
     * or until a step of the attempt fails. updateState uses it to tell a failed attempt from an
     * ordinary stop.
     */
    private boolean connecting = false;

    private View rootView;

    /**
     * 15-second watchdog for the current attempt; null when none is running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Result of fetchLinkToken: true with the stored token, or false with an empty string.
     */
    public interface TokenCallback {
        void onResult(boolean success, String token);
    }

    /**
     * Shared failure path for every step of an attempt (token, download, parse). Clearing
     * connecting lets the next press pass isConnecting. The UI change goes through runOnUiThread,
     * so this can be called from the executor or the downloader callbacks.
     */
    private void resetConnectionState() {
        connecting = false;
        cancelCountDown();
        postStoppedUi();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Asks the server whether a line is assigned to this device, sending the channel meta-data and
     * the Android ID in both of the last two CheckVpn arguments. A line is accepted only when
     * status is nonzero and both the line and its file are present. In that case the line-picker
     * row is hidden and the line becomes both pendingProfile and currentProfile. Any other answer,
     * or an error, shows the picker and clears pendingProfile, so onResume falls back to stored
     * lines.
     */
    private void checkVpnLine() {
        String UMENG_CHANNEL_VALUE = ManifestMetaUtils.getMetaData(requireContext(), "UMENG_CHANNEL_VALUE");
        ManifestMetaUtils.getVersionCode(requireContext());
        String androidId = ManifestMetaUtils.getAndroidId(requireContext());
        CheckVpn checkVpn = new CheckVpn(UMENG_CHANNEL_VALUE, androidId, androidId);
        RetrofitClient.getInstance().create(ApiStore.class)
                .checkVpn(checkVpn)
                .subscribeOn(Schedulers.io())
                .to(bindToLifecycle())
                .subscribe(new ApiObserver<CheckVpnResponse>() {
                    @Override
                    public void onSuccess(CheckVpnResponse result, String errorMsg) {
                        if (result.getStatus() != 0 && result.getLine() != null && result.getLine().getFile() != null) {
                            if (containerGoLine != null) {
                                containerGoLine.setVisibility(View.GONE);
                            }
                            pendingProfile = result.getLine();
                            currentProfile = pendingProfile;
                        } else {
                            if (containerGoLine != null) {
                                containerGoLine.setVisibility(View.VISIBLE);
                            }
                            pendingProfile = null;
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        if (containerGoLine != null) {
                            containerGoLine.setVisibility(View.VISIBLE);
                        }
                        pendingProfile = null;
                    }
                });
    }

    /**
     * Fetches notices and shows each one whose id is not in the "readMessagesIds" list kept in
     * PrefsStore. The general notice goes into a scrolling banner and the emergent one opens a
     * dialog. A null result shows nothing.
     */
    private void showNotice() {
        RetrofitClient.getInstance().create(ApiStore.class)
                .queryNotice()
                .subscribeOn(Schedulers.io())
                .to(bindToLifecycle())
                .subscribe(new ApiObserver<MessageContainerDto>() {

            @Override
            public void onSuccess(MessageContainerDto result, String errorMsg) {
                if (result == null) {
                    return;
                }
                List<Integer> list = PrefsStore.getList("readMessagesIds", Integer.class);
                final MessageDTO constData = result.getGeneral();
                if (constData != null && !list.contains(constData.getId())) {
                    String title = constData.getTitle();
                    // Builds the banner prefix. A null or empty title gives just the content;
                    // otherwise the title and a full-width colon come first. For example, title
                    // "A" with content "B" shows "A：B".
                    if (title == null || title.isEmpty()) {
                        title = "";
                    } else {
                        title += "：";
                    }
                    ((TextView) rootView.findViewById(R.id.tv_advertisement)).setText(title + constData.getContent());
                    rootView.findViewById(R.id.container_ad).setVisibility(View.VISIBLE);


                    ((TextView) rootView.findViewById(R.id.tv_advertisement)).setSelected(true);

                    rootView.findViewById(R.id.container_ad).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsStore.getString("token");
                            // The page URL gets "&token=" with the stored token and "&t=" with the
                            // current time in milliseconds, so each click builds a different URL.
                            String url = constData.getUrl() + "&token=" + PrefsStore.getString("token") + "&t=" + System.currentTimeMillis();
                            BaseWebViewActivity.start(HomeFragment.this.requireContext(), "消息", url);
                        }
                    });


                }
                // The general notice is never added to the read list here, so it shows again on
                // every call. The emergent one is marked read only when its dialog is confirmed; a
                // cancel leaves it to appear next time.
                final MessageDTO emergentData = result.getEmergent();
                if (emergentData != null && !list.contains(emergentData.getId())) {

                    new NoticeDialog(HomeFragment.this.requireContext(), emergentData.getContent(), new NoticeDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // list is the same instance loaded above, so putList persists every
                            // earlier read id plus this one.
                            list.add(emergentData.getId());
                            PrefsStore.putList("readMessagesIds", list);

                            String url = emergentData.getUrl() + "&token=" + PrefsStore.getString("token") + "&t=" + System.currentTimeMillis();
                            BaseWebViewActivity.start(HomeFragment.this.requireContext(), "消息", url);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Turns a line into a running connection. The config name is the last "/" segment of the
     * line's file URL: ".../conf/hk1.ovpn" gives "hk1.ovpn", kept in the app's files directory. A
     * cached copy is imported directly; otherwise it is downloaded to that path first. The
     * password is the line token decrypted with "phone" plus the stored mobile number. Any
     * exception here, including one from a detached activity, ends the attempt through
     * resetConnectionState.
     */
    private void connectProfile(ServiceProfile item) {
        try {
            LogUtils.debug("item===" + JsonUtils.toJson(item));
            String[] array = item.getFile().split("/");
            String fileName = array[array.length - 1];
            String savePath = getActivity().getFilesDir().getAbsolutePath() + File.separator + fileName;
            LogUtils.debug("mobile=====" + PrefsStore.getString("mobile"));
            final String password = ManifestMetaUtils.decrypt(item.getToken(), "phone"+PrefsStore.getString("mobile"));
            File file=new File(savePath);
            // Shows the connecting info panel at once, before the asynchronous load or download
            // finishes.
            mConnectInfoRela.setVisibility(View.VISIBLE);
            mNetInfoRela.setVisibility(View.GONE);
            if (file.exists()){
                LogUtils.debug("开始连接");
                loadProfileFromFile(savePath,array[array.length - 1],password);
            }else {
                downloadProfile(item.getFile(), savePath, password);
            }
            // Records a "recent_use" analytics event labelled with currentProfile's report name.
            MobclickAgent.onEvent(getActivity().getApplicationContext(), "recent_use", currentProfile.getServerNameAndLineNameForReport());
        } catch (Exception e) {
            e.printStackTrace();
            resetConnectionState();
        }
    }

    /**
     * 停止vpn提示信息
     */
    private void stopVpnWithMessage(String msg) {

        stopVpnConnection();
    }

    @Override
    public void setConnectedVPN(String msg) {
    }

    private void loadProfileFromFile(String path, String fileName, String password) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri=new Uri.Builder().path(path).scheme(ContentResolver.SCHEME_FILE).build();
                ContentResolver contentResolver= getActivity().getContentResolver();
                try {
                    InputStream inputStream=contentResolver.openInputStream(uri);
                    importProfile(inputStream,fileName,password);
                } catch (Exception e) {
                    resetConnectionState();
                }
            }
        });
    }

    /**
     * Parses the config into VpnPreferences, names it after the file and sets the decrypted
     * password. It then registers and saves the profile, logs it and launches it. Read or parse
     * errors reset the attempt, and the stream is closed in every case.
     */
    private void importProfile(InputStream input, String title, String password) throws IOException {
        ConfigParser cp = new ConfigParser();
        try {
            cp.parseConfig(new InputStreamReader(input));
            VpnPreferences vpnPreferences=cp.convertProfile();
            vpnPreferences.name=title;
            vpnPreferences.password=password;
            // Must run before launchVpn so the retry setting is stored and the profile is known to
            // ProfileManager when LaunchVPN looks up its UUID.
            applyProfileConfig(vpnPreferences);
            // Logs a JSON copy with the password property removed; the profile object keeps its
            // password for launchVpn.
            JsonObject logged = new Gson().toJsonTree(vpnPreferences).getAsJsonObject();
            logged.remove("password");
            LogUtils.info("mResult=", logged.toString());
            LogUtils.info("mResult=uuid==",vpnPreferences.getUuidString());
            launchVpn(vpnPreferences);
        } catch (IOException | ConfigParser.ConfigParseException e) {
            resetConnectionState();
        } finally {
            input.close();
        }
    }

    /**
     * Downloads the config to savePath. On completion the file goes through the same
     * loadProfileFromFile path as a cached copy; on error the attempt is reset. connectProfile
     * checks savePath for a cache, so later connects to the same file name skip the download.
     */
    private void downloadProfile(String url, String savePath, String password) {
        FileDownloader.getImpl().create(url).setPath(savePath).setListener(new FileDownloadSampleListener() {
            @Override
            public void completed(BaseDownloadTask baseDownloadTask) {
                LogUtils.verbose("==下载成功=", baseDownloadTask.getPath());
                loadProfileFromFile(baseDownloadTask.getPath(),baseDownloadTask.getFilename(),password);
            }

            @Override
            public void error(BaseDownloadTask baseDownloadTask, Throwable e) {
                resetConnectionState();
            }
        }).start();
    }

    /**
     * Marks the connected profile disconnected in ProfileManager, then asks the bound service to
     * stop. A RemoteException is ignored, and nothing is sent while unbound.
     */
    private void stopVpnConnection() {
        ProfileManager.setConnectedVpnProfileDisconnected(getActivity());
        if (vpnService != null) {
            try {
                vpnService.stopVPN(false);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * Shows remaining membership days, checking SVIP before VIP. The stored end date gets "
     * 00:00:00" appended, is parsed, and the day count from now to that midnight is shown with
     * "天". Free-trial users instead get the trial label and the trial's remaining-time text.
     * Everyone else sees "0天".
     */
    private void updateRemainTime() {
        if (UserManager.isSvip()) {
            String endTime = PrefsStore.getString("SVIP_END_TIME") + " 00:00:00";
            LogUtils.debug("====" + endTime);

            Date endDate = DateUtils.parseDate(endTime);

            int time = DateUtils.daysBetween(new Date(), endDate);

            LogUtils.debug("剩余时间====" + time);

            lastTimeText.setText(time + "天");
        } else if (UserManager.isVip()) {
            String endTime = PrefsStore.getString("END_TIME") + " 00:00:00";
            LogUtils.debug("====" + endTime);

            Date endDate = DateUtils.parseDate(endTime);

            int time = DateUtils.daysBetween(new Date(), endDate);

            LogUtils.debug("剩余时间====" + time);

            lastTimeText.setText(time + "天");
        } else if (UserManager.isInFreeTrial()) {
            remainTimeText.setText("会员体验时间：");
            lastTimeText.setText(UserManager.getTrialRemainingTime());
        } else {
            lastTimeText.setText("0天");
        }

    }

    private boolean isConnecting() {
        return connecting;
    }

    /**
     * Requests a link token. A null or empty token counts as failure. A non-empty one is stored
     * under WebUrls.LINK_TOKEN before the callback runs, so the connect step that follows can read
     * it. A request error also reports failure.
     */
    private void fetchLinkToken(final TokenCallback callback) {
        RetrofitClient.getInstance().create(ApiStore.class)
                .getLinkToken()
                .subscribeOn(Schedulers.io())
                .to(bindToLifecycle())
                .subscribe(new ApiObserver<String>() {
                    @Override
                    public void onSuccess(String token, String errorMsg) {
                        saveToken(token, errorMsg);
                    }
                    private void saveToken(String token, String errorMsg) {
                        if (TextUtils.isEmpty(token)) {
                            callback.onResult(false, "");
                            return;
                        }
                        PrefsStore.putString(WebUrls.LINK_TOKEN, token);
                        callback.onResult(true, token);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onResult(false, "");
                    }
                });
    }

    /**
     * Receives ping results from pingServer's worker thread on the looper of the thread that built
     * the fragment. Latencies of 500 ms or more show yellow, lower ones green: 620 is yellow, 80
     * is green. Messages arriving after the fragment detaches are dropped by the getActivity
     * check.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity()!=null){
                if (Integer.parseInt(String.valueOf(msg.arg1)) >= 500) {
                    latencyText.setTextColor(getActivity().getResources().getColor(R.color.yc_yellow));
                } else {
                    latencyText.setTextColor(getActivity().getResources().getColor(R.color.green_text));
                }
                latencyText.setText(msg.arg1 + "毫秒");
            }
            return false;
        }
    });

    private void pingServer() {
        try {
            String[] array = currentProfile.getFile().split("//");
            final String host = array[1].split(":")[0];
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = NetUtils.ping(host);
                    Message msg = Message.obtain();
                    msg.arg1 = Integer.parseInt(String.valueOf(time));
                    handler.sendMessage(msg);
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Account blocked: wipes every preference, then puts version_code back. The clear has to come
     * first, or version_code would be wiped as well. Then the blocked dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void blacklist(BlacklistEvent event) {
        PrefsStore.clear();
        PrefsStore.putInt("version_code", ManifestMetaUtils.getVersionCode(getActivity()));
        showAccountBlockedDialog();
    }


    /**
     * VpnStatus callback. In the connected state it acts only at LEVEL_CONNECTED: it ends the
     * attempt, stores "connect_begin" before starting ChangeConnTimeService, switches the UI and
     * reports. Any disconnected state resets the UI, stops the time service and reports the
     * disconnect. A refused VPN permission then shows a toast asking the user to authorize and
     * retry, while a disconnect during an attempt counts as a failure. Intermediate states show
     * the connecting UI.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        if (VpnStatus.isConnected()) {
            if (level == ConnectionStatus.LEVEL_CONNECTED) {
                connecting=false;
                cancelCountDown();
                PrefsStore.putString("connect_begin", DateUtils.getCurrentTime());
                getActivity().startService(new Intent(getActivity(), ChangeConnTimeService.class));
                postConnectedUi();
                reportConnected();
            }
        } else if (VpnStatus.isDisconnected()) {
            postStoppedUi();
            getActivity().stopService(new Intent(getActivity(), ChangeConnTimeService.class));
            reportDisconnect();
            if (state.equals("USER_VPN_PERMISSION_CANCELLED")) {
                connecting = false;
                ToastUtils.showShort(getActivity(), "请授权后再试！");
            } else if (connecting) {
                connecting = false;
                // handleConnectFailure shows a dialog, so it is posted to the UI thread.
                requireActivity().runOnUiThread(this::handleConnectFailure);
            }
        } else if (VpnStatus.isConnecting()) {
            postConnectingUi();
        } else System.out.println("====================unknown state: " + state);
    }

    /**
     * Looks up the views and wires the start button, net-lock switch and share button. It also
     * sets the switch icon and netLockEnabled from the stored "network_status".
     */
    protected void bindViews(View view) {
        providerLineText = view.findViewById(R.id.provice_line);
        netLockImage = view.findViewById(R.id.net_lock);
        provinceText = view.findViewById(R.id.province);
        latencyText = view.findViewById(R.id.yanchi_tv);
        connectTimeText = view.findViewById(R.id.connect_time);
        inKbText = view.findViewById(R.id.in_kb);
        outKbText = view.findViewById(R.id.out_kb);
        lastTimeText = view.findViewById(R.id.last_time);
        remainTimeText = view.findViewById(R.id.remain_time);
        progressCircle = view.findViewById(R.id.progress_circular);
        startButton = view.findViewById(R.id.startOrstop);
        // While VpnStatus is connecting, presses are ignored. When connected, a press opens
        // DisconnectVPN. When disconnected, it needs network, a chosen line, membership or trial,
        // and no attempt in flight. It then marks the attempt, shows progress, starts the watchdog
        // and fetches a token before connectProfile. A non-member outside the trial gets no
        // message.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VpnStatus.isConnecting()) {
                    return;
                }
                if (VpnStatus.isConnected()) {
                    Intent intent = new Intent(getActivity(), DisconnectVPN.class);
                    startActivity(intent);
                } else if (VpnStatus.isDisconnected()) {
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showLong(getActivity(), "请联网后尝试连接");
                        return;
                    }
                    if (currentProfile == null) {
                        ToastUtils.showShort(getActivity(), "请先选择要连接的线路");
                        return;
                    }
                    if (!UserManager.isMember() && !UserManager.isInFreeTrial()) {
                        return;
                    }
                    if (isConnecting()) return;
                    // connecting is set before the asynchronous token fetch, so a second press or
                    // an onConnect event during the fetch stops at isConnecting.
                    connecting = true;
                    postConnectingUi();
                    startCountDown();
                    fetchLinkToken(new TokenCallback() {
                        @Override
                        public void onResult(boolean success, String token) {
                            if (success) {
                                connectProfile(currentProfile);
                            } else {
                                resetConnectionState();
                            }
                        }
                    });
                }
            }
        });

        netLockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock can only change while idle, because applyProfileConfig reads it when a
                // profile is built.
                if (isConnecting() || VpnStatus.isVpnActive()) {  // 连接中或者已连接状态下不能修改网络锁状态
                    ToastUtils.showShort(getActivity(), "请断开连接后修改设置");
                    return;
                }
                if (netLockEnabled) {
                    createNetLockCloseDialog();
                } else {
                    showNetLockOpenDialog();
                }
            }
        });

        if (PrefsStore.getBoolean("network_status")) {
            netLockEnabled = true;
            netLockImage.setImageResource(R.mipmap.icon_switch_open);
        } else {
            netLockEnabled = false;
            netLockImage.setImageResource(R.mipmap.icon_switch_close);
        }


        // Asks HomeActivity to change page with an empty name. A failed cast or missing activity
        // is swallowed.
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((HomeActivity) getActivity()).selectActivityPage("");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A user status change refreshes the remaining time, the notices and the assigned line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void change(UserStatusEvent e){
        updateRemainTime();
        showNotice();
        checkVpnLine();
    }

    /**
     * Login expired: the same clear-and-restore as blacklist, plus "reconnect_times" reset to "2".
     * applyProfileConfig uses that value as the retry count when the net lock is off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginExpired(LoginExpiredEvent e) {
        PrefsStore.clear();
        PrefsStore.putString("reconnect_times", "2");
        PrefsStore.putInt("version_code", ManifestMetaUtils.getVersionCode(getActivity()));
        showReloginDialog();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Dismisses a leftover failure dialog, shows the stop icon and the network panel, and resets
     * elapsed time to "00:00:00"; changeTime then updates it from ConnectTimeEvent. Exceptions,
     * such as from views that are gone, are printed.
     */
    private void showConnectedUi() {
        try {
            if (connectFailedDialog != null && connectFailedDialog.isShowing()) {
                connectFailedDialog.dismiss();
            }
            startButton.setImageResource(R.mipmap.icon_stop_service);
            progressCircle.setVisibility(View.GONE);
            mConnectInfoRela.setVisibility(View.GONE);
            mNetInfoRela.setVisibility(View.VISIBLE);
            connectTimeText.setText("00:00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DisconnectEvent stops the tunnel; the connecting flag and watchdog are left to updateState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disConnect(DisconnectEvent e){
        stopVpnConnection();
    }

    /**
     * The visibility check keeps repeated connecting states from restarting a progress animation
     * that is already running.
     */
    private void showConnectingUi() {
        try {
            if (progressCircle.getVisibility() != View.VISIBLE) {
                mConnectInfoRela.setVisibility(View.VISIBLE);
                mNetInfoRela.setVisibility(View.GONE);
                progressCircle.setVisibility(View.VISIBLE);
                progressCircle.startProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStoppedUi() {
        try {
            startButton.setImageResource(R.mipmap.icon_start_service);
            progressCircle.setVisibility(View.GONE);
            mConnectInfoRela.setVisibility(View.GONE);
            mNetInfoRela.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check means overlapping failures stop the service and show the dialog only once.
     */
    private void handleConnectFailure() {
        if (connectFailedDialog == null || !connectFailedDialog.isShowing()) {
            stopVpnConnection();
            showConnectFailedDialog();
        }
    }

    /**
     * The line picker opens only when no attempt is in flight and no VPN is active.
     */
    @OnClick(R.id.go_line)
    public void goLine(View view) {
        if (isConnecting() || VpnStatus.isVpnActive()) {  // 连接中或者已连接状态下不能更换线路
            ToastUtils.showShort(getActivity(), "请断开连接后再更换线路");
            return;
        }
        SelectLineActivity.Companion.start(getActivity());
    }

    /**
     * Cannot be dismissed by an outside touch. Confirm clears preferences, keeping version_code
     * and setting "reconnect_times" to "2", then opens LoginActivity and finishes. Cancel clears
     * preferences, keeping only version_code, and finishes.
     */
    private void showReloginDialog() {
        reloginDialog = new ConfirmDialog(requireActivity(), "登录已过期,请重新登陆!",
                "确认", "取消", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                PrefsStore.clear();
                PrefsStore.putString("reconnect_times", "2");
                PrefsStore.putInt("version_code", ManifestMetaUtils.getVersionCode(getActivity()));
                ActivityNavigator.start(requireActivity(), LoginActivity.class);
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                PrefsStore.clear();
                PrefsStore.putInt("version_code", ManifestMetaUtils.getVersionCode(getActivity()));
                getActivity().finish();
            }
        });
        reloginDialog.setCanceledOnTouchOutside(false);
        reloginDialog.show();
    }

    /**
     * With the net lock on, the retry count is "-1"; otherwise it is the stored "reconnect_times"
     * string. The profile is then added to ProfileManager, saved on its own, and saved again as
     * part of the profile list.
     */
    private void applyProfileConfig(VpnPreferences vpnProfile) {
        if (PrefsStore.getBoolean("network_status")) {
            vpnProfile.connectRetryMax = "-1";
        } else {
            vpnProfile.connectRetryMax = PrefsStore.getString("reconnect_times");
        }

        ProfileManager manager = ProfileManager.getInstance(getActivity());
        manager.addProfile(vpnProfile);
        ProfileManager.saveProfile(getActivity(), vpnProfile);
        manager.saveProfileList(getActivity());
    }

    /**
     * The three post helpers run their UI method on the main thread. If the fragment is detached,
     * requireActivity throws IllegalStateException to the caller.
     */
    private void postConnectedUi() {
        requireActivity().runOnUiThread(this::showConnectedUi);
    }

    private void postConnectingUi() {
        requireActivity().runOnUiThread(this::showConnectingUi);
    }

    private void postStoppedUi() {
        requireActivity().runOnUiThread(this::showStoppedUi);
    }

    /**
     * Returns early while a failure dialog is already showing. Otherwise it shows one and records
     * a "connect_failed" analytics event with the line's report name.
     */
    private void showConnectFailedDialog() {
        if (connectFailedDialog != null && connectFailedDialog.isShowing()) {
            return;
        }
        connectFailedDialog = new ConnectFailedDialog(getActivity(), new ConnectFailedDialog.Callback() {
            @Override
            public void onConfirm() {
            }
        });
        connectFailedDialog.show();
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "connect_failed", currentProfile.getServerNameAndLineNameForReport());
    }

    /**
     * Buying dismisses the dialog and posts a SwitchPageEvent with page 1 for another subscriber
     * to handle; the other button only dismisses it.
     */
    private void showFreeTimeUpDialog() {
        buyVipDialog = new ConfirmDialog(getActivity(), "免费体验时间已到，若要继续使用，请购买会员", "立即购买",
                "我知道了", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                buyVipDialog.dismiss();
                SwitchPageEvent e = new SwitchPageEvent();
                e.setPage(1);
                EventBus.getDefault().post(e);
            }

            @Override
            public void onCancel() {
                buyVipDialog.dismiss();
            }
        });
        buyVipDialog.setCanceledOnTouchOutside(false);
        buyVipDialog.show();
    }

    /**
     * Takes the first stored line. Only when no attempt is in flight and VpnStatus is disconnected
     * does it make that line current and press the start button in code, so every start-button
     * check still applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnect(ConnectEvent event) {
        List<ServiceProfile> serviceProfileList = new ArrayList<>();
        List<ServiceProfile> serviceProfiles = AppDatabase.getInstance().getServiceProfileDao().getAll();
        if (serviceProfiles != null) serviceProfileList.addAll(serviceProfiles);
        if (serviceProfileList.size() > 0) {
            ServiceProfile item = serviceProfileList.get(0);
            LogUtils.debug("收到连接消息了==" + JsonUtils.toJson(item));
            if (!connecting && VpnStatus.isDisconnected()) {  // 未连接状态才连接
                currentProfile = item;
                startButton.performClick();
            }
        }
    }

    /**
     * Saves the profile again and starts LaunchVPN with the profile UUID, the password and a start
     * reason as extras.
     */
    private void launchVpn(VpnPreferences vpnpreferences) {
        ProfileManager.saveProfile(getActivity(), vpnpreferences);
        Intent intent = new Intent(getActivity(), LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vpnpreferences.getUuid().toString());
        LogUtils.debug("UUID===" + vpnpreferences.getUuid().toString());
        intent.putExtra("de.blinkt.openvpn.pas",vpnpreferences.password);
        intent.putExtra("de.blinkt.openvpn.start_reason", "main profile list");
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Reports a connection with the user id, the device id and the id of the first stored line. It
     * sends nothing when no line is stored. The request is built on the main looper and sent on an
     * io thread.
     */
    private void reportConnected() {
        List<ServiceProfile> serviceProfileList = new ArrayList<>();
        List<ServiceProfile> linesServiceProfiles = AppDatabase.getInstance().getServiceProfileDao().getAll();
        if (linesServiceProfiles != null) serviceProfileList.addAll(linesServiceProfiles);
        if (serviceProfileList.size() == 0) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", PrefsStore.getString("user_id"));
                jsonObject.addProperty("deviceId", PrefsStore.getInt("device_id"));
                jsonObject.addProperty("lineId", serviceProfileList.get(0).getId());
                LogUtils.debug("----------调用接口使用的token:" + (TextUtils.isEmpty(PrefsStore.getString("token")) ? "" : "***"));
                RetrofitClient.getInstance().create(ApiStore.class)
                        .submitConnectInfo(jsonObject)
                        .subscribeOn(Schedulers.io())
                        .to(bindToLifecycle())
                        .subscribe(new ApiObserver<Object>() {
                            @Override
                            public void onSuccess(Object str, String errorMsg) {
                                LogUtils.debug("连接成功上报");
                            }
                        });
            }
        });
    }

    /**
     * Sends the same fields as reportConnected plus device ip, area and link start time. It runs
     * on every disconnected state callback, so repeated disconnected states each send a report.
     */
    private void reportDisconnect() {
        List<ServiceProfile> serviceProfileList = new ArrayList<>();
        List<ServiceProfile> linesServiceProfiles = AppDatabase.getInstance().getServiceProfileDao().getAll();
        if (linesServiceProfiles != null) serviceProfileList.addAll(linesServiceProfiles);
        if (serviceProfileList.size() == 0) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", PrefsStore.getString("user_id"));
                jsonObject.addProperty("deviceId", PrefsStore.getInt("device_id"));
                jsonObject.addProperty("lineId", serviceProfileList.get(0).getId());
                jsonObject.addProperty("ip", PrefsStore.getString("device_ip"));
                jsonObject.addProperty("area",PrefsStore.getString("device_area"));
                jsonObject.addProperty("linkStart",DateUtils.getLinkStartTime());
                RetrofitClient.getInstance().create(ApiStore.class)
                        .disConnect(jsonObject)
                        .subscribeOn(Schedulers.io())
                        .to(bindToLifecycle())
                        .subscribe(new ApiObserver<Object>() {
                            @Override
                            public void onSuccess(Object str, String errorMsg) {
                                LogUtils.debug("断开上报成功");
                            }
                        });
            }
        });
    }

    /**
     * Byte totals are formatted and posted to the UI thread; the diff values are not used. If the
     * fragment is detached, requireActivity throws and the outer catch prints it.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        inKbText.setText(NetUtils.formatBytes(in));
                        outKbText.setText(NetUtils.formatBytes(out));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives String events from the timer, though any String posted on the default bus reaches
     * it. "freeHoursTimeUp" zeroes the display, stops the VPN and offers membership. Any other
     * string is the formatted remaining trial time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void change(String timeStr) {
        if (TextUtils.equals("freeHoursTimeUp", timeStr)) {
            // 免费模式时间到
            remainTimeText.setText("剩余使用时间：");
            lastTimeText.setText("0天");
            stopVpnWithMessage("change(String timeStr) 发来stop事件");
            showFreeTimeUpDialog();
        } else {
            lastTimeText.setText(timeStr);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTime(ConnectTimeEvent event) {
        connectTimeText.setText(event.getTime());
    }

    /**
     * Keeps the root view so showNotice can find the banner views later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = rootView;
        bindViews(rootView);
        return rootView;
    }

    /**
     * The watchdog is cancelled when the fragment is destroyed, not when its view is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }

    /**
     * Reverses the registrations from onViewCreated. The dismiss is wrapped in a try because no
     * failure dialog may ever have been created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unbindService(serviceConnection);
        VpnStatus.removeByteCountListener(this);
        VpnStatus.removeStateListener(this);
        try {
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            connectFailedDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * A server-assigned line takes precedence and returns early, skipping the labels and the ping.
     * Otherwise the first stored line becomes current, its name is shown, and its latency is
     * measured. With no stored line the label asks the user to choose one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingProfile!=null){
            currentProfile=pendingProfile;
            return;
        }
        List<ServiceProfile> serviceProfileList = new ArrayList<>();
        List<ServiceProfile> linesServiceProfiles = AppDatabase.getInstance().getServiceProfileDao().getAll();
        if (linesServiceProfiles != null) {
            serviceProfileList.addAll(linesServiceProfiles);
        }
        if (serviceProfileList.size() > 0) {
            currentProfile = serviceProfileList.get(0);
            LogUtils.debug("看看线路==" + JsonUtils.toJson(currentProfile));
            providerLineText.setText(currentProfile.getServerName()+currentProfile.getLineName());
            if (currentProfile.getShortName() != null) {
                provinceText.setText(currentProfile.getShortName());
            }
            provinceText.setVisibility(View.VISIBLE);
            pingServer();
        } else {
            provinceText.setVisibility(View.GONE);
            providerLineText.setText("请选择线路");
        }
    }

    /**
     * Registers the listeners and binds the service before starting network calls and the timer,
     * so state and byte updates from the first connection reach this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VpnStatus.addByteCountListener(this);
        VpnStatus.addStateListener(this);
        Intent serviceIntent=new Intent(getActivity(),OpenVPNService.class);
        serviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        getActivity().bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
        checkVpnLine();
        showNotice();
        //免费试用模式下，更新体验时间
        timer = new Timer();
        // Runs every 1000 ms starting at once. For a non-member in the trial and not connected,
        // FREE_END_TIME minus now is cut to whole seconds, formatted and posted to change(String);
        // 90,500 ms gives 90 seconds. At zero or below it posts "freeHoursTimeUp" and cancels. For
        // a member it refreshes the days once on the UI thread and cancels. In every other case a
        // tick does nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!UserManager.isMember()) { // 非会员
                    if (!VpnStatus.isConnected() && UserManager.isInFreeTrial()) { // 未连接并且还有试用时间
                        long endTime = PrefsStore.getLong("FREE_END_TIME") - System.currentTimeMillis();
                        if (endTime>0){
                            EventBus.getDefault().post(DateUtils.formatSeconds((int) (endTime / 1000)));
                        }else{
                            // 提示购买会员
                            EventBus.getDefault().post("freeHoursTimeUp");
                            cancel();
                        }
                    }
                } else {
                    try {
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateRemainTime();
                                }catch (Exception e){

                                }
                            }
                        });
                        cancel();
                    } catch (Exception e) {

                    }
                }
            }
        }, 0,1000);
    }

    /**
     * A 15-second countdown with no per-tick work. On finish it stops the VPN only if both this
     * attempt and VpnStatus are still connecting. A connection that succeeds earlier cancels it
     * from updateState.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (isConnecting() && VpnStatus.isConnecting()) {
                    stopVpnConnection();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * StopEvent stops the tunnel by the same path as the free-time expiry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopVpn(StopEvent event) {
        stopVpnWithMessage("stopVpn(StopEvent event) 收到stop事件");
    }

    /**
     * Cannot be dismissed by an outside touch. Both buttons clear preferences, keep version_code
     * and finish the activity. Confirm also records a "customer_service" analytics event and opens
     * customer contact first.
     */
    private void showAccountBlockedDialog() {
        accountLimitDialog = new ConfirmDialog(requireActivity(),
                "账号被限制登录，有疑问请联系客服",
                "确认", "取消", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                PrefsStore.clear();
                PrefsStore.putInt("version_code",
                        ManifestMetaUtils.getVersionCode(getActivity()));
                MobclickAgent.onEvent(getActivity().getApplicationContext(),
                        "customer_service");
                UserManager.contactCustomerService(getActivity());
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                PrefsStore.clear();
                PrefsStore.putInt("version_code",
                        ManifestMetaUtils.getVersionCode(getActivity()));
                getActivity().finish();
            }
        });
        accountLimitDialog.setCanceledOnTouchOutside(false);
        accountLimitDialog.show();
    }

    /**
     * Confirm turns the lock on, persists it and records "net_lock_open". Cancel writes the off
     * state back, so the icon, field and preference always agree.
     */
    private void showNetLockOpenDialog() {
        netLockOpenDialog = new ConfirmDialog(getActivity(), "网络锁功能开启后，将在意外断开连接时，阻断您的网络传输，保护数据安全，是否开启？", "是", "否", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                netLockEnabled = true;
                netLockImage.setImageResource(R.mipmap.icon_switch_open);
                PrefsStore.putBoolean("network_status", true);
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "net_lock_open");
            }

            @Override
            public void onCancel() {
                netLockEnabled = false;
                netLockImage.setImageResource(R.mipmap.icon_switch_close);
                PrefsStore.putBoolean("network_status", false);
            }
        });
        netLockOpenDialog.setCanceledOnTouchOutside(false);
        netLockOpenDialog.show();
    }

    /**
     * Confirm turns the lock off and persists it. Cancel writes the on state back, keeping the
     * icon, field and preference in step.
     */
    private void createNetLockCloseDialog() {
        netLockCloseDialog = new ConfirmDialog(getActivity(), "若关闭网络锁功能，当意外断开连接时将，无法保护您的数据安全，是否关闭？？", "是", "否", false, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                netLockEnabled = false;
                netLockImage.setImageResource(R.mipmap.icon_switch_close);
                PrefsStore.putBoolean("network_status", false);
            }

            @Override
            public void onCancel() {
                netLockEnabled = true;
                netLockImage.setImageResource(R.mipmap.icon_switch_open);
                PrefsStore.putBoolean("network_status", true);
            }
        });
        netLockCloseDialog.setCanceledOnTouchOutside(false);
        netLockCloseDialog.show();
    }
}
