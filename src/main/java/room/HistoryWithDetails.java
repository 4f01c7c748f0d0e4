/*
 * Pairs one HistoryModal with its detail rows: Room fills the list with every HistoryDetailModal
 * whose historyID equals the session's id, which HistoryRVAdapter then lists per session.
 */
package room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class HistoryWithDetails {

    // One-To-Many Relation between these two Modals
    @Embedded
    public HistoryModal historyModal;

    @Relation(parentColumn = "id", entityColumn = "historyID")
    public List<HistoryDetailModal> historyDetailModalList;

    public HistoryWithDetails(HistoryModal historyModal, List<HistoryDetailModal> historyDetailModalList) {
        this.historyModal = historyModal;
        this.historyDetailModalList = historyDetailModalList;
    }

}
