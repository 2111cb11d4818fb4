/*
 * Sends one status report to the server for each start command and then stops itself. It reads the
 * stored line profiles and the saved user and device ids. A connected VPN is reported through
 * submitConnectInfo; otherwise disConnect is called, and it also gets the saved ip, area and link
 * start time. The request runs on an io thread, and the service stops whether the call succeeds or
 * fails.
 */
package de.blinkt.openvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;

import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.ResultModel;
import de.blinkt.openvpn.model.ServiceProfile;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.ApiException;
import unnamed.ApiObserver;
import unnamed.DateUtils;
import unnamed.LoginState;
import unnamed.PrefsStore;
import unnamed.RetrofitClient;

/** Reports the VPN's current status for the chosen line once, then stops. */
public class SubmitVpnStatusService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The database is read directly on the calling thread, which for onStartCommand is the
        // main thread.
        List<ServiceProfile> lines = AppDatabase.getInstance().getServiceProfileDao().getAll();
        // With no profile or no login there is nothing to report, so the service stops at once.
        if (lines == null || lines.isEmpty() || LoginState.isNotLoggedIn()) {
            // stopSelf(startId) stops the service only if no newer start command has arrived
            // since, so overlapping starts each finish their own report.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JsonObject json = new JsonObject();
        json.addProperty("userId", PrefsStore.getString("user_id"));
        json.addProperty("deviceId", PrefsStore.getInt("device_id"));
        // Only the first profile in the list is reported, as the chosen line.
        json.addProperty("lineId", lines.get(0).getId());
        ApiStore api = RetrofitClient.getInstance().create(ApiStore.class);
        Observable<ResultModel> call;
        if (VpnStatus.isConnected()) {
            call = api.submitConnectInfo(json);
        } else {
            json.addProperty("ip", PrefsStore.getString("device_ip"));
            json.addProperty("area", PrefsStore.getString("device_area"));
            json.addProperty("linkStart", DateUtils.getLinkStartTime());
            call = api.disConnect(json);
        }
        call.subscribeOn(Schedulers.io()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object data, String message) {
                stopSelf(startId);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
