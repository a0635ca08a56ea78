/*
 * Shows a list of Vehicle objects in a RecyclerView. onCreateViewHolder inflates a list_element
 * row, and onBindViewHolder takes the vehicle at that position and its company icon from
 * MarkerBitmapFactory. It passes both to the holder, which fills the logo, plate, distance and
 * charge views. The list is kept by reference, not copied, so changes to it must be followed by an
 * adapter notification to appear.
 */
package com.welvatra.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvatra.MarkerBitmapFactory;
import com.welvatra.R;
import com.welvatra.model.Vehicle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Vehicle list adapter
 */
public class VehicleAdapter
extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {


    private ArrayList<Vehicle> data;
    private MarkerBitmapFactory markerBitmapFactory;


    public VehicleAdapter(ArrayList<Vehicle> data, MarkerBitmapFactory markerBitmapFactory) {
        this.data = data;
        this.markerBitmapFactory = markerBitmapFactory;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        final Vehicle vehicle = data.get(position);
        // The icon is fetched again on every bind, keyed by the vehicle's company plus the
        // "_circle" suffix.
        Bitmap markerBitmap = markerBitmapFactory.getMarkerBitmap(vehicle.getCompany(), "_circle");
        holder.bindVehicle(vehicle, markerBitmap);
    }


    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_element, parent, false);
        return new VehicleViewHolder(itemView);
    }


    static class VehicleViewHolder
    extends RecyclerView.ViewHolder {

        private TextView txtPlate;
        private TextView distance;
        private TextView charge;
        private ImageView image;

        private View itemView;


        /**
         * The four child views are looked up once per holder and then reused for each vehicle
         * bound to it.
         */
        VehicleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            image = itemView.findViewById(R.id.logo);
            distance = itemView.findViewById(R.id.lblDistance);
            txtPlate = itemView.findViewById(R.id.lblPlate);
            charge = itemView.findViewById(R.id.lblCharge);
        }


        /**
         * Binds vehicle to this view holder to present its info
         * @param vehicle vehicle
         * @param markerBitmap icon of the company
         */
        void bindVehicle(Vehicle vehicle, Bitmap markerBitmap) {
            // The tag lets code holding only the row view get the bound Vehicle back through
            // getTag.
            itemView.setTag(vehicle);
            image.setImageBitmap(markerBitmap);
            // The cast truncates rather than rounds, so 152.9 shows as "152m".
            distance.setText(String.format(Locale.getDefault(), "%dm", (int)vehicle.getDistanceToLocation()));

            txtPlate.setText(vehicle.getPlate());

            // A positive battery is shown as a whole percentage, so 87.6 becomes "87%". Zero or
            // less falls back to the range value printed with an "m" suffix.
            if (vehicle.getBattery() > 0) {
                charge.setText(String.format("%s%%", (int)vehicle.getBattery()));
            }
            else {
                charge.setText(String.format("%sm", vehicle.getRange()));
            }
        }
    }
}
