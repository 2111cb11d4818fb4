// Stands in for the OpenVPN core's service (ics-openvpn) the app is built on. The tunnel itself is a
// device matter: this plain stand-in only reaches the profile's remote over TCP, presents the
// password ("AUTH <profile name> <password>", answered "OK" or "DENIED"), then now and then sends a
// line that the remote echoes, and reports the states and the bytes moved through VpnStatus.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.LaunchVPN;
import unnamed.VpnPreferences;

/**
 * Unlike the real service, this stub never establishes an interface through VpnService.Builder and
 * never goes to the foreground with a notification, so device traffic does not pass through it.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Tunnel tunnel;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            stop();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnPreferences profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (tunnel != null) {
            tunnel.close();
        }
        VpnStatus.updateStateString("CONNECTING", "正在连接 " + profile.remoteHost, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        tunnel = new Tunnel(profile, intent.getStringExtra(LaunchVPN.EXTRA_PASSWORD));
        tunnel.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /** Closes the connection and reports the disconnect (on the main thread, as the app calls it). */
    private void stop() {
        Tunnel t = tunnel;
        tunnel = null;
        if (t != null && !t.closed) {
            t.close();
            VpnStatus.updateStateString("NOPROCESS", "已断开连接", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
        }
    }

    /** The connection to the remote; what it learns is reported on the main thread unless closed. */
    private final class Tunnel extends Thread {
        private final VpnPreferences profile;
        private final String password;
        private final Socket socket = new Socket();
        private volatile boolean closed;

        Tunnel(VpnPreferences profile, String password) {
            this.profile = profile;
            this.password = password;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                // The connection is always TCP with a ten-second timeout, whatever profile.proto
                // holds, whereas the real service follows the profile's protocol.
                s.connect(new InetSocketAddress(profile.remoteHost, profile.remotePort), 10000);
                OutputStream out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                out.write(("AUTH " + profile.name + " " + password + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (!"OK".equals(in.readLine())) {
                    finish("AUTH_FAILED", "密码验证失败", ConnectionStatus.LEVEL_AUTH_FAILED);
                    return;
                }
                report(() -> {
                    VpnStatus.updateByteCount(0, 0);
                    VpnStatus.updateStateString("CONNECTED", "已连接 " + profile.remoteHost, ConnectionStatus.LEVEL_CONNECTED);
                    VpnStatus.setConnectedVPN(profile.getUuidString());
                });
                long bytesIn = 0;
                long bytesOut = 0;
                while (true) {
                    byte[] line = ("PING " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8);
                    out.write(line);
                    out.flush();
                    bytesOut += line.length;
                    String echo = in.readLine();
                    if (echo == null) {
                        break;
                    }
                    // The counts cover only this stub's own PING lines and their echoes, not
                    // device traffic as in the real service; each echo adds its UTF-8 length plus
                    // one for the newline that readLine strips.
                    bytesIn += echo.getBytes(StandardCharsets.UTF_8).length + 1;
                    long totalIn = bytesIn;
                    long totalOut = bytesOut;
                    report(() -> VpnStatus.updateByteCount(totalIn, totalOut));
                    Thread.sleep(1000);
                }
                finish("NOPROCESS", "服务器已断开连接", ConnectionStatus.LEVEL_NOTCONNECTED);
            } catch (IOException | InterruptedException e) {
                finish("NOPROCESS", "无法连接服务器：" + e.getMessage(), ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }

        private void report(Runnable r) {
            mainHandler.post(() -> {
                if (!closed) {
                    r.run();
                }
            });
        }

        private void finish(String state, String message, ConnectionStatus level) {
            report(() -> {
                closed = true;
                VpnStatus.updateStateString(state, message, level);
                if (tunnel == this) {
                    tunnel = null;
                    stopSelf();
                }
            });
        }

        void close() {
            closed = true;
            interrupt();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
