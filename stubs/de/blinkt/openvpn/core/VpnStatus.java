// Stands in for the OpenVPN core (ics-openvpn) the app is built on: the VPN's last state and byte
// counts, told to the listeners (a new listener gets the current values at once, as OpenVPN does).
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static volatile ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String connectedUuid = "";
    private static long[] lastBytes = new long[4];

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastMessage, 0, lastLevel, null);
            listener.setConnectedVPN(connectedUuid);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
            listener.updateByteCount(lastBytes[0], lastBytes[1], lastBytes[2], lastBytes[3]);
        }
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            // Listeners always get 0 for localizedResId and a null intent in this stub;
            // ics-openvpn's updateStateString takes a string resource for the state and passes it
            // on.
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static synchronized void setConnectedVPN(String uuid) {
        connectedUuid = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void updateByteCount(long in, long out) {
        lastBytes = new long[]{in, out, in - lastBytes[0], out - lastBytes[1]};
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, lastBytes[2], lastBytes[3]);
        }
    }

    public static boolean isConnected() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isConnecting() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
    }

    public static boolean isDisconnected() {
        return lastLevel == ConnectionStatus.LEVEL_NOTCONNECTED || lastLevel == ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static boolean isVpnActive() {
        return !isDisconnected();
    }
}
