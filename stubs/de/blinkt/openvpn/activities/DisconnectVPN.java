// Stands in for the OpenVPN core's DisconnectVPN (ics-openvpn) the app is built on: asks, then stops
// the VPN through the service's control interface.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import unnamed.ConfirmDialog;

public class DisconnectVPN extends Activity implements ServiceConnection {
    private IOpenVPNServiceInternal service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, this, BIND_AUTO_CREATE);
        // The real DisconnectVPN asks with a platform AlertDialog; here a ConfirmDialog takes its
        // place, and backing out of it finishes the activity just as Cancel does.
        ConfirmDialog dialog = new ConfirmDialog(this, "确定要断开VPN连接吗？", "断开", "取消", true, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                ProfileManager.setConnectedVpnProfileDisconnected(DisconnectVPN.this);
                if (service != null) {
                    try {
                        service.stopVPN(false);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.setOnCancelListener(d -> finish());
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IOpenVPNServiceInternal.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
