/*
 * Implements FavoriteDao on a RoomDatabase with statements prepared once in the constructor: an
 * INSERT OR REPLACE adapter for save(), a delete-by-companyId adapter, a shared DELETE statement
 * for deleteAll(), and pooled RoomSQLiteQuery reads. Every write runs inside a transaction on
 * __db. findByCompanyId and findAll share the private query() mapper, so both build Favorite
 * objects the same way. AppDb's implementation creates one instance with the database.
 */
package com.torrorix.investtechapp.database.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.torrorix.investtechapp.database.models.Favorite;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2.x generates for {@link FavoriteDao}; AppDb_Impl creates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDaoImpl implements FavoriteDao {
  // The database that every statement and transaction here runs on.
  private final RoomDatabase __db;

  // Compiles its INSERT once and reuses it for every save().
  private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;

  private final EntityDeletionOrUpdateAdapter<Favorite> __deletionAdapterOfFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        // The column order must match the bind indices 1 to 5 below.
        return "INSERT OR REPLACE INTO `Favorite` (`companyName`,`companyId`,`ticker`,`note`,`noteTimestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        // Indices follow the VALUES order: name, id, ticker, note, note timestamp.
        stmt.bindString(1, value.getCompanyName());
        stmt.bindString(2, value.getCompanyId());
        stmt.bindString(3, value.getTicker());
        stmt.bindString(4, value.getNote());
        stmt.bindString(5, value.getNoteTimestamp());
      }
    };
    this.__deletionAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        // Only companyId is bound, so a Favorite with a matching id alone deletes the row.
        return "DELETE FROM `Favorite` WHERE `companyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        stmt.bindString(1, value.getCompanyId());
      }
    };
    // One compiled statement reused across calls; every acquire() is paired with a release().
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Favorite";
        return _query;
      }
    };
  }

  @Override
  public void save(final Favorite favorite) {
    // Room refuses this blocking call while a suspending transaction is open on the database.
    __db.assertNotSuspendingTransaction();
    // Inside a caller's transaction this joins it; otherwise the insert commits on its own.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Favorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored; deleting an absent id changes nothing.
      __deletionAdapterOfFavorite.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the statement goes back for
    // reuse even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Favorite findByCompanyId(final String companyId) {
    final String _sql = "SELECT * FROM Favorite WHERE companyId = ?";
    // Takes a pooled query with one argument slot; query() releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, companyId);
    final List<Favorite> _result = query(_statement);
    // Only the first row is used; no rows gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Favorite> findAll(final int limit) {
    final String _sql = "SELECT * FROM Favorite LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite treats a negative LIMIT as no limit, so findAll(-1) returns every row and findAll(0)
    // returns none.
    _statement.bindLong(1, limit);
    return query(_statement);
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Favorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal and no cursor copy.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row; the else branch gives 0 should the cursor be empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<Favorite> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws IllegalArgumentException if a column is missing, so a schema mismatch fails at the
      // first read.
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ticker");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfNoteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTimestamp");
      // Capacity preset to the row count.
      final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Arguments in constructor order: companyName, companyId, ticker, note, noteTimestamp.
        // getString returns null for a NULL column.
        _result.add(new Favorite(_cursor.getString(_cursorIndexOfCompanyName), _cursor.getString(_cursorIndexOfCompanyId),
            _cursor.getString(_cursorIndexOfTicker), _cursor.getString(_cursorIndexOfNote), _cursor.getString(_cursorIndexOfNoteTimestamp)));
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back only after the cursor is closed.
      _statement.release();
    }
  }
}
