// Stands in for the OpenVPN core's LaunchVPN (ics-openvpn) the app is built on: asks for the VPN
// permission, then starts OpenVPNService with the profile and the password.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Unlike the real LaunchVPN, which can ask for a missing password in a dialog, this stub takes the
 * password only from EXTRA_PASSWORD and passes it on unchecked, even when that extra is null.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    public static final String EXTRA_PASSWORD = "de.blinkt.openvpn.pas";
    private static final int START_VPN_PROFILE = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY)) == null) {
            VpnStatus.updateStateString("NOPROCESS", "找不到VPN配置", ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
            return;
        }
        Intent permission = VpnService.prepare(this);
        if (permission == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(permission, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent service = new Intent(this, OpenVPNService.class);
            service.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
            service.putExtra(EXTRA_PASSWORD, getIntent().getStringExtra(EXTRA_PASSWORD));
            startService(service);
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
