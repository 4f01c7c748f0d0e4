/*
 * Shows photos full screen in a ViewPager2 whose adapter is an anonymous RecyclerView adapter over
 * imageUrlList. Each page is a bare ImageView made in code, and Glide loads the list entry for
 * that position into it on bind. The list is read from the intent before setAdapter because the
 * adapter reads the field for its count. The start page is set afterwards, without animation.
 */
package room;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.util.ArrayList;

/**
 * Pages through a trip's photos (extra "imageUrlList"), starting at the tapped one
 * ("clickedPosition").
 */
public class GalleryViewDGPagerActivity extends ParentDGActivity {
    /**
     * Set once in onCreate and read by the adapter on every count and bind.
     */
    ArrayList<String> imageUrlList;

    /**
     * The extra comes back as a Serializable, so the cast to ArrayList<String> is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_gallery_view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageUrlList = (ArrayList<String>) getIntent().getSerializableExtra("imageUrlList");
        ViewPager2 vpDGGallery = findViewById(R.id.vpGallery);
        vpDGGallery.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Glide.with(view) ties the load to that view, and into replaces any earlier
                // request on a recycled page.
                Glide.with(holder.itemView).load(imageUrlList.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return imageUrlList.size();
            }
        });
        // Passing false jumps straight to the page; without the extra the gallery opens on page 0.
        vpDGGallery.setCurrentItem(getIntent().getIntExtra("clickedPosition", 0), false);
    }
}
