// Stands in for the OpenVPN core (ics-openvpn) the app is built on: the VPN profiles, kept by UUID
// as files "<uuid>.vp" in the app's files dir.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.VpnPreferences;

public class ProfileManager {
    private static final String SUFFIX = ".vp";
    private static ProfileManager instance;

    private final Context app;
    private final Map<String, VpnPreferences> profiles = new HashMap<>();

    private ProfileManager(Context app) {
        this.app = app;
        File[] files = app.getFilesDir().listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return;
        }
        for (File file : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                VpnPreferences profile = (VpnPreferences) in.readObject();
                profiles.put(profile.getUuidString(), profile);
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                file.delete();
            }
        }
    }

    public static synchronized ProfileManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new ProfileManager(app);
        }
        return instance;
    }

    public static VpnPreferences get(Context context, String uuid) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            return manager.profiles.get(uuid);
        }
    }

    public synchronized VpnPreferences getProfileByName(String name) {
        for (VpnPreferences profile : profiles.values()) {
            if (profile.name != null && profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    /** A profile replaces the stored one of the same name and keeps that one's per-app choices. */
    public synchronized void addProfile(VpnPreferences profile) {
        VpnPreferences old = getProfileByName(profile.name);
        // ics-openvpn's addProfile only puts the profile in the map under its UUID; the match by
        // name and the copying of per-app choices here belong to this stub alone.
        if (old != null && old != profile) {
            profile.selectedPackages = old.selectedPackages;
            profile.disallowSelectedApps = old.disallowSelectedApps;
            profile.allowBypass = old.allowBypass;
            profiles.remove(old.getUuidString());
        }
        profiles.put(profile.getUuidString(), profile);
    }

    public static void saveProfile(Context context, VpnPreferences profile) {
        File file = new File(context.getFilesDir(), profile.getUuidString() + SUFFIX);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores the list: the profiles in it are written, the files of those no longer in it removed. */
    public synchronized void saveProfileList(Context context) {
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files != null) {
            for (File file : files) {
                String uuid = file.getName().substring(0, file.getName().length() - SUFFIX.length());
                if (!profiles.containsKey(uuid)) {
                    file.delete();
                }
            }
        }
        for (VpnPreferences profile : profiles.values()) {
            saveProfile(context, profile);
        }
    }

    public static void setConnectedVpnProfileDisconnected(Context context) {
        VpnStatus.setConnectedVPN("");
    }
}
