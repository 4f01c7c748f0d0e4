/*
 * Shows a grid or list of photo thumbnails from a list of image URLs, loading each with Glide.
 * When this adapter runs inside MainDGDGActivity, the item count is capped. Tapping a thumbnail
 * opens GalleryViewDGPagerActivity and passes it the whole URL list and the tapped index, so the
 * gallery can start at that photo.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.util.ArrayList;

import room.GalleryViewDGPagerActivity;

public class HistoryDetailPhotosAdapter extends RecyclerView.Adapter<HistoryDetailPhotosAdapter.MyViewHolder> {

    private Context contextDG;
    private ArrayList<String> imageUrlsList;
    public int clickedDGPosition;
    private String altitudeDGUnit = " m";

    private String maxDGHeader, minDGHeader;

    public HistoryDetailPhotosAdapter(Context contextDG, ArrayList<String> imageUrlsList) {
        this.contextDG = contextDG;
        this.imageUrlsList = imageUrlsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_history_photos, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The same drawable is used while loading and when loading fails, so a missing or broken
        // URL still fills the cell. centerCrop fills the view without stretching the image.
        Glide.with(contextDG)
                .load(imageUrlsList.get(position)).placeholder(R.drawable.img_no_map).centerCrop().error(R.drawable.img_no_map)
                .into(holder.ivPhoto);

        holder.row.setTag(position);

        // The index is read from the row's tag set during bind and sent with the full URL list,
        // not just the tapped URL.
        holder.row.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            clickedDGPosition = pos;
            Intent intent = new Intent(contextDG, GalleryViewDGPagerActivity.class);
            intent.putExtra("imageUrlList", imageUrlsList);
            intent.putExtra("clickedPosition", clickedDGPosition);
            contextDG.startActivity(intent);
        });
    }

    /**
     * With nine URLs, this returns 6 when the context is MainDGDGActivity and 9 for any other
     * context. The gallery opened on click still gets all nine URLs.
     */
    @Override
    public int getItemCount() {
        // the main screen shows at most six photos
        if (imageUrlsList.size() > 6 && contextDG instanceof MainDGDGActivity) {
            return 6;
        }
        return imageUrlsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private ImageView ivPhoto;

        MyViewHolder(View itemView) {
            super(itemView);

            row = itemView;
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
        }
    }
}
