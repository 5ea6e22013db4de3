/*
 * Implements the market queries on a RoomDatabase using Room's statement helpers. The constructor
 * prepares two insert adapters and two shared delete statements once. Each write runs inside its
 * own transaction, so a failure leaves the tables unchanged, and the read maps a joined cursor to
 * MarketItem rows. Every method first asserts it is not inside a suspending transaction, and
 * pooled statements and cursors are released in finally blocks.
 */
package com.torrorix.investtechapp.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.torrorix.investtechapp.database.models.Country;
import com.torrorix.investtechapp.database.models.Market;
import com.torrorix.investtechapp.database.models.MarketItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2.x generates for {@link MarketDao}; AppDb_Impl creates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MarketDaoImpl implements MarketDao {
  private final RoomDatabase __db;

  // Compiles the insert once and reuses it for every element of a list.
  private final EntityInsertionAdapter<Market> __insertionAdapterOfMarket;

  private final EntityInsertionAdapter<Country> __insertionAdapterOfCountry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMarkets;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCountries;

  public MarketDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarket = new EntityInsertionAdapter<Market>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row whose _id already exists fails with a constraint error. The error
        // propagates out of saveMarkets before the transaction is marked successful, so the whole
        // list is rolled back.
        return "INSERT OR ABORT INTO `MARKET` (`_id`,`MARKET_ID`,`MARKET_CODE`,`MARKET_NAME`,`COUNTRY_ID`,`EXTERNAL_CODE`,`CURRENCY_CODE`,`PREFERENCE`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Market value) {
        // A null id binds NULL, and SQLite then assigns the next rowid to the autoincrement key.
        bindLong(stmt, 1, value.getId());
        bindLong(stmt, 2, value.getMarketId());
        bindString(stmt, 3, value.getMarketCode());
        bindString(stmt, 4, value.getMarketName());
        bindLong(stmt, 5, value.getCountryId());
        bindString(stmt, 6, value.getExternalCode());
        bindString(stmt, 7, value.getCurrencyCode());
        bindLong(stmt, 8, value.getPreference());
      }
    };
    this.__insertionAdapterOfCountry = new EntityInsertionAdapter<Country>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `COUNTRY` (`_id`,`COUNTRY_ID`,`DEFAULT_LANGUAGE_ID`,`COUNTRY_CODE`,`COUNTRY_NAME`,`APPLE_COUNTRY_CODE`,`DEFAULT_MARKET_CODE`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Country value) {
        bindLong(stmt, 1, value.getId());
        bindLong(stmt, 2, value.getCountryId());
        bindString(stmt, 3, value.getDefaultLanguageId());
        bindString(stmt, 4, value.getCountryCode());
        bindString(stmt, 5, value.getCountryName());
        bindString(stmt, 6, value.getAppleCountryCode());
        bindString(stmt, 7, value.getDefaultMarketCode());
      }
    };
    this.__preparedStmtOfDeleteMarkets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM MARKET";
      }
    };
    this.__preparedStmtOfDeleteCountries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM COUNTRY";
      }
    };
  }

  // Binds NULL for a null number so nullable entity fields keep NULL in the column; otherwise the
  // value is widened to long, so an Int such as 3 is stored as 3L.
  private static void bindLong(SupportSQLiteStatement stmt, int index, Number value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value.longValue());
    }
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void saveMarkets(final List<Market> markets) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the list all-or-nothing; endTransaction in finally rolls back when
    // setTransactionSuccessful was not reached. An empty list inserts no rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarket.insert(markets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveCountries(final List<Country> countries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountry.insert(countries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMarkets() {
    execute(__preparedStmtOfDeleteMarkets);
  }

  @Override
  public void deleteCountries() {
    execute(__preparedStmtOfDeleteCountries);
  }

  // Runs a shared DELETE. acquire hands out the prepared statement, and release in finally returns
  // it after the transaction ends, so later calls can reuse it. Deleting from an empty table
  // succeeds and changes nothing.
  private void execute(final SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  @Override
  public List<MarketItem> getMarketItems() {
    // Rows are ordered by PREFERENCE, then MARKET_NAME; SQLite sorts NULL first in ascending
    // order, so markets with preferences 2, null and 1 come out as null, 1, 2.
    final String _sql = "SELECT m.MARKET_ID, m.MARKET_CODE, m.MARKET_NAME, c.COUNTRY_NAME, m.EXTERNAL_CODE FROM MARKET m LEFT JOIN COUNTRY c ON c.COUNTRY_ID = m.COUNTRY_ID ORDER BY m.PREFERENCE, m.MARKET_NAME";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKET_ID");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKET_CODE");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "MARKET_NAME");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "COUNTRY_NAME");
      final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTERNAL_CODE");
      final List<MarketItem> _result = new ArrayList<MarketItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // isNull is checked because getInt has no null result. getString returns null for NULL
        // text, such as the country name of a market with no matching country.
        final Integer _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
        _result.add(new MarketItem(_tmpId, _cursor.getString(_cursorIndexOfCode), _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfCountry), _cursor.getString(_cursorIndexOfTopic)));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
