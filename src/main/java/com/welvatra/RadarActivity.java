/*
 * Lets the user pick a point and a radius on a map, choose which nearby services to include, and
 * start or stop a foreground NotificationService for that area. The location, city and service
 * names arrive as intent extras. The service names become a row of toggle icons, and each icon's
 * checked state is saved in SharedPreferences per service and city. The map draws a dotted circle
 * and a small centre dot wherever the camera settles or the user taps. The SeekBar resizes that
 * circle and writes the radius into a label that drawCircle later reads back.
 */
package com.welvatra;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.welvatra.service.NotificationService;

import java.util.Arrays;
import java.util.List;

public class RadarActivity extends AppCompatActivity implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only in onMapReady from the intent extras, and used for the first camera position and
     * the first circle.
     */
    private LatLng lastLocation;
    /**
     * Current radius circle. It is null until the first drawCircle, replaced on every redraw, and
     * resized in place by onProgressChanged.
     */
    private Circle circle;
    /**
     * Filled 10 m dot at the circle centre. startService reads its centre as the radar point.
     */
    private Circle innerDot;
    /**
     * The "preferences" file that holds the "<service>_<city>_radar" toggles.
     */
    private SharedPreferences pref;
    private SeekBar seekBar;
    private TextView radiusText;
    private Button btn;
    /**
     * Null until onMapReady, and drawCircle dereferences it, so circles can only be drawn once the
     * map is ready.
     */
    private GoogleMap mMap;
    /**
     * A plain LinearLayout that receives one icon per offered service.
     */
    private LinearLayout horizontalScrollView;

    private void drawCircle(LatLng loc){

        // Removing the previous circle and dot first keeps one pair on the map. Without this,
        // every camera idle or tap would add another circle.
        if(circle != null)
            circle.remove();
        if(innerDot != null)
            innerDot.remove();

        // The radius is read back from the label text ("<n> metros")
        // The first space-separated token of the label must be numeric. For example, "250 metros"
        // gives 250.0. Any other label format makes parseDouble throw.
        double radius = Double.parseDouble(radiusText.getText().toString().split(" ")[0]);

        CircleOptions circleOp = new CircleOptions();
        circleOp.center(loc);
        circleOp.radius(radius);
        circleOp.strokeColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // A 17 px stroke with a Dot and a 10 px Gap pattern gives a dotted outline.
        circleOp.strokeWidth(17);

        List<PatternItem> patternList = Arrays.asList(
                new Dot(),
                new Gap(10F)
        );

        circleOp.strokePattern(patternList);

        CircleOptions innerCircleOp = new CircleOptions();
        innerCircleOp.center(loc);
        // Circle radii are in metres, so the centre marker is a 10 m disc with no outline.
        innerCircleOp.radius(10D);
        innerCircleOp.strokeWidth(0);
        innerCircleOp.fillColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        circle = mMap.addCircle(circleOp);
        innerDot = mMap.addCircle(innerCircleOp);

        // Recentres on loc but keeps the current zoom, so a tap does not undo the user's zoom.
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(loc, mMap.getCameraPosition().zoom));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must be assigned before populateHorizontalScroll, which calls pref.edit().
        pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        horizontalScrollView = findViewById(R.id.horizontalScrollViewLayout);
        populateHorizontalScroll();

        seekBar = findViewById(R.id.radiusBar);
        seekBar.setOnSeekBarChangeListener(this);

        // SRC_IN tints the bar and thumb with the primary dark colour while keeping their shapes.
        seekBar.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), BlendMode.SRC_IN));
        seekBar.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), BlendMode.SRC_IN));

        btn = findViewById(R.id.buttonRadar);
        btn.setOnClickListener(v -> {

            // An empty service list shows a toast and leaves the radar off.
            if(getIntent().getStringArrayListExtra("services").size() == 0){
                Toast.makeText(RadarActivity.this, "No hay servicios cercanos", Toast.LENGTH_SHORT).show();
                return;
            }

            // The button toggles on the real service state rather than on a stored flag, so it
            // stays right if the service stopped on its own.
            if(!isMyServiceRunning()){
                startService();
                RadarActivity.this.btn.setBackgroundResource(R.drawable.button_ripple_effect_clicked);
                btn.setText("Detener Radar");
            }else {
                stopService();
                RadarActivity.this.btn.setBackgroundResource(R.drawable.button_ripple_effect);
                btn.setText("Activar Radar");
            }

        });

        int initialRadius = seekBar.getProgress();

        radiusText = findViewById(R.id.radiusText);
        // This runs before getMapAsync, so the label already holds a number when onMapReady's
        // first drawCircle parses it. The starting radius comes from the SeekBar's layout
        // progress.
        radiusText.setText(initialRadius + " metros");

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.radarMap);
        if (fragment != null) {
            fragment.getMapAsync(this);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // The camera cannot zoom out below level 14.
        mMap.setMinZoomPreference(14);

        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));

        mMap.setMyLocationEnabled(true);

        Intent intent = getIntent();
        // Missing extras default to 0,0.
        double lati = intent.getDoubleExtra("lat", 0D);
        double longit = intent.getDoubleExtra("lon", 0D);

        lastLocation = new LatLng(lati, longit);

        // Each time the camera stops moving, the circle is redrawn at the camera target, so
        // panning moves the radar centre.
        mMap.setOnCameraIdleListener(() -> drawCircle(mMap.getCameraPosition().target));

        // A tap redraws the circle at the tapped point, and drawCircle then animates the camera
        // there.
        mMap.setOnMapClickListener((LatLng latLng) -> drawCircle(latLng));

        // An instant move rather than an animation places the map at zoom 15.5 before the first
        // circle is drawn.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 15.5f));

        drawCircle(lastLocation);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The label doubles as the stored radius for drawCircle. For example, progress 300 shows
        // "300 metros", and the next redraw uses 300 m.
        radiusText.setText(i + " metros");

        // Before the first drawCircle there is no circle, and only the label changes.
        if(circle != null){
            circle.setRadius(i);
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * One editor is created here and shared by every icon's click listener.
     */
    private void populateHorizontalScroll(){

        SharedPreferences.Editor editor = pref.edit();

        for (String s : getIntent().getStringArrayListExtra("services")) {

            // These services are not offered for the radar
            if(s.equals("mobike") || s.equals("ubeeqo") || s.equals("scoot_bike")){
                continue;
            }

            ImageView fab = new ImageView(this);

            // Finds the drawable by name, for example "bird" looks up "bird_circle". A service
            // without such a drawable gets an id of 0 and no icon.
            int id = getResources().getIdentifier(s + "_circle", "drawable", getPackageName());
            if(id == 0) {continue;}
            Drawable circleDrawable = ContextCompat.getDrawable(this, id);
            fab.setBackground(circleDrawable);

            // The tags carry the service and city so the shared listener can rebuild the
            // preference key from the clicked view.
            fab.setTag(R.id.TAG_SERVICE, s);
            fab.setTag(R.id.TAG_CITY, getIntent().getStringExtra("city"));
            fab.setElevation(6);

            // Key format is "<service>_<city>_radar". An unsaved service starts unchecked.
            boolean fabChecked = pref.getBoolean(s + "_" + getIntent().getStringExtra("city") + "_radar", false);
            setFabChecked(fab, fabChecked);

            fab.setOnClickListener(v -> {

                // The preference tells whether the service is currently checked
                boolean checked = pref.getBoolean(v.getTag(R.id.TAG_SERVICE) + "_" + v.getTag(R.id.TAG_CITY) + "_radar", false);

                String service = (String) v.getTag(R.id.TAG_SERVICE);
                String city = (String) v.getTag(R.id.TAG_CITY);

                if(checked){
                    editor.putBoolean(service + "_" + city + "_radar", false);
                    setFabChecked(v, false);
                }else{
                    editor.putBoolean(service + "_" + city + "_radar", true);
                    setFabChecked(v, true);
                }

                // apply() writes to disk in the background without blocking the click.
                editor.apply();
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 15 at the sides and 25 above and below.
            params.setMargins(15, 25, 15, 25);
            horizontalScrollView.addView(fab, params);

        }
    }


    /**
     * Animates the view over 250 ms rather than setting the values at once. The
     * anticipate-overshoot interpolator with tension 8 first pulls the scale away from its target,
     * then past it, before it settles. Alpha keeps the default interpolator, so it fades without
     * overshoot.
     */
    private void setFabChecked(View v, boolean checked){

        // Checked icons end at full size and alpha exactly 1.0. Unchecked icons shrink to 75% and
        // 40% opacity.
        float scale = (checked) ? 1.0F : 0.75F;
        float transparency = (checked) ? 1.0F : 0.4F;

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", scale);
        scaleDownX.setDuration(250);
        AnticipateOvershootInterpolator overshoot = new AnticipateOvershootInterpolator(8f);
        scaleDownX.setInterpolator(overshoot);

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", scale);
        scaleDownY.setDuration(250);
        scaleDownY.setInterpolator(overshoot);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", transparency);
        alpha.setDuration(250);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY, alpha);
        scaleDown.start();
    }


    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for NotificationService's class name in the running services list. The button
        // handler and onResume both rely on this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resyncs the button on return, since the service may have started or stopped while the
        // activity was hidden.
        if(isMyServiceRunning()) {
            RadarActivity.this.btn.setBackgroundResource(R.drawable.button_ripple_effect_clicked);
            btn.setText("Detener Radar");
        }else{
            RadarActivity.this.btn.setBackgroundResource(R.drawable.button_ripple_effect);
            btn.setText("Activar Radar");
        }
    }

    public void startService() {
        Intent serviceIntent = new Intent(this, NotificationService.class);
        // Uses the centre of the last drawn circle, or the intent location before the map has drawn
        // one. The radius is the SeekBar progress in whole metres.
        LatLng center = innerDot != null ? innerDot.getCenter() : new LatLng(getIntent().getDoubleExtra("lat", 0D), getIntent().getDoubleExtra("lon", 0D));
        serviceIntent.putExtra("lat", center.latitude);
        serviceIntent.putExtra("lon", center.longitude);
        serviceIntent.putExtra("radius", seekBar.getProgress());
        serviceIntent.putExtra("city", getIntent().getStringExtra("city"));
        serviceIntent.putStringArrayListExtra("services", getIntent().getStringArrayListExtra("services"));

        // Started as a foreground service so it can keep running after this activity closes.
        ContextCompat.startForegroundService(this, serviceIntent);
    }


    public void stopService() {
        Intent serviceIntent = new Intent(this, NotificationService.class);
        // Stopping is done by sending "STOP_ACTION" through Context.startService rather than by
        // calling stopService(Intent), so the service itself must handle this action.
        serviceIntent.setAction("STOP_ACTION");
        startService(serviceIntent);
    }

}
