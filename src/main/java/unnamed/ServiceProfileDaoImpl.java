/*
 * Runs the ServiceProfileDao queries on a RoomDatabase. insert writes one row with INSERT OR
 * REPLACE inside a transaction, and deleteAll runs a reusable DELETE statement in its own
 * transaction. getAll reads every row back into new ServiceProfile objects. Columns are bound and
 * read by name in one fixed order, with the two booleans kept as 0 or 1 and null strings stored as
 * SQL NULL. Each method refuses to run inside a suspending transaction and frees its statement or
 * cursor in a finally block.
 */
package unnamed;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.blinkt.openvpn.model.ServiceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ServiceProfileDao as Room would generate it (the annotation processor does not run here).
 */
public final class ServiceProfileDaoImpl implements ServiceProfileDao {
  /**
   * Owns the transactions and statement compilation for all three methods.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and reuses it on every insert.
   */
  private final EntityInsertionAdapter<ServiceProfile> __insertionAdapterOfServiceProfile;

  /**
   * Shared DELETE statement; each acquire must be paired with a release so the statement can be
   * reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ServiceProfileDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceProfile = new EntityInsertionAdapter<ServiceProfile>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is replaced instead of
        // the insert failing.
        return "INSERT OR REPLACE INTO `ServiceProfile` (`id`,`file`,`provider`,`serverName`,`lineName`,`type`,`token`,`localPath`,`uuid`,`shortName`,`yanchi`,`ip`,`refresh`,`ifCollect`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final ServiceProfile entity) {
        // Indexes start at 1 and follow the column list above, so reordering either side breaks
        // the mapping.
        statement.bindLong(1, entity.getId());
        bindText(statement, 2, entity.getFile());
        bindText(statement, 3, entity.getProvider());
        bindText(statement, 4, entity.getServerName());
        bindText(statement, 5, entity.getLineName());
        statement.bindLong(6, entity.getType());
        bindText(statement, 7, entity.getToken());
        bindText(statement, 8, entity.getLocalPath());
        bindText(statement, 9, entity.getUuid());
        bindText(statement, 10, entity.getShortName());
        bindText(statement, 11, entity.getYanchi());
        bindText(statement, 12, entity.getIp());
        // SQLite has no boolean type, so refresh and favourite are stored as 1 or 0.
        statement.bindLong(13, entity.isRefresh() ? 1 : 0);
        // isFavourite goes into the ifCollect column, the same column that getAll reads back into
        // setFavourite.
        statement.bindLong(14, entity.isFavourite() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM ServiceProfile";
      }
    };
  }

  /**
   * Binds SQL NULL for null strings, because bindString rejects null.
   */
  private static void bindText(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @Override
  public void insert(final ServiceProfile profile) {
    // Throws when called from inside a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // transaction back.
      __insertionAdapterOfServiceProfile.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction, and the outer finally returns it even if
    // the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ServiceProfile> getAll() {
    // There are no bind arguments, hence 0; the query object is pooled and released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ServiceProfile", 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "serverName");
      final int _cursorIndexOfLineName = CursorUtil.getColumnIndexOrThrow(_cursor, "lineName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfYanchi = CursorUtil.getColumnIndexOrThrow(_cursor, "yanchi");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
      final int _cursorIndexOfRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh");
      final int _cursorIndexOfIfCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "ifCollect");
      // The list is sized by the cursor's row count, so an empty table gives an empty list, never
      // null.
      final List<ServiceProfile> _result = new ArrayList<ServiceProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServiceProfile _item = new ServiceProfile();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // Text columns check isNull first, so SQL NULL becomes a Java null.
        _item.setFile(_cursor.isNull(_cursorIndexOfFile) ? null : _cursor.getString(_cursorIndexOfFile));
        _item.setProvider(_cursor.isNull(_cursorIndexOfProvider) ? null : _cursor.getString(_cursorIndexOfProvider));
        _item.setServerName(_cursor.isNull(_cursorIndexOfServerName) ? null : _cursor.getString(_cursorIndexOfServerName));
        _item.setLineName(_cursor.isNull(_cursorIndexOfLineName) ? null : _cursor.getString(_cursorIndexOfLineName));
        // Integer columns have no null check, so a NULL value would read as 0.
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setToken(_cursor.isNull(_cursorIndexOfToken) ? null : _cursor.getString(_cursorIndexOfToken));
        _item.setLocalPath(_cursor.isNull(_cursorIndexOfLocalPath) ? null : _cursor.getString(_cursorIndexOfLocalPath));
        _item.setUuid(_cursor.isNull(_cursorIndexOfUuid) ? null : _cursor.getString(_cursorIndexOfUuid));
        _item.setShortName(_cursor.isNull(_cursorIndexOfShortName) ? null : _cursor.getString(_cursorIndexOfShortName));
        _item.setYanchi(_cursor.isNull(_cursorIndexOfYanchi) ? null : _cursor.getString(_cursorIndexOfYanchi));
        _item.setIp(_cursor.isNull(_cursorIndexOfIp) ? null : _cursor.getString(_cursorIndexOfIp));
        // Any non-zero value reads as true.
        _item.setRefresh(_cursor.getInt(_cursorIndexOfRefresh) != 0);
        _item.setFavourite(_cursor.getInt(_cursorIndexOfIfCollect) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because every field is a string, an int or a boolean, so no type
    // converters are involved.
    return Collections.emptyList();
  }
}
