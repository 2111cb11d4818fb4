/*
 * Room database for the ServiceProfile table at schema version 2. It is handed out as a
 * synchronized singleton, built from the application context with main-thread queries allowed.
 * Callers reach the table through getServiceProfileDao.
 */
package de.blinkt.openvpn.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.model.ServiceProfile;

import unnamed.ServiceProfileDao;

@Database(
        entities = {ServiceProfile.class},
        exportSchema = true,
        version = 2,
        autoMigrations = {

        }
)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static Context instanceContext;

    /**
     * One database per application instance; HomeFragment reads it on the main thread.
     */
    public static synchronized AppDatabase getInstance() {
        Context context = ICSOpenVPNApplication.getAppContext();
        // An application context different from the one stored at build time makes a new instance,
        // and the previous one is simply replaced.
        if (instance == null || instanceContext != context) {
            instance = Room.databaseBuilder(context, AppDatabase.class, "rocket.db")
                    .allowMainThreadQueries()
                    .build();
            instanceContext = context;
        }
        return instance;
    }

    public abstract ServiceProfileDao getServiceProfileDao();
}
