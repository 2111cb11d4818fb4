/*
 * Room implementation of AppDatabase: it builds the SQLite open helper whose delegate creates,
 * drops, opens and validates the ServiceProfile table, sets up change tracking for that table, and
 * lazily creates the DAO. Room calls createOpenHelper and createInvalidationTracker while building
 * the database. On first open createAllTables then onCreate run, and onOpen stores the live
 * database and starts tracking before registered callbacks see it.
 */
package de.blinkt.openvpn.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ServiceProfileDao;
import unnamed.ServiceProfileDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the double-checked locking in getServiceProfileDao publishes a fully built DAO to
   * other threads.
   */
  public volatile ServiceProfileDao _serviceProfileDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2, and the two hash strings passed after it are what
    // RoomOpenHelper compares with the hash stored in room_master_table to decide whether the
    // on-disk schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must stay identical to the expectations built in
        // onValidateSchema, or a freshly created database would fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceProfile` (`id` INTEGER NOT NULL, `file` TEXT, `provider` TEXT, `serverName` TEXT, `lineName` TEXT, `type` INTEGER NOT NULL, `token` TEXT, `localPath` TEXT, `uuid` TEXT, `shortName` TEXT, `yanchi` TEXT, `ip` TEXT, `refresh` INTEGER NOT NULL, `ifCollect` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens read back and compare; INSERT OR REPLACE
        // keeps it a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c92dbb6033c7a10991ed1ab47c987199')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ServiceProfile`");
        // Callbacks registered on the builder, if any, are told about the destructive migration
        // after the table is dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before callbacks run, so
        // callbacks see an opened, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs Room's standard pre-migration trigger cleanup; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected layout: 14 columns, where only id has primary-key position 1, and
        // id, type, refresh and ifCollect are NOT NULL; there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsServiceProfile = new HashMap<String, TableInfo.Column>(14);
        _columnsServiceProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("serverName", new TableInfo.Column("serverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("lineName", new TableInfo.Column("lineName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("yanchi", new TableInfo.Column("yanchi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("ip", new TableInfo.Column("ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("refresh", new TableInfo.Column("refresh", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceProfile.put("ifCollect", new TableInfo.Column("ifCollect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceProfile = new TableInfo("ServiceProfile", _columnsServiceProfile, _foreignKeysServiceProfile, _indicesServiceProfile);
        final TableInfo _existingServiceProfile = TableInfo.read(_db, "ServiceProfile");
        // Any difference from the table read from disk, such as a missing column or a changed
        // type, fails validation with a message listing the expected and found layouts.
        if (! _infoServiceProfile.equals(_existingServiceProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "ServiceProfile(de.blinkt.openvpn.model.ServiceProfile).\n"
                  + " Expected:\n" + _infoServiceProfile + "\n"
                  + " Found:\n" + _existingServiceProfile);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c92dbb6033c7a10991ed1ab47c987199", "4b2f5126357e71890c202cdf902f3ce7");
    // The helper is created by the factory in the builder's configuration, under the configured
    // name (rocket.db from AppDatabase) and with the Room callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ServiceProfile is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ServiceProfile");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction; endTransaction in finally rolls it back if
      // setTransactionSuccessful was not reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServiceProfile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction a full WAL checkpoint is forced, and VACUUM only runs when no outer
      // transaction is open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes its implementation reports, so Room can
    // check that they were supplied.
    _typeConvertersMap.put(ServiceProfileDao.class, ServiceProfileDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty, matching the empty autoMigrations array and the empty spec set declared for
    // AppDatabase.
    return Arrays.asList();
  }

  @Override
  public ServiceProfileDao getServiceProfileDao() {
    // The fast path reads the volatile field without locking; the second null check under the lock
    // stops two threads from each creating a DAO.
    if (_serviceProfileDao != null) {
      return _serviceProfileDao;
    } else {
      synchronized(this) {
        if(_serviceProfileDao == null) {
          _serviceProfileDao = new ServiceProfileDaoImpl(this);
        }
        return _serviceProfileDao;
      }
    }
  }
}
