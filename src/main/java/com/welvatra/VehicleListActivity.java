/*
 * Lists the vehicles passed in the "nearVehicleList" extra and returns the tapped one to the
 * caller. Tapping a row wraps its Vehicle in a one-element list under "Vehicle", sets RESULT_OK
 * and finishes. If the extra is absent, the list is hidden and a text view is shown instead.
 * VehicleAdapter draws the rows with a MarkerBitmapFactory created in onCreate.
 */
package com.welvatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvatra.adapter.VehicleAdapter;
import com.welvatra.callbacks.RecyclerItemClickListener;
import com.welvatra.model.Vehicle;

import java.util.ArrayList;

public class VehicleListActivity extends AppCompatActivity {

    private RecyclerView rv;
    private TextView textView;
    private MarkerBitmapFactory markerBitmapFactory;

    private void initializeRecycler(ArrayList<Vehicle> list){

        rv.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), rv ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Relies on the adapter storing each row's Vehicle as the view's tag; the position
                // is not used.
                Vehicle model = (Vehicle) view.getTag();

                // A one-element list lets the result use the same parcelable-list extra type as
                // the input.
                ArrayList<Vehicle> arrl = new ArrayList<Vehicle>();
                arrl.add(model);

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("Vehicle", arrl);
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override public void onLongItemClick(View view, int position) {}
        }));

        // Rows do not change the RecyclerView's own size, so adapter updates skip a full relayout.
        rv.setHasFixedSize(true);

        VehicleAdapter adapter = new VehicleAdapter(list, markerBitmapFactory);

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must be created before initializeRecycler, which hands it to the adapter.
        markerBitmapFactory = new MarkerBitmapFactory(this);

        rv = findViewById(R.id.rv);
        textView = findViewById(R.id.vehicleListText);

        Intent intent = getIntent();

        ArrayList<Vehicle> arrl = intent.getParcelableArrayListExtra("nearVehicleList");

        // Only a missing extra shows the empty text. An empty list still shows an empty
        // RecyclerView.
        if(arrl != null){
            initializeRecycler(arrl);
        }else{
            rv.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The toolbar's up arrow behaves like back, which finishes without setting RESULT_OK.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
