/*
 * Implements the recent-search queries on a RoomDatabase. save inserts through an adapter whose
 * statement is built once in the constructor and runs in a transaction. findRecent binds the limit
 * into a pooled query and maps each cursor row back to a RecentSearch.
 */
package com.torrorix.investtechapp.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.torrorix.investtechapp.database.models.RecentSearch;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2.x generates for {@link RecentSearchDao}; AppDb_Impl creates
 * it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentSearchDaoImpl implements RecentSearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentSearch> __insertionAdapterOfRecentSearch;

  public RecentSearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentSearch = new EntityInsertionAdapter<RecentSearch>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE on the ticker key keeps one row per ticker: searching the same ticker again
        // deletes the old row and stores the new timestamp, which moves it to the top of
        // findRecent.
        return "INSERT OR REPLACE INTO `RecentSearch` (`ticker`,`companyId`,`countryCode`,`companyName`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSearch value) {
        // No null checks are needed here because every RecentSearch field is non-null.
        stmt.bindString(1, value.getTicker());
        stmt.bindString(2, value.getCompanyId());
        stmt.bindString(3, value.getCountryCode());
        stmt.bindString(4, value.getCompanyName());
        stmt.bindLong(5, value.getTimestamp());
      }
    };
  }

  @Override
  public void save(final RecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failed insert skips setTransactionSuccessful, so endTransaction rolls it back.
      __insertionAdapterOfRecentSearch.insert(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecentSearch> findRecent(final int limit) {
    final String _sql = "SELECT * FROM RecentSearch ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The limit is bound as a parameter; a limit of 0 returns an empty list and, in SQLite, a
    // negative limit returns every row.
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTicker = CursorUtil.getColumnIndexOrThrow(_cursor, "ticker");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized from the row count, which is at most the limit.
      final List<RecentSearch> _result = new ArrayList<RecentSearch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new RecentSearch(_cursor.getString(_cursorIndexOfTicker), _cursor.getString(_cursorIndexOfCompanyId),
            _cursor.getString(_cursorIndexOfCountryCode), _cursor.getString(_cursorIndexOfCompanyName), _cursor.getLong(_cursorIndexOfTimestamp)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
