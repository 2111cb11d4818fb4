package de.blinkt.openvpn.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import de.blinkt.openvpn.model.ServiceProfile;

import unnamed.ServiceProfileDao;

/**
 * Raising this version needs a migration path for databases already on disk.
 */
@Database(
        entities = {ServiceProfile.class},
        exportSchema = true,
        version = 2,
        autoMigrations = {

        }
)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ServiceProfileDao getServiceProfileDao();
}
