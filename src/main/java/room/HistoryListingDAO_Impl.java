/*
 * Stores and reads workout-style history records in two SQLite tables through Room: HistoryModal
 * rows in historyTable and HistoryDetailModal rows in historyDetailTable, where each detail row
 * points to its parent through historyID. Each write method runs one prebuilt adapter or shared
 * statement inside its own transaction, so a failure rolls that call back as a whole. Single reads
 * map named cursor columns onto setters and close the cursor and release the pooled query in
 * finally blocks. The two list reads return LiveData whose query reruns whenever the watched
 * tables change. The read with details loads parents first, then fetches all their children with
 * one batched IN query and attaches them by id.
 */
package room;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import model.StepsFilterModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryListingDAO_Impl implements HistoryListingDAO {
  // Database handle that every method uses for transactions, pooled queries and the invalidation
  // tracker; all seven adapters and statements below are bound to it, so it must be the same
  // database that holds both tables.
  private final RoomDatabase __db;

  // Insert adapter for historyTable; its SQL maps id 0 to NULL so SQLite picks a new row id, while
  // any other id is inserted as given.
  private final EntityInsertionAdapter<HistoryModal> __insertionAdapterOfHistoryModal;

  // Insert adapter for historyDetailTable, with the same id-0 rule as the history insert adapter.
  private final EntityInsertionAdapter<HistoryDetailModal> __insertionAdapterOfHistoryDetailModal;

  // Deletes one history row matched only by primary key; every other field of the passed model is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<HistoryModal> __deletionAdapterOfHistoryModal;

  // Deletes one detail row matched only by primary key.
  private final EntityDeletionOrUpdateAdapter<HistoryDetailModal> __deletionAdapterOfHistoryDetailModal;

  // Rewrites every column of one history row, located by the model's own id.
  private final EntityDeletionOrUpdateAdapter<HistoryModal> __updateAdapterOfHistoryModal;

  // Rewrites every column of one detail row, located by the model's own id.
  private final EntityDeletionOrUpdateAdapter<HistoryDetailModal> __updateAdapterOfHistoryDetailModal;

  // Reusable statement for clearing historyTable; callers must pair acquire with release so it can
  // be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllHistoryModels;

  // Builds every adapter and shared statement once; each one compiles the SQL its createQuery
  // returns, so the column lists there and the bind indexes in bind must stay in the same order.
  public HistoryListingDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryModal = new EntityInsertionAdapter<HistoryModal>(__db) {
      @Override
      protected String createQuery() {
        // Example: a model with id 0 binds NULL through nullif and SQLite assigns the next row id;
        // a model with id 7 is inserted as 7, and if row 7 already exists OR ABORT makes the
        // statement fail and the call throw.
        return "INSERT OR ABORT INTO `historyTable` (`id`,`historyTitle`,`historyExerciseType`,`userID`,`historyMapSnapID`,`historyMapSnapPath`,`historyMaxAltitude`,`historySTimeStamp`,`historyETimeStamp`,`historyTotalSteps`,`historyTotalDistance`,`historyMaxSpeed`,`historyAverageSpeed`,`historyTotalCalories`,`historySLat`,`historySLng`,`historyELat`,`historyELng`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryModal value) {
        // Placeholder 1 is id and the rest follow the column order above; moving one column
        // without its bind index shifts every later value into the wrong column.
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL, which the reads below turn back into null through
        // isNull checks.
        if (value.getHistoryTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHistoryTitle());
        }
        if (value.getHistoryExerciseType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHistoryExerciseType());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserID());
        }
        // Stored as an integer column and read back later with getInt.
        stmt.bindLong(5, value.getHistoryMapSnapID());
        if (value.getHistoryMapSnapPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHistoryMapSnapPath());
        }
        stmt.bindDouble(7, value.getHistoryMaxAltitude());
        // Start and end timestamps are bound as longs; the steps query later divides timeStamp
        // values by 1000, which treats those detail timestamps as milliseconds.
        stmt.bindLong(8, value.getHistorySTimeStamp());
        stmt.bindLong(9, value.getHistoryETimeStamp());
        stmt.bindLong(10, value.getHistoryTotalSteps());
        stmt.bindDouble(11, value.getHistoryTotalDistance());
        stmt.bindDouble(12, value.getHistoryMaxSpeed());
        stmt.bindDouble(13, value.getHistoryAverageSpeed());
        stmt.bindDouble(14, value.getHistoryTotalCalories());
        stmt.bindDouble(15, value.getHistorySLat());
        stmt.bindDouble(16, value.getHistorySLng());
        stmt.bindDouble(17, value.getHistoryELat());
        stmt.bindDouble(18, value.getHistoryELng());
      }
    };
    this.__insertionAdapterOfHistoryDetailModal = new EntityInsertionAdapter<HistoryDetailModal>(__db) {
      @Override
      protected String createQuery() {
        // Same id handling as the history insert: 0 becomes NULL and a fresh row id, any other id
        // is kept and a clash aborts.
        return "INSERT OR ABORT INTO `historyDetailTable` (`id`,`historyID`,`timeStamp`,`photoPath`,`photoUrl`,`steps`,`currentAltitude`,`distance`,`currentSpeed`,`calories`,`exerciseType`,`userID`,`currentLat`,`currentLng`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryDetailModal value) {
        stmt.bindLong(1, value.getId());
        // Parent history id; the relation fetch later groups detail rows by this column, so a
        // wrong value attaches the row to another history or to none.
        stmt.bindLong(2, value.getHistoryID());
        stmt.bindLong(3, value.getTimeStamp());
        if (value.getPhotoPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhotoPath());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhotoUrl());
        }
        stmt.bindLong(6, value.getSteps());
        stmt.bindDouble(7, value.getCurrentAltitude());
        stmt.bindDouble(8, value.getDistance());
        stmt.bindDouble(9, value.getCurrentSpeed());
        stmt.bindDouble(10, value.getCalories());
        if (value.getExerciseType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExerciseType());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUserID());
        }
        stmt.bindDouble(13, value.getCurrentLat());
        stmt.bindDouble(14, value.getCurrentLng());
      }
    };
    this.__deletionAdapterOfHistoryModal = new EntityDeletionOrUpdateAdapter<HistoryModal>(__db) {
      @Override
      protected String createQuery() {
        // Only the primary key takes part, so a model with an id that matches no row deletes
        // nothing.
        return "DELETE FROM `historyTable` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryModal value) {
        // Only getId is bound; other fields may hold anything.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfHistoryDetailModal = new EntityDeletionOrUpdateAdapter<HistoryDetailModal>(__db) {
      @Override
      protected String createQuery() {
        // Only the primary key takes part in the delete.
        return "DELETE FROM `historyDetailTable` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryDetailModal value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfHistoryModal = new EntityDeletionOrUpdateAdapter<HistoryModal>(__db) {
      @Override
      protected String createQuery() {
        // The SET list includes id itself and the WHERE clause matches the same id, so the row
        // keeps its identity.
        return "UPDATE OR ABORT `historyTable` SET `id` = ?,`historyTitle` = ?,`historyExerciseType` = ?,`userID` = ?,`historyMapSnapID` = ?,`historyMapSnapPath` = ?,`historyMaxAltitude` = ?,`historySTimeStamp` = ?,`historyETimeStamp` = ?,`historyTotalSteps` = ?,`historyTotalDistance` = ?,`historyMaxSpeed` = ?,`historyAverageSpeed` = ?,`historyTotalCalories` = ?,`historySLat` = ?,`historySLng` = ?,`historyELat` = ?,`historyELng` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryModal value) {
        // Indexes 1 to 18 follow the SET list; index 19 is the WHERE id.
        stmt.bindLong(1, value.getId());
        if (value.getHistoryTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHistoryTitle());
        }
        if (value.getHistoryExerciseType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHistoryExerciseType());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserID());
        }
        stmt.bindLong(5, value.getHistoryMapSnapID());
        if (value.getHistoryMapSnapPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHistoryMapSnapPath());
        }
        stmt.bindDouble(7, value.getHistoryMaxAltitude());
        stmt.bindLong(8, value.getHistorySTimeStamp());
        stmt.bindLong(9, value.getHistoryETimeStamp());
        stmt.bindLong(10, value.getHistoryTotalSteps());
        stmt.bindDouble(11, value.getHistoryTotalDistance());
        stmt.bindDouble(12, value.getHistoryMaxSpeed());
        stmt.bindDouble(13, value.getHistoryAverageSpeed());
        stmt.bindDouble(14, value.getHistoryTotalCalories());
        stmt.bindDouble(15, value.getHistorySLat());
        stmt.bindDouble(16, value.getHistorySLng());
        stmt.bindDouble(17, value.getHistoryELat());
        stmt.bindDouble(18, value.getHistoryELng());
        // Bound from the same getId as index 1, so this update can never move a row to another id;
        // an id with no stored row updates nothing.
        stmt.bindLong(19, value.getId());
      }
    };
    this.__updateAdapterOfHistoryDetailModal = new EntityDeletionOrUpdateAdapter<HistoryDetailModal>(__db) {
      @Override
      protected String createQuery() {
        // Same pattern as the history update: every column is set and the row is found by its
        // current id.
        return "UPDATE OR ABORT `historyDetailTable` SET `id` = ?,`historyID` = ?,`timeStamp` = ?,`photoPath` = ?,`photoUrl` = ?,`steps` = ?,`currentAltitude` = ?,`distance` = ?,`currentSpeed` = ?,`calories` = ?,`exerciseType` = ?,`userID` = ?,`currentLat` = ?,`currentLng` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, HistoryDetailModal value) {
        // Indexes 1 to 14 follow the SET list; index 15 is the WHERE id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getHistoryID());
        stmt.bindLong(3, value.getTimeStamp());
        if (value.getPhotoPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhotoPath());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhotoUrl());
        }
        stmt.bindLong(6, value.getSteps());
        stmt.bindDouble(7, value.getCurrentAltitude());
        stmt.bindDouble(8, value.getDistance());
        stmt.bindDouble(9, value.getCurrentSpeed());
        stmt.bindDouble(10, value.getCalories());
        if (value.getExerciseType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExerciseType());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUserID());
        }
        stmt.bindDouble(13, value.getCurrentLat());
        stmt.bindDouble(14, value.getCurrentLng());
        // Same id as index 1, so the detail row is matched and rewritten in place.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllHistoryModels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every history row is removed, and this statement names only
        // historyTable.
        final String _query = "DELETE FROM historyTable";
        return _query;
      }
    };
  }

  // Returns the row id of the inserted history from insertAndReturnId; with id 0 that is the id
  // SQLite assigned, which callers can use as historyID for detail rows.
  @Override
  public long insert(final HistoryModal model) {
    // Guards against calling this blocking method from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHistoryModal.insertAndReturnId(model);
      // Marking success before endTransaction commits the insert; if insertAndReturnId throws,
      // this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<HistoryDetailModal> historyDetailModalArrayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryDetailModal.insert(historyDetailModalArrayList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryModal model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistoryModal.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryDetailModal historyDetailModal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistoryDetailModal.handle(historyDetailModal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final HistoryModal model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfHistoryModal.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final HistoryDetailModal historyDetailModal) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfHistoryDetailModal.handle(historyDetailModal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<HistoryDetailModal> historyDetailModalArrayList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfHistoryDetailModal.handleMultiple(historyDetailModalArrayList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllHistoryModels() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement returns
    // to its pool even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHistoryModels.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllHistoryModels.release(_stmt);
    }
  }

  @Override
  public HistoryModal getHistoryModelDetail(final long id) {
    final String _sql = "SELECT * FROM historyTable where id=?";
    // Pooled query sized for one argument; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is closed in finally on every path, including a throw while reading columns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because the query uses SELECT *; a missing column throws instead
      // of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHistoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTitle");
      final int _cursorIndexOfHistoryExerciseType = CursorUtil.getColumnIndexOrThrow(_cursor, "historyExerciseType");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfHistoryMapSnapID = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapID");
      final int _cursorIndexOfHistoryMapSnapPath = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapPath");
      final int _cursorIndexOfHistoryMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxAltitude");
      final int _cursorIndexOfHistorySTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historySTimeStamp");
      final int _cursorIndexOfHistoryETimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historyETimeStamp");
      final int _cursorIndexOfHistoryTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalSteps");
      final int _cursorIndexOfHistoryTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalDistance");
      final int _cursorIndexOfHistoryMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxSpeed");
      final int _cursorIndexOfHistoryAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyAverageSpeed");
      final int _cursorIndexOfHistoryTotalCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalCalories");
      final int _cursorIndexOfHistorySLat = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLat");
      final int _cursorIndexOfHistorySLng = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLng");
      final int _cursorIndexOfHistoryELat = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELat");
      final int _cursorIndexOfHistoryELng = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELng");
      final HistoryModal _result;
      // Only the first row is read; since id is the primary key there is at most one match.
      if(_cursor.moveToFirst()) {
        _result = new HistoryModal();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setHistoryTitle(_cursor.isNull(_cursorIndexOfHistoryTitle) ? null : _cursor.getString(_cursorIndexOfHistoryTitle));
        _result.setHistoryExerciseType(_cursor.isNull(_cursorIndexOfHistoryExerciseType) ? null : _cursor.getString(_cursorIndexOfHistoryExerciseType));
        _result.setUserID(_cursor.isNull(_cursorIndexOfUserID) ? null : _cursor.getString(_cursorIndexOfUserID));
        // Read as int from a column that was bound as a long.
        _result.setHistoryMapSnapID(_cursor.getInt(_cursorIndexOfHistoryMapSnapID));
        _result.setHistoryMapSnapPath(_cursor.isNull(_cursorIndexOfHistoryMapSnapPath) ? null : _cursor.getString(_cursorIndexOfHistoryMapSnapPath));
        _result.setHistoryMaxAltitude(_cursor.getDouble(_cursorIndexOfHistoryMaxAltitude));
        _result.setHistorySTimeStamp(_cursor.getLong(_cursorIndexOfHistorySTimeStamp));
        _result.setHistoryETimeStamp(_cursor.getLong(_cursorIndexOfHistoryETimeStamp));
        _result.setHistoryTotalSteps(_cursor.getInt(_cursorIndexOfHistoryTotalSteps));
        _result.setHistoryTotalDistance(_cursor.getDouble(_cursorIndexOfHistoryTotalDistance));
        _result.setHistoryMaxSpeed(_cursor.getDouble(_cursorIndexOfHistoryMaxSpeed));
        _result.setHistoryAverageSpeed(_cursor.getDouble(_cursorIndexOfHistoryAverageSpeed));
        _result.setHistoryTotalCalories(_cursor.getDouble(_cursorIndexOfHistoryTotalCalories));
        _result.setHistorySLat(_cursor.getDouble(_cursorIndexOfHistorySLat));
        _result.setHistorySLng(_cursor.getDouble(_cursorIndexOfHistorySLng));
        _result.setHistoryELat(_cursor.getDouble(_cursorIndexOfHistoryELat));
        _result.setHistoryELng(_cursor.getDouble(_cursorIndexOfHistoryELng));
      } else {
        // No row for the id: the caller receives null, not an empty model.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<HistoryModal>> getAllHistoryModels() {
    final String _sql = "SELECT * FROM historyTable ORDER BY id DESC";
    // Acquired once and reused on every rerun of call, so it must outlive this method; it is
    // released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches historyTable only, and false means each query run is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"historyTable"}, false, new Callable<List<HistoryModal>>() {
      @Override
      public List<HistoryModal> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHistoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTitle");
          final int _cursorIndexOfHistoryExerciseType = CursorUtil.getColumnIndexOrThrow(_cursor, "historyExerciseType");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfHistoryMapSnapID = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapID");
          final int _cursorIndexOfHistoryMapSnapPath = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapPath");
          final int _cursorIndexOfHistoryMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxAltitude");
          final int _cursorIndexOfHistorySTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historySTimeStamp");
          final int _cursorIndexOfHistoryETimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historyETimeStamp");
          final int _cursorIndexOfHistoryTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalSteps");
          final int _cursorIndexOfHistoryTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalDistance");
          final int _cursorIndexOfHistoryMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxSpeed");
          final int _cursorIndexOfHistoryAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyAverageSpeed");
          final int _cursorIndexOfHistoryTotalCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalCalories");
          final int _cursorIndexOfHistorySLat = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLat");
          final int _cursorIndexOfHistorySLng = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLng");
          final int _cursorIndexOfHistoryELat = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELat");
          final int _cursorIndexOfHistoryELng = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELng");
          // Presized from the row count; an empty table yields an empty list, not null.
          final List<HistoryModal> _result = new ArrayList<HistoryModal>(_cursor.getCount());
          // Rows keep the query's ORDER BY id DESC, so index 0 is the highest id.
          while(_cursor.moveToNext()) {
            final HistoryModal _item;
            _item = new HistoryModal();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setHistoryTitle(_cursor.isNull(_cursorIndexOfHistoryTitle) ? null : _cursor.getString(_cursorIndexOfHistoryTitle));
            _item.setHistoryExerciseType(_cursor.isNull(_cursorIndexOfHistoryExerciseType) ? null : _cursor.getString(_cursorIndexOfHistoryExerciseType));
            _item.setUserID(_cursor.isNull(_cursorIndexOfUserID) ? null : _cursor.getString(_cursorIndexOfUserID));
            _item.setHistoryMapSnapID(_cursor.getInt(_cursorIndexOfHistoryMapSnapID));
            _item.setHistoryMapSnapPath(_cursor.isNull(_cursorIndexOfHistoryMapSnapPath) ? null : _cursor.getString(_cursorIndexOfHistoryMapSnapPath));
            _item.setHistoryMaxAltitude(_cursor.getDouble(_cursorIndexOfHistoryMaxAltitude));
            _item.setHistorySTimeStamp(_cursor.getLong(_cursorIndexOfHistorySTimeStamp));
            _item.setHistoryETimeStamp(_cursor.getLong(_cursorIndexOfHistoryETimeStamp));
            _item.setHistoryTotalSteps(_cursor.getInt(_cursorIndexOfHistoryTotalSteps));
            _item.setHistoryTotalDistance(_cursor.getDouble(_cursorIndexOfHistoryTotalDistance));
            _item.setHistoryMaxSpeed(_cursor.getDouble(_cursorIndexOfHistoryMaxSpeed));
            _item.setHistoryAverageSpeed(_cursor.getDouble(_cursorIndexOfHistoryAverageSpeed));
            _item.setHistoryTotalCalories(_cursor.getDouble(_cursorIndexOfHistoryTotalCalories));
            _item.setHistorySLat(_cursor.getDouble(_cursorIndexOfHistorySLat));
            _item.setHistorySLng(_cursor.getDouble(_cursorIndexOfHistorySLng));
            _item.setHistoryELat(_cursor.getDouble(_cursorIndexOfHistoryELat));
            _item.setHistoryELng(_cursor.getDouble(_cursorIndexOfHistoryELng));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement when the callable is reclaimed by the garbage collector,
      // since reruns need it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long getRecentHistoryID() {
    final String _sql = "SELECT id FROM historyTable ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column, the id.
        _result = _cursor.getLong(0);
      } else {
        // Empty table: 0 is returned instead of null because the return type is a primitive long.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<HistoryWithDetails>> getAllHistoryModelsWithDetails() {
    final String _sql = "SELECT * FROM historyTable ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched, so inserting or editing a detail row alone also refreshes the
    // result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"historyDetailTable","historyTable"}, false, new Callable<List<HistoryWithDetails>>() {
      @Override
      public List<HistoryWithDetails> call() throws Exception {
        // The cursor is walked twice, first to collect ids and then to build results, so it must
        // support moving back to its start.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHistoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTitle");
          final int _cursorIndexOfHistoryExerciseType = CursorUtil.getColumnIndexOrThrow(_cursor, "historyExerciseType");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfHistoryMapSnapID = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapID");
          final int _cursorIndexOfHistoryMapSnapPath = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMapSnapPath");
          final int _cursorIndexOfHistoryMaxAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxAltitude");
          final int _cursorIndexOfHistorySTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historySTimeStamp");
          final int _cursorIndexOfHistoryETimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "historyETimeStamp");
          final int _cursorIndexOfHistoryTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalSteps");
          final int _cursorIndexOfHistoryTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalDistance");
          final int _cursorIndexOfHistoryMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyMaxSpeed");
          final int _cursorIndexOfHistoryAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "historyAverageSpeed");
          final int _cursorIndexOfHistoryTotalCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "historyTotalCalories");
          final int _cursorIndexOfHistorySLat = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLat");
          final int _cursorIndexOfHistorySLng = CursorUtil.getColumnIndexOrThrow(_cursor, "historySLng");
          final int _cursorIndexOfHistoryELat = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELat");
          final int _cursorIndexOfHistoryELng = CursorUtil.getColumnIndexOrThrow(_cursor, "historyELng");
          // First pass: collect the history ids whose detail rows are to be loaded.
          final LongSparseArray<ArrayList<HistoryDetailModal>> _collectionMHistoryDetailModal = new LongSparseArray<ArrayList<HistoryDetailModal>>();
          while(_cursor.moveToNext()) {
            final Long _tmpKey;
            // A null id gives no key, so that row gets no slot in the map.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
            }
            if (_tmpKey != null) {
              // Each id gets one empty list even if it appears in several rows, so the batched
              // fetch binds it only once.
              if (!_collectionMHistoryDetailModal.containsKey(_tmpKey)) {
                _collectionMHistoryDetailModal.put(_tmpKey, new ArrayList<HistoryDetailModal>());
              }
            }
          }
          // Rewinds to before the first row; without this the second loop's moveToNext would find
          // no rows and the result would be empty.
          _cursor.moveToPosition(-1);
          // Fills each list in the map in place with the detail rows whose historyID equals its
          // key.
          __fetchRelationshipHistoryDetailTableAsRoomHistoryDetailModal(_collectionMHistoryDetailModal);
          // One entry per cursor row, in the same newest-first order.
          final List<HistoryWithDetails> _result = new ArrayList<HistoryWithDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryModal _item_1;
            // A row with every column null yields no history entity.
            final boolean _isNull;
            _isNull = _cursor.isNull(_cursorIndexOfId)
                && _cursor.isNull(_cursorIndexOfHistoryTitle)
                && _cursor.isNull(_cursorIndexOfHistoryExerciseType)
                && _cursor.isNull(_cursorIndexOfUserID)
                && _cursor.isNull(_cursorIndexOfHistoryMapSnapID)
                && _cursor.isNull(_cursorIndexOfHistoryMapSnapPath)
                && _cursor.isNull(_cursorIndexOfHistoryMaxAltitude)
                && _cursor.isNull(_cursorIndexOfHistorySTimeStamp)
                && _cursor.isNull(_cursorIndexOfHistoryETimeStamp)
                && _cursor.isNull(_cursorIndexOfHistoryTotalSteps)
                && _cursor.isNull(_cursorIndexOfHistoryTotalDistance)
                && _cursor.isNull(_cursorIndexOfHistoryMaxSpeed)
                && _cursor.isNull(_cursorIndexOfHistoryAverageSpeed)
                && _cursor.isNull(_cursorIndexOfHistoryTotalCalories)
                && _cursor.isNull(_cursorIndexOfHistorySLat)
                && _cursor.isNull(_cursorIndexOfHistorySLng)
                && _cursor.isNull(_cursorIndexOfHistoryELat)
                && _cursor.isNull(_cursorIndexOfHistoryELng);
            // An all-null row gives a HistoryWithDetails whose history is null.
            if (_isNull) {
              _item_1 = null;
            } else {
              _item_1 = new HistoryModal();
              _item_1.setId(_cursor.getLong(_cursorIndexOfId));
              _item_1.setHistoryTitle(_cursor.isNull(_cursorIndexOfHistoryTitle) ? null : _cursor.getString(_cursorIndexOfHistoryTitle));
              _item_1.setHistoryExerciseType(_cursor.isNull(_cursorIndexOfHistoryExerciseType) ? null : _cursor.getString(_cursorIndexOfHistoryExerciseType));
              _item_1.setUserID(_cursor.isNull(_cursorIndexOfUserID) ? null : _cursor.getString(_cursorIndexOfUserID));
              _item_1.setHistoryMapSnapID(_cursor.getInt(_cursorIndexOfHistoryMapSnapID));
              _item_1.setHistoryMapSnapPath(_cursor.isNull(_cursorIndexOfHistoryMapSnapPath) ? null : _cursor.getString(_cursorIndexOfHistoryMapSnapPath));
              _item_1.setHistoryMaxAltitude(_cursor.getDouble(_cursorIndexOfHistoryMaxAltitude));
              _item_1.setHistorySTimeStamp(_cursor.getLong(_cursorIndexOfHistorySTimeStamp));
              _item_1.setHistoryETimeStamp(_cursor.getLong(_cursorIndexOfHistoryETimeStamp));
              _item_1.setHistoryTotalSteps(_cursor.getInt(_cursorIndexOfHistoryTotalSteps));
              _item_1.setHistoryTotalDistance(_cursor.getDouble(_cursorIndexOfHistoryTotalDistance));
              _item_1.setHistoryMaxSpeed(_cursor.getDouble(_cursorIndexOfHistoryMaxSpeed));
              _item_1.setHistoryAverageSpeed(_cursor.getDouble(_cursorIndexOfHistoryAverageSpeed));
              _item_1.setHistoryTotalCalories(_cursor.getDouble(_cursorIndexOfHistoryTotalCalories));
              _item_1.setHistorySLat(_cursor.getDouble(_cursorIndexOfHistorySLat));
              _item_1.setHistorySLng(_cursor.getDouble(_cursorIndexOfHistorySLng));
              _item_1.setHistoryELat(_cursor.getDouble(_cursorIndexOfHistoryELat));
              _item_1.setHistoryELng(_cursor.getDouble(_cursorIndexOfHistoryELng));
            }
            final ArrayList<HistoryDetailModal> _tmpHistoryDetailTableCollection;
            final Long _tmpKey_1;
            // Recomputes the row's id to look up the list the fetch filled for it.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey_1 = null;
            } else {
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            }
            if (_tmpKey_1 != null) {
              // Every non-null id was put in the map during the first pass, so this finds a list;
              // it is empty when the history has no detail rows.
              _tmpHistoryDetailTableCollection = _collectionMHistoryDetailModal.get(_tmpKey_1);
            } else {
              // A row without an id gets a fresh empty list, so no entry ends up with a null
              // detail list.
              _tmpHistoryDetailTableCollection = new ArrayList<HistoryDetailModal>();
            }
            // The parent and its children are paired here; the detail list is the same object the
            // fetch filled.
            final HistoryWithDetails _item = new HistoryWithDetails(_item_1,_tmpHistoryDetailTableCollection);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<StepsFilterModel> getStepsFilterModals(final String filterTimeQuery,
      final long startMillis, final long endMillis) {
    // Timestamps are stored in milliseconds, and 'unixepoch' expects seconds, so 3,600,000 ms
    // becomes 3,600 s. The grouping format comes from filterTimeQuery, and the label is its last
    // field: '%Y:%m:%d %H' groups by hour and labels the hour ('%H'), '%Y:%m:%d' labels the day
    // ('%d') and '%Y:%m' the month ('%m'). A null format keeps the hour label.
    final String _sql = "SELECT SUM(steps) steps, strftime(ifnull(substr(?3, -2), '%H'), timestamp / 1000, 'unixepoch', 'localtime') timeStamp\n"
            + "FROM historyDetailTable where timeStamp>=?1 AND timeStamp<=?2 GROUP BY strftime (?3,timestamp/1000,'unixepoch', 'localtime')";
    // Three arguments: the SQL names them ?1, ?2 and ?3, so the format in ?3 is used twice but
    // bound once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Example: startMillis 1,000 and endMillis 5,000 keep rows with timeStamp from 1,000 to 5,000
    // inclusive.
    _statement.bindLong(_argIndex, startMillis);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endMillis);
    _argIndex = 3;
    // A null format is bound as SQL NULL rather than passed to bindString.
    if (filterTimeQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterTimeQuery);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only buckets that have at least one row appear; a range with no rows gives an empty list.
      final List<StepsFilterModel> _result = new ArrayList<StepsFilterModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StepsFilterModel _item;
        _item = new StepsFilterModel();
        // Column 0 is SUM(steps) for the bucket.
        _item.setSteps(_cursor.getInt(0));
        // The label text, e.g. the hour "09", is parsed as a decimal number and becomes 9.
        _item.setTimeStamp(Long.parseLong(_cursor.getString(1)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converters, since every column here maps to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills the lists in _map with detail rows whose historyID equals the list's key; keys with no
  // matching rows keep empty lists.
  private void __fetchRelationshipHistoryDetailTableAsRoomHistoryDetailModal(
      final LongSparseArray<ArrayList<HistoryDetailModal>> _map) {
    // An empty map needs no query and would otherwise produce an IN clause with no values.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Each chunk stays within the bind limit and is passed back into this method; e.g. 1,200
      // keys under a limit of 999 go as 999 and then 201.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipHistoryDetailTableAsRoomHistoryDetailModal(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds the IN list with one placeholder per key; e.g. three keys give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`historyID`,`timeStamp`,`photoPath`,`photoUrl`,`steps`,`currentAltitude`,`distance`,`currentSpeed`,`calories`,`exerciseType`,`userID`,`currentLat`,`currentLng` FROM `historyDetailTable` WHERE `historyID` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Sized by the key count so every placeholder has an argument.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binds keys in the map's key order, starting at argument 1 and matching the placeholders one
    // to one.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the result has no historyID column, rows cannot be matched to parents, so the lists are
      // left empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "historyID");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes follow the explicit column list in the SELECT above; reordering either one
      // without the other reads wrong fields.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfHistoryID_1 = 1;
      final int _cursorIndexOfTimeStamp = 2;
      final int _cursorIndexOfPhotoPath = 3;
      final int _cursorIndexOfPhotoUrl = 4;
      final int _cursorIndexOfSteps = 5;
      final int _cursorIndexOfCurrentAltitude = 6;
      final int _cursorIndexOfDistance = 7;
      final int _cursorIndexOfCurrentSpeed = 8;
      final int _cursorIndexOfCalories = 9;
      final int _cursorIndexOfExerciseType = 10;
      final int _cursorIndexOfUserID = 11;
      final int _cursorIndexOfCurrentLat = 12;
      final int _cursorIndexOfCurrentLng = 13;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose historyID has no list in the map is skipped.
        final ArrayList<HistoryDetailModal> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final HistoryDetailModal _item_1;
          _item_1 = new HistoryDetailModal();
          _item_1.setId(_cursor.getLong(_cursorIndexOfId));
          _item_1.setHistoryID(_cursor.getLong(_cursorIndexOfHistoryID_1));
          _item_1.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
          _item_1.setPhotoPath(_cursor.isNull(_cursorIndexOfPhotoPath) ? null : _cursor.getString(_cursorIndexOfPhotoPath));
          _item_1.setPhotoUrl(_cursor.isNull(_cursorIndexOfPhotoUrl) ? null : _cursor.getString(_cursorIndexOfPhotoUrl));
          _item_1.setSteps(_cursor.getInt(_cursorIndexOfSteps));
          _item_1.setCurrentAltitude(_cursor.getDouble(_cursorIndexOfCurrentAltitude));
          _item_1.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
          _item_1.setCurrentSpeed(_cursor.getDouble(_cursorIndexOfCurrentSpeed));
          _item_1.setCalories(_cursor.getDouble(_cursorIndexOfCalories));
          _item_1.setExerciseType(_cursor.isNull(_cursorIndexOfExerciseType) ? null : _cursor.getString(_cursorIndexOfExerciseType));
          _item_1.setUserID(_cursor.isNull(_cursorIndexOfUserID) ? null : _cursor.getString(_cursorIndexOfUserID));
          _item_1.setCurrentLat(_cursor.getDouble(_cursorIndexOfCurrentLat));
          _item_1.setCurrentLng(_cursor.getDouble(_cursorIndexOfCurrentLng));
          // Appended in the order the cursor returns rows; the query has no ORDER BY, so that
          // order is not fixed by the SQL.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
