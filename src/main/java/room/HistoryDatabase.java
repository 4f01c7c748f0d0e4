package room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The trips database: historyTable and its detail rows in historyDetailTable. Callers query it
 * synchronously, so main-thread queries are allowed.
 */
@Database(entities = {HistoryModal.class, HistoryDetailModal.class}, version = 1, exportSchema = false)
public abstract class HistoryDatabase extends RoomDatabase {

    private static HistoryDatabase historyDGDatabase;

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (historyDGDatabase == null) {
            historyDGDatabase = Room.databaseBuilder(context.getApplicationContext(), HistoryDatabase.class, "history_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return historyDGDatabase;
    }

    /**
     * Concrete on purpose: the DAO implementation is the handwritten HistoryListingDAO_Impl, so Room
     * generates only this database's own implementation.
     */
    public HistoryListingDAO Dao() {
        return new HistoryListingDAO_Impl(this);
    }
}
