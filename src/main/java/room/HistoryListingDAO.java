package room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

import model.StepsFilterModel;

/**
 * Room DAO for historyTable and its historyDetailTable rows. HistoryDatabase hands out the
 * implementation, HistoryListingDAO_Impl.
 */
@Dao
public interface HistoryListingDAO {

    // Inserts HistoryModal object in our database
    // and returns the id of the inserted row
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(HistoryModal model);

    /**
     * A detail row whose key already exists is skipped, and the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<HistoryDetailModal> models);

    // Updates HistoryModal object in our database
    @Update
    void update(HistoryModal model);

    // Updates HistoryDetailModal object in our database
    @Update
    void update(HistoryDetailModal model);

    // Updates a list of HistoryDetailModal objects in our
    // database
    @Update
    void update(List<HistoryDetailModal> models);

    // Deletes HistoryModal object in our database
    @Delete
    void delete(HistoryModal model);

    // Deletes HistoryDetailModal object in our database
    @Delete
    void delete(HistoryDetailModal model);

    // Deletes all History exercises from our database
    @Query("DELETE FROM Historys")
    void deleteAllHistoryModels();

    /**
     * Returns null when no history has this id.
     */
    @Transaction
    @Query("SELECT * FROM Historys Where id=:historyID")
    HistoryModal getHistoryModelDetail(long historyID);

    // newest first
    @Transaction
    @Query("SELECT * FROM Historys ORDER BY id DESC")
    LiveData<List<HistoryModal>> getAllHistoryModels();

    // newest first
    @Transaction
    @Query("SELECT * FROM Historys ORDER BY id DESC")
    LiveData<List<HistoryWithDetails>> getAllHistoryModelsWithDetails();

    @Query("SELECT max(id) FROM Historys ")
    long getRecentHistoryID();

    /**
     * Both time bounds are exclusive, so a row stamped exactly at startTime or endTime is left
     * out. Results come back in id order.
     */
    @Transaction
    @Query("SELECT * FROM HistoryExercise WHERE exerciseType =:exerciseType AND currentTimeStamp > :startTime " +
            "AND currentTimeStamp < :endTime ORDER BY id")
    List<StepsFilterModel> getStepsFilterModals
            (String exerciseType, long startTime, long endTime);
}
