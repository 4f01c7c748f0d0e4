package room;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import model.StepsFilterModel;

//Class for ViewModal which will hold live data and observable
public class ViewModal extends AndroidViewModel {

    private HistoryListingDAO historyListingDAO;
    private LiveData<List<HistoryWithDetails>> allHistoryModels;
    private long recentHistoryID;
    List<StepsFilterModel> allStepsFilterModals;//Result of the DAO method for filtering data by start and end dates

    public ViewModal(Application application) {
        super(application);
        HistoryDatabase db = HistoryDatabase.getInstance(application);
        historyListingDAO = db.Dao();
        allHistoryModels = historyListingDAO.getAllHistoryModelsWithDetails();
        // This is read when the ViewModal is built. getRecentHistoryID reads it again, so later
        // inserts are seen.
        recentHistoryID = historyListingDAO.getRecentHistoryID();
    }

    //Function to return HistoryModal detail from database
    public HistoryModal getHistoryModelDetail(long historyID) {
        // This runs synchronously on the caller's thread, unlike insert, update and delete.
        return historyListingDAO.getHistoryModelDetail(historyID);
    }

    //Function to return StepsFilterModel detail from database
    public List<StepsFilterModel> getStepsFilterModals(String filterQuery,long startdate,long enddate ) {
        // The result is also kept in allStepsFilterModals, which each call overwrites.
        return allStepsFilterModals = historyListingDAO.getStepsFilterModals(filterQuery,startdate,enddate);
    }

    //Function to insert HistoryModal with   HistoryDetailModal together with historyID in database
    public void insert(HistoryWithDetails historyWithDetails) {
        // This returns at once and the insert finishes later on a background thread. Only then
        // does getRecentHistoryID return the new id.
        new InsertHistoryModelAsyncTask(historyListingDAO).execute(historyWithDetails);
    }

    //Function to update HistoryModal with HistoryDetailModal together with historyID in database
    public void update(HistoryWithDetails historyWithDetails) {
        new UpdateHistoryModelAsyncTask(historyListingDAO).execute(historyWithDetails);
    }

    //Function to delete HistoryModal from database
    public void delete(HistoryModal historymodal) {
        new DeleteHistoryModelAsyncTask(historyListingDAO).execute(historymodal);
    }

    //Function to delete all HistoryModal from database
    public void deleteAllHistoryModels() {
        new DeleteAllHistoryModelsAsyncTask(historyListingDAO).execute();
    }

    //Function to get all HistoryModal details from database
    public LiveData<List<HistoryWithDetails>> getAllHistoryModels() {
        return allHistoryModels;
    }

    //Function to get recent inserted HistoryModal ID
    public long getRecentHistoryID() {
        return recentHistoryID = historyListingDAO.getRecentHistoryID();
    }

    //Async Task that runs on separate thread to implement insertion in database - HistoryModal with HistoryDetailModal list of steps
    private static class InsertHistoryModelAsyncTask extends AsyncTask<HistoryWithDetails, Void, Void> {
        private HistoryListingDAO historyListingDAO;

        private InsertHistoryModelAsyncTask(HistoryListingDAO historyListingDAO) {
            this.historyListingDAO = historyListingDAO;
        }

        @Override
        protected Void doInBackground(HistoryWithDetails... historyModels) {
            // The parent row is inserted first because its generated id is needed as the historyID
            // of every detail row. Only the first argument is used; any further arguments are
            // ignored.
            long id = historyListingDAO.insert(historyModels[0].historyModal);
            // Each detail is stamped with the new parent id before the bulk insert, so the details
            // point to the row just created. The detail list must not be null, because the
            // for-each loop would throw.
            for (HistoryDetailModal historydetail :historyModels[0].historyDetailModalList){
                historydetail.setHistoryID(id);
            }
            historyListingDAO.insert(historyModels[0].historyDetailModalList);
            return null;
        }
    }
    //Async Task that runs on separate thread to implement updation in database - HistoryModal with HistoryDetailModal list of steps
    private static class UpdateHistoryModelAsyncTask extends AsyncTask<HistoryWithDetails, Void, Void> {
        private HistoryListingDAO historyListingDAO;

        private UpdateHistoryModelAsyncTask(HistoryListingDAO historyListingDAO) {
            this.historyListingDAO = historyListingDAO;
        }

        @Override
        protected Void doInBackground(HistoryWithDetails... historyModels) {
            // Nothing here sets historyID, so each detail must already carry its parent's id when
            // passed in.
            historyListingDAO.update(historyModels[0].historyModal);
            historyListingDAO.update(historyModels[0].historyDetailModalList);
            return null;
        }
    }

    //Async Task that runs on separate thread to implement Deletion from  database - HistoryModal
    private static class DeleteHistoryModelAsyncTask extends AsyncTask<HistoryModal, Void, Void> {
        private HistoryListingDAO historyListingDAO;

        private DeleteHistoryModelAsyncTask(HistoryListingDAO historyListingDAO) {
            this.historyListingDAO = historyListingDAO;
        }

        @Override
        protected Void doInBackground(HistoryModal... historyModels) {
            // Only the parent row is passed to the DAO here. No detail rows are handled in this
            // task.
            historyListingDAO.delete(historyModels[0]);
            return null;
        }
    }

    //Async Task that runs on separate thread to implement all Deletion from  database - HistoryModal
    private static class DeleteAllHistoryModelsAsyncTask extends AsyncTask<Void, Void, Void> {
        private HistoryListingDAO historyListingDAO;

        private DeleteAllHistoryModelsAsyncTask(HistoryListingDAO historyListingDAO) {
            this.historyListingDAO = historyListingDAO;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            historyListingDAO.deleteAllHistoryModels();
            return null;
        }
    }
}
