/*
 * Shows a three-column grid of photos whose paths arrive in the launching intent's
 * "photosPathList" string-list extra, handing that list unchanged to HistoryDetailPhotosAdapter.
 */
package room;

import adapters.HistoryDetailPhotosAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.util.ArrayList;

public class HistoryPhotosActivity extends ParentDGActivity {

    RecyclerView rvPhotos;
    ArrayList<String> photosPathList;
    HistoryDetailPhotosAdapter historyDetailPhotosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_images);

        rvPhotos = findViewById(R.id.rvPhotos);

        // Null when the intent carries no such extra; the adapter receives whatever is here.
        photosPathList = getIntent().getStringArrayListExtra
                ("photosPathList");


        GridLayoutManager manager = new GridLayoutManager(context, 3);
        historyDetailPhotosAdapter =
                new HistoryDetailPhotosAdapter(context, photosPathList);
        rvPhotos.setAdapter(historyDetailPhotosAdapter);
        rvPhotos.setLayoutManager(manager);

        // Draws a horizontal line under each cell, with no lines between columns.
        rvPhotos.addItemDecoration
                (new DividerItemDecoration(context,
                        DividerItemDecoration.VERTICAL));

    }

    /**
     * Takes a View so it fits the signature of layout click handlers; it ends the screen through
     * the normal back handling.
     */
    public void finishActivity(View view) {

        onBackPressed();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
