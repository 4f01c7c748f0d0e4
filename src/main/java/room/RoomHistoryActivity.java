package room;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Lists all saved histories, newest first. Swiping a row deletes it, and tapping a row appends
 * "_updated" to its title and to its details' exercise types.
 */
public class RoomHistoryActivity extends AppCompatActivity {

    // Class member variables
    // Recycler View
    private RecyclerView historyRV;
    // View model that controls the data of this activity
    private ViewModal viewmodal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_history);

        // initializing each variable to its layout
        historyRV = findViewById(R.id.rvHistory);

        // adding layout manager to our recyclerView
        historyRV.setLayoutManager(new LinearLayoutManager(this));
        historyRV.setHasFixedSize(true);

        // With empty unit strings, distance is shown in meters with no unit suffix.
        final HistoryRVAdapter adapter = new HistoryRVAdapter
                (RoomHistoryActivity.this, "", "", "");
        // setting adapter class for our recyclerView
        historyRV.setAdapter(adapter);

        // ViewModelProvider will provide the instance
        // from which we can get all the historys
        viewmodal = ViewModelProviders.of(this).
                get(ViewModal.class);

        // The observer is tied to this activity's lifecycle. Each emission replaces the whole
        // list, and the adapter diffs it against the previous one.
        viewmodal.getAllHistoryModels().observe(this, new Observer<List<HistoryWithDetails>>() {
            @Override
            public void onChanged(@Nullable List<HistoryWithDetails> models) {
                // When history models variable is updated this method
                // is called and we will be updating the submitList
                // and set it to new History Modals list
                adapter.submitList(models);
            }
        });

        FloatingActionButton fabAdd  = findViewById(R.id.idFABAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Adding ItemTouchHelper for swiping one item out of recyclerView
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false disables drag-reordering, so only swipes are handled.
                return false;
            }


            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // When the swipe event is called and will be deleting the history
                // modal stored in our database

                viewmodal.delete(adapter.getHistoryModelAt(viewHolder.getAdapterPosition()));
                // The row leaves the screen only when the observed list re-emits without it.
                Toast.makeText(RoomHistoryActivity.this, "History deleted", Toast.LENGTH_SHORT).show();

            }

            // Setting recyclerView and its view as swipe able
        }).attachToRecyclerView(historyRV);

        adapter.setOnItemClickListener(new HistoryRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HistoryWithDetails clickedHistoryWithDetails) {

                // We are just changing title and exercise type of History and then
                // passing the updated model object to update method of ViewModal
                // which contains database program in it and changes will be done

                Type type = new TypeToken<HistoryWithDetails>(){}.getType();

                // deep copy of the clicked item
                HistoryWithDetails newHistoryWithDetails =
                        new Gson().fromJson
                                (new Gson().toJson(clickedHistoryWithDetails), type);

                List<HistoryDetailModal> historyDetailModalList = newHistoryWithDetails.historyDetailModalList;

                // Each tap appends another suffix, so repeated taps accumulate "_updated_updated"
                // and so on.
                for(int i = 0; i < historyDetailModalList.size(); i++){
                    historyDetailModalList.get(i).setExerciseType
                            (historyDetailModalList.get(i).getExerciseType() + "_updated");
                }

                newHistoryWithDetails.historyModal.setHistoryTitle
                        (newHistoryWithDetails.historyModal.getHistoryTitle() + "_updated");

                viewmodal.update(newHistoryWithDetails);

            }

            @Override
            public void onDotsClick(HistoryWithDetails clickedHistoryWithDetails, View view) {


            }

        });

    }

}
