/*
 * Shows saved locations in a RecyclerView, formatting coordinates, date and altitude according to
 * preferences and a unit setting that the constructor reads once into fields. onBindViewHolder
 * turns each SavedDGLocationModel into row text, colours and a photo loaded by Picasso. ViewHolder
 * routes taps: the favourite icon goes to the listener's onFavClick, the group card shows a toast
 * through the hosting ParentDGActivity, and the photo and dots button go to onItemClick. In the
 * favourites screen, non-favourite rows are collapsed to zero height rather than removed, so
 * adapter positions still index the full list. A preference change shows only after a new adapter
 * is built or the public fields are reassigned.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.DataDGSavingPrefs;

import com.gg.walktracker.pedometer.stepcounterapp.FavouritesDGLocationsDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import model.SavedDGLocationModel;

// this adapter is used to display saved locations on list view
public class SavedLocationsAdapter extends RecyclerView.Adapter<SavedLocationsAdapter.ViewHolder> {
    /**
     * Compared with AppDGConfig.TIME_FORMAT_24_HOURS in onBindViewHolder; any other value makes
     * rows show model.date12H.
     */
    public int timeDGAFormat;
    /**
     * Compared with AppDGConfig.GPS_COORD_FORMAT_DECIMAL; any other value makes rows show the
     * sexagesimal latitude and longitude strings.
     */
    public int latLngDGAFormat;
    /**
     * Resolved colour ints, not resource ids: favDGAColor and normalDGAColor tint the favourite
     * icon, and transparentDGAColor fills the group card for rows without a group.
     */
    public int favDGAColor;
    public int normalDGAColor;
    public int transparentDGAColor;
    /**
     * Both the suffix appended to the altitude and the switch for conversion: " ft" and " mi"
     * convert the stored metres, while the default " m" prints the stored string unchanged.
     */
    public String altitudeDGUnit = " m";
    /**
     * Set only when the context is a FavouritesDGLocationsDGActivity; it turns on the row
     * collapsing in onBindViewHolder.
     */
    public boolean isFavouritesDGAListing;
    /**
     * Held by reference, so changes made by the caller need a matching notify call before the
     * RecyclerView sees them.
     */
    private ArrayList<SavedDGLocationModel> savedDGLocationModels;
    private LayoutInflater mDGInflater;
    private ItemClickListener mDGClickListener;
    /**
     * Cast to ParentDGActivity when the group card is tapped, so the adapter must be built with
     * such an activity as its context.
     */
    private Context contextDGA;
    /**
     * Top margin, in pixels, restored on visible rows of the favourites listing.
     */
    private int itemTopDGAMargin;

    // data is passed into the constructor
    public SavedLocationsAdapter(Context context, ArrayList<SavedDGLocationModel> data) {

        mDGInflater = LayoutInflater.from(context);

        this.savedDGLocationModels = data;

        contextDGA=context;

        if(context instanceof FavouritesDGLocationsDGActivity){
            isFavouritesDGAListing=true;
        }

        String altitudeSetDGAUnit = MyDGUtility.getDGAltitudeUnit(context);

        // Only "feet" and "mile" change the unit; any other string keeps metres.
        if (altitudeSetDGAUnit.equals("feet")) {
            altitudeDGUnit = " ft";
        } else if (altitudeSetDGAUnit.equals("mile")) {
            altitudeDGUnit = " mi";
        }

        DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
        latLngDGAFormat=dataDGSavingPrefs.getIntPrefValue(context,AppDGConfig.GPS_COORD_FORMAT);
        timeDGAFormat=dataDGSavingPrefs.getIntPrefValue(context,AppDGConfig.TIME_FORMAT);

        normalDGAColor=context.getResources().getColor(R.color.white);
        favDGAColor=context.getResources().getColor(R.color.colorBNBSelected);
        transparentDGAColor=context.getResources().getColor(R.color.colorTransparent);

        // getDimension returns pixels as a float; the cast drops the fraction.
        itemTopDGAMargin=(int)context.getResources().getDimension(R.dimen.dp5);

    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mDGInflater.inflate(R.layout.saved_dg_location_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SavedDGLocationModel model = savedDGLocationModels.get(position);

        /*values set to ui starts*/
        holder.nameDGATextView.setText(model.name);
        holder.addressDGATextView.setText("Address: " + model.address);

        if (latLngDGAFormat == AppDGConfig.GPS_COORD_FORMAT_DECIMAL) {

            holder.latitudeDGATextView.setText("Latitude:\n" + model.latitude);
            holder.longitudeDGATextView.setText("Longitude:\n" + model.longitude);

        } else {
            holder.latitudeDGATextView.setText("Latitude:\n" + model.latitudeSexagesimal);
            holder.longitudeDGATextView.setText("Longitude:\n" + model.longitudeSexagesimal);
        }

        if(model.isFavourite){
            holder.ivDGAFav.setColorFilter(favDGAColor);
        }else{
            holder.ivDGAFav.setColorFilter(normalDGAColor);
        }

        // A row with no group model gets a transparent card and "Group: N/A"; otherwise the card
        // takes the group's colour and name.
        if(model.getSavedDGLocationGroupModel()==null){
            holder.cvDGAGroup.setCardBackgroundColor(transparentDGAColor);
            holder.tvDGAGroup.setText("Group: N/A");

        }else{
            holder.cvDGAGroup.setCardBackgroundColor(model.getSavedDGLocationGroupModel().getGroupColor());
            holder.tvDGAGroup.setText("Group: "+model.getSavedDGLocationGroupModel().getGroupName());
        }

        if(isFavouritesDGAListing){

            // The cast works because the row was inflated against the RecyclerView parent, which
            // gives it RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

            // Both branches set height and margin because holders are recycled: a holder collapsed
            // for a non-favourite row must be expanded again when it is rebound to a favourite.
            if(model.isFavourite){
                layoutParams.height=RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin=itemTopDGAMargin;
            }else{
                layoutParams.height=0;
                layoutParams.topMargin=0;
            }

            holder.itemView.setLayoutParams(layoutParams);
        }

        if (timeDGAFormat == AppDGConfig.TIME_FORMAT_24_HOURS) {
            holder.dateDGATextView.setText("Date:\n" + model.date);
        } else {
            holder.dateDGATextView.setText("Date:\n" + model.date12H);
        }

        // model.altitude is a metre string; Double.parseDouble throws NumberFormatException if it
        // is not numeric, but the metres branch only prints it. Locale.ENGLISH with "%.2f" always
        // gives a dot decimal, so a converted 328.084 shows as "328.08 ft".
        if (altitudeDGUnit.equalsIgnoreCase(" ft")) {

            double altitudeDGA=MyDGUtility.meterDGToFeet(Double.parseDouble(model.altitude));
            String altitudeFinalDGA = String.format(Locale.ENGLISH,"%.2f", altitudeDGA);

            holder.altitudeDGATextView.setText("Altitude:\n" + altitudeFinalDGA + altitudeDGUnit);

        } else if (altitudeDGUnit.equalsIgnoreCase(" mi")) {
            double altitudeDGA=MyDGUtility.meterDGToMile(Double.parseDouble(model.altitude));
            String altitudeFinalDGA = String.format(Locale.ENGLISH,"%.2f", altitudeDGA);

            holder.altitudeDGATextView.setText("Altitude:\n" + altitudeFinalDGA + altitudeDGUnit);

        } else {
            holder.altitudeDGATextView.setText("Altitude:\n" + model.altitude + altitudeDGUnit);
        }

        // The same drawable serves as placeholder while loading and as fallback when the file
        // cannot be read; fit() and centerCrop() scale the photo to fill the ImageView.
        Picasso
                .get()
                .load(new File(model.imagePath))
                .placeholder(R.drawable.img_no_photo)
                .error(R.drawable.img_no_photo)
                .fit()
                .centerCrop()
                .into(holder.locationDGAImageView);

        /*values set to ui ends*/

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return savedDGLocationModels.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Row views looked up once per holder so that binding does not repeat findViewById.
         */
        TextView nameDGATextView, latitudeDGATextView, longitudeDGATextView, altitudeDGATextView, dateDGATextView,tvDGAGroup,addressDGATextView;
        ImageView locationDGAImageView,ivDGAFav;
        Button dotsDGAButton;
        CardView cvDGAGroup;


        ViewHolder(View itemView) {
            super(itemView);

            nameDGATextView = (TextView) itemView.findViewById(R.id.nameTextView);
            latitudeDGATextView = (TextView) itemView.findViewById(R.id.latitudeTextView);
            longitudeDGATextView = (TextView) itemView.findViewById(R.id.longitudeTextView);
            altitudeDGATextView = (TextView) itemView.findViewById(R.id.altitudeTextView);
            dateDGATextView = (TextView) itemView.findViewById(R.id.dateTextView);
            tvDGAGroup = (TextView) itemView.findViewById(R.id.tvGroup);
            addressDGATextView = (TextView) itemView.findViewById(R.id.addressTextView);
            locationDGAImageView = (ImageView) itemView.findViewById(R.id.locationImageView);
            dotsDGAButton = (Button) itemView.findViewById(R.id.dotsButton);
            ivDGAFav = (ImageView) itemView.findViewById(R.id.ivFav);
            cvDGAGroup = (CardView) itemView.findViewById(R.id.cvGroup);

            // Clips the photo to the view's outline, so any rounded background shape also crops
            // the image.
            locationDGAImageView.setClipToOutline(true);
            locationDGAImageView.setOnClickListener(this);
            dotsDGAButton.setOnClickListener(this);
            ivDGAFav.setOnClickListener(this);
            cvDGAGroup.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the favourite icon and the group card are handled here. The photo and the dots
            // button both reach onItemClick, so the listener has to tell them apart by view id.
            // While updates are pending getAdapterPosition is RecyclerView.NO_POSITION and the tap
            // is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (view.getId() == R.id.ivFav) {
                if (mDGClickListener != null) mDGClickListener.onFavClick(view, getAdapterPosition());
            } else if (view.getId() == R.id.cvGroup) {

                // The model is read again at tap time, so the toast shows the row's current group
                // name, or "No Group" when it has none.
                if (savedDGLocationModels.get(getAdapterPosition()).getSavedDGLocationGroupModel() != null)
                    ((ParentDGActivity) contextDGA).showDGToast(savedDGLocationModels.get(getAdapterPosition()).getSavedDGLocationGroupModel().getGroupName(),Toast.LENGTH_LONG, Gravity.CENTER);

                else ((ParentDGActivity) contextDGA).showDGToast("No Group",Toast.LENGTH_LONG, Gravity.CENTER);

            } else if (mDGClickListener != null) {
                mDGClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // convenience method for getting data at click position
    SavedDGLocationModel getItem(int id) {
        // No bounds check: an id outside the list throws IndexOutOfBoundsException.
        return savedDGLocationModels.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // While no listener is set, favourite, photo and dots taps do nothing; group-card toasts
        // still work.
        this.mDGClickListener = itemClickListener;
    }

    // callbacks for clicks on a row
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onFavClick(View view, int position);
    }
}
