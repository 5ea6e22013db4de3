/*
 * Defines the SQLite schema behind AppDb and hands out its data access objects. When the database
 * opens, the delegate built in createOpenHelper creates the MARKET, COUNTRY, Favorite and
 * RecentSearch tables for a new file, checks an existing file's tables against the expected
 * layout, and passes lifecycle events to any registered callbacks. createInvalidationTracker names
 * the same four tables, so observers are told when any of them changes. The three DAO getters each
 * build their implementation lazily, at most once, and pass it this database instance.
 */
package com.torrorix.investtechapp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torrorix.investtechapp.database.dao.FavoriteDao;
import com.torrorix.investtechapp.database.dao.MarketDao;
import com.torrorix.investtechapp.database.dao.RecentSearchDao;
import com.torrorix.investtechapp.database.dao.FavoriteDaoImpl;
import com.torrorix.investtechapp.database.dao.MarketDaoImpl;
import com.torrorix.investtechapp.database.dao.RecentSearchDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database for schema version 3. Every method below lists the same four tables, so a
 * table added to createAllTables must also be added to dropAllTables, onValidateSchema and the
 * invalidation tracker, or opening or observing it will fail.
 */
@SuppressWarnings("unchecked")
public final class AppDb_Impl extends AppDb {
  /**
   * Set lazily by getFavoriteDao. It is volatile so that a thread reading a non-null value on the
   * unlocked fast path also sees a fully constructed object.
   */
  private volatile FavoriteDao favoriteDao;

  /**
   * Set lazily by getRecentSearchDao, with the same volatile publication rule as favoriteDao.
   */
  private volatile RecentSearchDao recentSearchDao;

  /**
   * Set lazily by getMarketDao, with the same volatile publication rule as favoriteDao.
   */
  private volatile MarketDao marketDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 given to the delegate is the schema version. Of the two hash strings at the end, the
    // first must equal the value that createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets these statements run over tables that already exist without failing.
        // MARKET and COUNTRY allow nulls in every column and use an autoincrement _id as their
        // only key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MARKET` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `MARKET_ID` INTEGER, `MARKET_CODE` TEXT, `MARKET_NAME` TEXT, `COUNTRY_ID` INTEGER, `EXTERNAL_CODE` TEXT, `CURRENCY_CODE` TEXT, `PREFERENCE` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `COUNTRY` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `COUNTRY_ID` INTEGER, `DEFAULT_LANGUAGE_ID` TEXT, `COUNTRY_CODE` TEXT, `COUNTRY_NAME` TEXT, `APPLE_COUNTRY_CODE` TEXT, `DEFAULT_MARKET_CODE` TEXT)");
        // Favorite is keyed by companyId, so it holds at most one row per company. All of its
        // columns are NOT NULL, which onValidateSchema also expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Favorite` (`companyName` TEXT NOT NULL, `companyId` TEXT NOT NULL, `ticker` TEXT NOT NULL, `note` TEXT NOT NULL, `noteTimestamp` TEXT NOT NULL, PRIMARY KEY(`companyId`))");
        // RecentSearch is keyed by ticker, so a second row with the same ticker breaks the key
        // unless the insert resolves the conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentSearch` (`ticker` TEXT NOT NULL, `companyId` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `companyName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`ticker`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash, which matches the first hash passed to RoomOpenHelper.
        // The helper compares the two when it opens an existing file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c998597be708c9a66174f59ef884f026')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All four tables are dropped before any callback is told, so each onDestructiveMigration
        // sees an emptied database. Rebuilding the tables is left to createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `MARKET`");
        _db.execSQL("DROP TABLE IF EXISTS `COUNTRY`");
        _db.execSQL("DROP TABLE IF EXISTS `Favorite`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentSearch`");
        // mCallbacks is null when no callbacks were registered. Otherwise each callback is called
        // in list order.
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only for a newly created database, after createAllTables has built the tables.
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, and both happen before
        // user callbacks run. That way a callback can already query the database, and its changes
        // are tracked.
        AppDb_Impl.this.mDatabase = _db;
        AppDb_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the sync triggers of full-text tables before any migration step changes the
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected schema of each table with the one found in the database
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the type, the NOT NULL flag and the column's position in the
        // primary key, where 0 means it is not part of the key. So _id at position 1 is the whole
        // key, and every MARKET column may be null.
        final HashMap<String, TableInfo.Column> _columnsMARKET = new HashMap<String, TableInfo.Column>(8);
        _columnsMARKET.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsMARKET.put("MARKET_ID", new TableInfo.Column("MARKET_ID", "INTEGER", false, 0, null, 1));
        _columnsMARKET.put("MARKET_CODE", new TableInfo.Column("MARKET_CODE", "TEXT", false, 0, null, 1));
        _columnsMARKET.put("MARKET_NAME", new TableInfo.Column("MARKET_NAME", "TEXT", false, 0, null, 1));
        _columnsMARKET.put("COUNTRY_ID", new TableInfo.Column("COUNTRY_ID", "INTEGER", false, 0, null, 1));
        _columnsMARKET.put("EXTERNAL_CODE", new TableInfo.Column("EXTERNAL_CODE", "TEXT", false, 0, null, 1));
        _columnsMARKET.put("CURRENCY_CODE", new TableInfo.Column("CURRENCY_CODE", "TEXT", false, 0, null, 1));
        _columnsMARKET.put("PREFERENCE", new TableInfo.Column("PREFERENCE", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMARKET = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMARKET = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMARKET = new TableInfo("MARKET", _columnsMARKET, _foreignKeysMARKET, _indicesMARKET);
        // TableInfo.read inspects the real table in the file. On a mismatch a failed result
        // returns at once, so later tables go unchecked and the message names only this table.
        final TableInfo _existingMARKET = TableInfo.read(_db, "MARKET");
        if (! _infoMARKET.equals(_existingMARKET)) {
          return new RoomOpenHelper.ValidationResult(false, "MARKET(com.torrorix.investtechapp.database.models.Market).\n"
                  + " Expected:\n" + _infoMARKET + "\n"
                  + " Found:\n" + _existingMARKET);
        }
        // COUNTRY follows the same pattern as MARKET: seven nullable columns with _id as the sole
        // key.
        final HashMap<String, TableInfo.Column> _columnsCOUNTRY = new HashMap<String, TableInfo.Column>(7);
        _columnsCOUNTRY.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsCOUNTRY.put("COUNTRY_ID", new TableInfo.Column("COUNTRY_ID", "INTEGER", false, 0, null, 1));
        _columnsCOUNTRY.put("DEFAULT_LANGUAGE_ID", new TableInfo.Column("DEFAULT_LANGUAGE_ID", "TEXT", false, 0, null, 1));
        _columnsCOUNTRY.put("COUNTRY_CODE", new TableInfo.Column("COUNTRY_CODE", "TEXT", false, 0, null, 1));
        _columnsCOUNTRY.put("COUNTRY_NAME", new TableInfo.Column("COUNTRY_NAME", "TEXT", false, 0, null, 1));
        _columnsCOUNTRY.put("APPLE_COUNTRY_CODE", new TableInfo.Column("APPLE_COUNTRY_CODE", "TEXT", false, 0, null, 1));
        _columnsCOUNTRY.put("DEFAULT_MARKET_CODE", new TableInfo.Column("DEFAULT_MARKET_CODE", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCOUNTRY = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCOUNTRY = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCOUNTRY = new TableInfo("COUNTRY", _columnsCOUNTRY, _foreignKeysCOUNTRY, _indicesCOUNTRY);
        final TableInfo _existingCOUNTRY = TableInfo.read(_db, "COUNTRY");
        if (! _infoCOUNTRY.equals(_existingCOUNTRY)) {
          return new RoomOpenHelper.ValidationResult(false, "COUNTRY(com.torrorix.investtechapp.database.models.Country).\n"
                  + " Expected:\n" + _infoCOUNTRY + "\n"
                  + " Found:\n" + _existingCOUNTRY);
        }
        // Favorite expects all five columns to be NOT NULL, with companyId at key position 1.
        // Changing any flag here without matching the CREATE statement makes validation fail on
        // every open.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(5);
        _columnsFavorite.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0, null, 1));
        _columnsFavorite.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1, null, 1));
        _columnsFavorite.put("ticker", new TableInfo.Column("ticker", "TEXT", true, 0, null, 1));
        _columnsFavorite.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, 1));
        _columnsFavorite.put("noteTimestamp", new TableInfo.Column("noteTimestamp", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("Favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(_db, "Favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "Favorite(com.torrorix.investtechapp.database.models.Favorite).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        // RecentSearch expects ticker as the key and timestamp stored as INTEGER, both matching
        // the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsRecentSearch = new HashMap<String, TableInfo.Column>(5);
        _columnsRecentSearch.put("ticker", new TableInfo.Column("ticker", "TEXT", true, 1, null, 1));
        _columnsRecentSearch.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 0, null, 1));
        _columnsRecentSearch.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
        _columnsRecentSearch.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0, null, 1));
        _columnsRecentSearch.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentSearch = new TableInfo("RecentSearch", _columnsRecentSearch, _foreignKeysRecentSearch, _indicesRecentSearch);
        final TableInfo _existingRecentSearch = TableInfo.read(_db, "RecentSearch");
        if (! _infoRecentSearch.equals(_existingRecentSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "RecentSearch(com.torrorix.investtechapp.database.models.RecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearch + "\n"
                  + " Found:\n" + _existingRecentSearch);
        }
        // This is reached only when all four tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c998597be708c9a66174f59ef884f026", "39ead73b17a6a02e3c44f1c2f9cf4a1e");
    // The helper built here uses the configured file name and routes open, create and migration
    // events through _openCallback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. Only the four named tables are
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MARKET","COUNTRY","Favorite","RecentSearch");
  }

  @Override
  public MarketDao getMarketDao() {
    // Double-checked locking. The unlocked read skips synchronisation once the DAO exists, and the
    // null check inside the lock stops two threads that both saw null from building two instances.
    if (marketDao != null) {
      return marketDao;
    } else {
      synchronized(this) {
        if(marketDao == null) {
          marketDao = new MarketDaoImpl(this);
        }
        return marketDao;
      }
    }
  }

  @Override
  public FavoriteDao getFavoriteDao() {
    // Same lazy, single-instance pattern as getMarketDao, locking on this database object.
    if (favoriteDao != null) {
      return favoriteDao;
    } else {
      synchronized(this) {
        if(favoriteDao == null) {
          favoriteDao = new FavoriteDaoImpl(this);
        }
        return favoriteDao;
      }
    }
  }

  @Override
  public RecentSearchDao getRecentSearchDao() {
    // Same lazy, single-instance pattern as getMarketDao. All three getters share one lock, so
    // creating one DAO briefly blocks the others.
    if (recentSearchDao != null) {
      return recentSearchDao;
    } else {
      synchronized(this) {
        if(recentSearchDao == null) {
          recentSearchDao = new RecentSearchDaoImpl(this);
        }
        return recentSearchDao;
      }
    }
  }
}
