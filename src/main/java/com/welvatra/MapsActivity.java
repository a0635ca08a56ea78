/*
 * Shows a map that switches between city markers when zoomed out and per-vehicle markers once the
 * camera zoom passes 15 inside a city's bounds. Startup runs from the location permission check to
 * initMap, then onMapReady, which loads the city list and from then on calls checkPosition on
 * every camera idle. checkPosition builds the per-city service filter sheet, fetches vehicles once
 * per city through VehicleCallback into the shared markers list, and shows only enabled markers
 * inside a roughly 3 km square around the camera target. Filter on/off states live in
 * SharedPreferences under "service_city" keys, and the vehicleCalls map records which fetches were
 * made and which city is currently entered. Tapping a vehicle marker fills and expands the bottom
 * sheet and may draw a walking route, and the drawer opens the radar or nearby-vehicle screens.
 */
package com.welvatra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.welvatra.animator.MapAnimator;
import com.welvatra.api.ApiClient;
import com.welvatra.api.routeservice.OpenRouteService;
import com.welvatra.callbacks.CitiesCallback;
import com.welvatra.callbacks.VehicleCallback;
import com.welvatra.model.City;
import com.welvatra.model.Message;
import com.welvatra.model.Vehicle;
import com.welvatra.view.MyCircularRevealLinearLayout;
import com.wang.avi.AVLoadingIndicatorView;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main map screen that acts as its own map-ready, marker-click and drawer-item listener, so all
 * map and UI state is held in the fields below and touched only on the main thread.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, NavigationView.OnNavigationItemSelectedListener {


    /**
     * Null until onMapReady assigns it, so anything reachable earlier, such as the radar drawer
     * item, has to check it first.
     */
    private GoogleMap mMap;
    /**
     * Bottom-sheet behaviour for the vehicle detail panel, created in initializeBottomSheet;
     * onBackPressed and unFocusMarker read its state.
     */
    private BottomSheetBehavior mBottom;
    private DrawerLayout mDrawerLayout;
    private AVLoadingIndicatorView loadView;
    private FloatingActionButton fab;
    private FloatingActionButton locationFab;
    private FloatingActionButton toolFab;
    private Location lastLocation;
    private MyCircularRevealLinearLayout sheet;
    /**
     * Set by getLocationPermission or onRequestPermissionsResult before initMap runs, and read in
     * onMapReady, drawRoute and onMarkerClick.
     */
    private Boolean mLocationPermissionsGranted = false;
    private MarkerBitmapFactory markerBitmapFactory;

    /**
     * Vehicle markers of every fetched city, each tagged with its Vehicle; VehicleCallback appends
     * to this same list, and the filters only toggle visibility, never remove entries.
     */
    private List<Marker> markers;
    /**
     * One marker per city, all titled "city" so onMarkerClick can tell them apart from vehicle
     * markers.
     */
    private List<Marker> cityMarkers;
    private List<City> cities;
    private City currentCity;
    /**
     * Currently selected vehicle marker, drawn with the "_marker_clicked" icon and z-index 2 until
     * unFocusMarker or another click restores it.
     */
    private Marker clickedMarker;
    /**
     * Keys are "<city>_entered" (city entered at street zoom since the last zoom-out), "<city>"
     * (bulk vehicle fetch done) and "<service>_<city>" (that service's vehicles requested); a
     * missing key counts as false.
     */
    private Map<String, Boolean> vehicleCalls;
    private float zoom;
    /**
     * Area whose enabled markers are currently visible; setting it to null forces showChunkMarkers
     * and showCompanyMarkers to rebuild it around the camera target.
     */
    private LatLngBounds currentChunk;
    private FusedLocationProviderClient mFusedLocationClient;
    private OpenRouteService openRouteService;

    private ImageView imageOverlay;


    private boolean isLoading;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;

    private SharedPreferences pref;

    private static final String FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COURSE_LOCATION =
            android.Manifest.permission.ACCESS_COARSE_LOCATION;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Built once from the application context; it supplies the company and city marker icons
        // used by the callbacks and by createCityMarkers.
        markerBitmapFactory = new MarkerBitmapFactory(getApplicationContext());

        // obtener todas lis vistas necesarias con respecto al BottomSheet, todos los FabButtons y otras vistas
        markers = new ArrayList<>();
        cityMarkers = new ArrayList<>();
        cities = new ArrayList<>();
        vehicleCalls = new HashMap<>();
        // Private preferences file holding the "<service>_<city>" filter booleans; an absent key
        // is read as enabled everywhere it is used.
        pref = getSharedPreferences("preferences", MODE_PRIVATE);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        fab = findViewById(R.id.fab);
        locationFab = findViewById(R.id.locationFab);
        toolFab = findViewById(R.id.toolFab);
        sheet = findViewById(R.id.sheet);
        loadView = findViewById(R.id.loadView);
        imageOverlay = findViewById(R.id.imageOverlay);

        // Touches on the blurred overlay collapse the expanded fab, and returning true consumes
        // them so the map underneath gets none.
        imageOverlay.setOnTouchListener((view, motionEvent) -> {
            fab.setExpanded(false);
            return true;

        });


        // cuando se hace click sobre el fab se muestra la vista con los circulitos
        // de los servicios que hay en la ciudad, con la imagen difuminada del mapa de fondo
        fab.setOnClickListener(v -> {
            // With no current city there is no filter sheet to show, so only a toast appears.
            if (currentCity != null) {
                // The snapshot is taken asynchronously, so the fab expands only after the blurred
                // map image (radius 20, sampling 3, 500 ms fade) has been set as the overlay
                // background.
                mMap.snapshot(bitmap -> {
                    Blurry.Composer blur = Blurry.with(getApplicationContext());
                    blur.radius(20);
                    blur.sampling(3);
                    blur.animate(500);
                    blur.from(bitmap).into(imageOverlay);
                    fab.setExpanded(true);
                });
            } else {
                Toast.makeText(this, "No existe ningún servicio en esta zona", Toast.LENGTH_LONG).show();
            }

        });

        toolFab.setOnClickListener(view -> {
            mDrawerLayout.openDrawer(Gravity.START);
        });

        locationFab.setOnClickListener(view -> {
            moveToLocation(true);
        });

        // obtener el mapa si se tienen permisos, si no pedirlos. Get map if location permission, elsewhere, ask for permission
        getLocationPermission();


        // Runs in parallel with map setup; the optional server message is shown as a dialog
        // whenever the response arrives.
        displayMessage();

        // Must run before any back press or marker click, since both read mBottom.
        initializeBottomSheet();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Reset first so a denial always ends with location features off.
        mLocationPermissionsGranted = false;
        // Si el requestCode es el definido 1234, y además retornan un resultado, y además uno de
        // ellos es cero, entonces los permisos son retornados y concedidos
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // Every entry must be granted: for example [GRANTED, DENIED] returns early with
                // the flag false but still loads the map. An empty array, as when the request is
                // cancelled, calls neither initMap branch and leaves the map unloaded.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            mLocationPermissionsGranted = false;
                            initMap();
                            return;
                        }
                    }
                    mLocationPermissionsGranted = true;
                    initMap();
                }
            }
        }
    }

    /**
     * Runs once after the city list arrives and then on every camera idle, choosing between
     * vehicle mode (zoom above 15) and city mode; currentCity stays set only on the vehicle-mode
     * path inside a city.
     */
    private void checkPosition() {
        zoom = mMap.getCameraPosition().zoom;

        if (zoom > 15) {
            // Visibility of the first city marker stands for all of them, because they are always
            // shown and hidden together.
            if (cityMarkers.size() > 0 && cityMarkers.get(0).isVisible()) {
                hideMarkers(cityMarkers);
            }

            // For example, at zoom 16 over a city never visited before, the "_entered" key is
            // missing, so the sheet is rebuilt and getApiVehicles starts the fetch; the markers
            // then appear from its callback rather than here.
            City city = inCityBounds();
            if (city != null) {
                // guardar la ciudad actual en variable global para saber en qué parte está
                currentCity = city;
                Boolean shown = vehicleCalls.get(city.getName() + "_entered");
                if (shown == null) {
                    shown = false;
                }
                if (!shown) {

                    // Marked before any work so later idles in the same city only refresh the
                    // visible chunk instead of rebuilding the menu.
                    vehicleCalls.put(city.getName() + "_entered", true);

                    // comprobar si hay vehículo en estación proveniente de una notificación, si es así,
                    // se guarda el Servicio del mismo y se guarda en las preferencias para que sea seleccionado
                    // y no se descarten sus parámetros content a la llamada a la API que trae todos los
                    // vehículos, la cual pone por defecto todos los tipos de vehículos seleccionados
                    List<Vehicle> vehicleArray = getIntent().getParcelableArrayListExtra("vehicleFromNotification");
                    // A vehicle opened from a notification has its company's filter forced on, so
                    // the bulk fetch in getApiVehicles includes that company even if the user had
                    // switched it off.
                    if (vehicleArray != null) {
                        Vehicle v = vehicleArray.get(0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(v.getCompany() + "_" + currentCity.getName(), true);
                        editor.apply();
                    }

                    // aunque sólo cree el menú si cambia de ciudad, se podría crear nada más entrar
                    // al mapa si comprueba si el usuario está en una ciudad o no
                    createFilterMenu(city);
                    // Cleared so the next showChunkMarkers recomputes the chunk for this city
                    // rather than reusing one from an earlier visit.
                    currentChunk = null;

                    // markers may hold only other cities' vehicles, so the "<city>" key is what
                    // proves this city was already fetched; in that case the existing markers are
                    // just re-chunked.
                    if (markers.size() > 0 && vehicleCalls.get(city.getName()) != null) {

                        // With every service filtered out there is nothing to place, and the chunk
                        // stays null until showCompanyMarkers creates it.
                        if (getEnabledMarkers().size() <= 0) {
                            return;
                        }
                    } else {
                        getApiVehicles(city);
                        return;
                    }
                } else if (getEnabledMarkers().size() <= 0) {
                    return;
                }
                showChunkMarkers();


                return;
            }
        } else {
            // Zooming out hides all vehicle markers and clears the entered flag, so re-entering
            // the city at street zoom rebuilds its filter sheet.
            String curCity = getVisibleMarkersCity();
            if (markers.size() > 0 && curCity != null) {
                hideMarkers(markers);
                vehicleCalls.put(curCity + "_entered", false);
            }

            // City markers are created lazily on the first zoom-out and afterwards only shown
            // again.
            if (cityMarkers.size() <= 0) {
                createCityMarkers();
            } else if (!cityMarkers.get(0).isVisible()) {
                showMarkers(cityMarkers);
            }
        }
        // Reached when zoomed out or when zoomed in outside every city's bounds, so the filter fab
        // then reports that there is no service here.
        currentCity = null;
    }

    /**
     * Fetches an optional announcement; an unsuccessful response or a message field equal to
     * "false" shows nothing, and a network failure is ignored.
     */
    private void displayMessage() {
        ApiClient.getMessagingService().getMessage().enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {

                if (!response.isSuccessful()) {
                    return;
                }

                if (response.body().getMessage().equals("false")) {
                    return;
                }

                app.ui.res.AlertDialogBuilderHost.Builder builder = new app.ui.res.AlertDialogBuilderHost.Builder(MapsActivity.this, 3);
                builder.setTitle(response.body().getTitle());
                builder.setText(response.body().getText());
                builder.setButtonText("Aceptar");
                builder.setAccentColor(Color.parseColor("#ff6961"));
                builder.setBackgroundColor(Color.parseColor("#ffeaea"));
                // Accepting only closes the dialog, unlike the server-failure dialog in
                // onMapReady, which also finishes the app.
                builder.setOnPositive(Dialog::dismiss);
                builder.build().show();


            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds the filter sheet from the city's services object, whose keys are categories holding
     * arrays of service ids; each non-empty category gets a heading and a grid of tappable service
     * icons.
     */
    private void createFilterMenu(City city) {

        JsonObject serviceMap = city.getServices().getAsJsonObject();

        sheet.removeAllViews();
        sheet.setOrientation(LinearLayout.VERTICAL);
        // One editor is shared by every icon listener, and each tap applies it after writing its
        // single key.
        SharedPreferences.Editor editor = pref.edit();

        int contador = 0;
        for (String c : serviceMap.keySet()) {

            JsonArray serviceList = serviceMap.getAsJsonArray(c);

            if (serviceList.size() == 0) {
                continue;
            }

            TextView tv = new TextView(this);
            // The category key must match a string resource name; getIdentifier returns 0
            // otherwise and the lookup then fails.
            tv.setText(getString(getResources().getIdentifier(c, "string", getPackageName())));
            tv.setId(View.generateViewId());


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first heading gets a 15 px top margin and later ones 75 px to separate the
            // category groups.
            params.setMargins(15, contador == 0 ? 15 : 75, 15, 15);
            tv.setLayoutParams(params);
            sheet.addView(tv);


            // parametros del gridlayout
            GridLayout gridLayout = new GridLayout(this);
            gridLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            gridLayout.setClipToPadding(false);


            int maxColumns = 5;
            int column = 0;
            int row = 0;

            for (JsonElement service : serviceList) {

                // se omiten mobike, ubeeqo y scoot_bike
                if (service.getAsString().equals("mobike") || service.getAsString().equals("ubeeqo") || service.getAsString().equals("scoot_bike")) {
                    continue;
                }


                // parametros de cada fab
                ImageView imageView = new ImageView(this);
                int resourceId = getResources().getIdentifier(service.getAsString() + "_circle", "drawable", getPackageName());
                // A service without a "<id>_circle" drawable is skipped before the column counter
                // advances, so the grid keeps no empty cells.
                if (resourceId == 0) {
                    continue;
                }

                imageView.setBackground(ContextCompat.getDrawable(this, resourceId));
                imageView.setTag(R.id.TAG_SERVICE, service.getAsString());
                imageView.setTag(R.id.TAG_CITY, city.getName());
                imageView.setElevation(6f);
                // The preference is the on/off state, so a tap during the animation reads the last
                // tap's state. The shared editor is applied on every tap.
                imageView.setOnClickListener(v -> {

                    // obtener el estado actual del fab pulsado
                    boolean checked = pref.getBoolean(v.getTag(R.id.TAG_SERVICE) + "_" + v.getTag(R.id.TAG_CITY), true);

                    String service_ = (String) v.getTag(R.id.TAG_SERVICE);
                    String city_ = (String) v.getTag(R.id.TAG_CITY);

                    // Turning off hides that company's markers in this city and deselects the
                    // marker if it belongs to that company.
                    if (checked) {
                        // si ya estaba pulsado hay que establecer estaAcitvo en pref como false y ocultar los marcadores
                        editor.putBoolean(service_ + "_" + city_, false);
                        hideCompanyMarkers(service_, city_);
                        setFabChecked(v, false);
                    } else {

                        editor.putBoolean(service_ + "_" + city_, true);
                        // True when the bulk fetch or an earlier tap already requested this
                        // service, so its markers only need to be shown again.
                        Boolean vehiculosPedidos = vehicleCalls.get(service_ + "_" + city_);

                        if (vehiculosPedidos != null && vehiculosPedidos) {
                            showCompanyMarkers(service_, city_);
                        } else {
                            // Recorded before the request so a second tap during the call does not
                            // start another fetch.
                            vehicleCalls.put(service_ + "_" + city_, true);
                            ApiClient.getVehicleService().getVehiclesByCnService(service_, city_).enqueue(
                                    new VehicleCallback(mMap, markers, markerBitmapFactory, isError -> {
                                        if (isError) {
                                            Toast.makeText(this, "Problema de conexión", Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs on error too, so any markers already in the list
                                        // for this service are still shown.
                                        showCompanyMarkers(service_, city_);
                                    })
                            );
                        }
                        setFabChecked(v, true);
                    }
                    editor.apply();

                });
                GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
                cellParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                cellParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                cellParams.setMargins(15, 15, 15, 15);
                cellParams.setGravity(Gravity.CENTER);
                cellParams.columnSpec = GridLayout.spec(column);
                cellParams.rowSpec = GridLayout.spec(row);

                imageView.setLayoutParams(cellParams);
                gridLayout.addView(imageView);

                // cuando acabe la fila, vuelve a empezar en el primer número
                column++;
                // With maxColumns 5, seven icons land at row 0 columns 0 to 4 and row 1 columns 0
                // and 1.
                if (column == maxColumns) {
                    row++;
                    column = 0;
                }
            }

            sheet.addView(gridLayout);


            contador++;
        }
    }


    /**
     * Returns only the direct children in layout order; nested descendants are not included.
     */
    public List<View> getAllViews(ViewGroup viewGroup) {
        List<View> views = new ArrayList<>();
        for (int pos = 0; pos < viewGroup.getChildCount(); ++pos) {
            View view = viewGroup.getChildAt(pos);
            views.add(view);
        }
        return views;
    }


    /**
     * Does nothing before onMapReady creates the location client, which happens only when
     * permission is granted.
     */
    private void moveToLocation(boolean animation) {
        if (mFusedLocationClient == null) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(location -> {
            // The last known location can be null, for example when no fix has been obtained yet;
            // then neither the push tags nor the camera change.
            lastLocation = location.getResult();

            if (lastLocation != null) {
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                Geocoder gcd = new Geocoder(this.getBaseContext(), Locale.getDefault());
                try {
                    // The camera moves only when the geocoder returns an address; an empty list or
                    // an IOException leaves the camera where it is.
                    List<Address> addrs = gcd.getFromLocation(latitude, longitude, 1);
                    if (addrs != null && addrs.size() > 0) {
                        // Push-service tags come from the first address; missing thoroughfare
                        // parts are concatenated as they are returned.
                        OneSignal.sendTag("region", addrs.get(0).getLocality());
                        OneSignal.sendTag("postcode", addrs.get(0).getPostalCode());
                        OneSignal.sendTag("location", addrs.get(0).getThoroughfare() + " " + addrs.get(0).getSubThoroughfare());
                        // Zoom 17.5 is above the vehicle-mode threshold of 15, so the following
                        // camera idle enters vehicle mode for a city at that spot.
                        if (animation) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(latitude, longitude), 17.5f));
                        } else {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(latitude, longitude), 17.5f));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first city in list order whose bounds contain the camera target; getBounds is
     * read as southwest latitude and longitude followed by northeast latitude and longitude.
     */
    private City inCityBounds() {

        for (City city : cities) {
            LatLngBounds bounds = new LatLngBounds(new LatLng(city.getBounds()[0], city.getBounds()[1]),
                    new LatLng(city.getBounds()[2], city.getBounds()[3]));

            if (bounds.contains(mMap.getCameraPosition().target)) {
                return city;
            }
        }
        return null;
    }

    /**
     * Checked animates an icon to scale 1 and alpha 1, unchecked to scale 0.75 and alpha 0.4, over
     * 250 ms with a strong overshoot.
     */
    private void setFabChecked(View view, boolean checked) {
        float scale_animation = checked ? 1f : 0.75f;
        float alpha_animation = checked ? 1f : 0.4f;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale_animation);
        scaleX.setDuration(250);
        scaleX.setInterpolator(new AnticipateOvershootInterpolator(8f));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale_animation);
        scaleY.setDuration(250);
        scaleY.setInterpolator(new AnticipateOvershootInterpolator(8f));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", alpha_animation);
        alpha.setDuration(250);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Re-blurs the map after the toggle so the background behind the sheet shows the
                // markers just hidden or shown.
                takeMapSnaphot();

            }
        });
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // Asynchronous; onMapReady receives the map once it is ready.
            mapFragment.getMapAsync(this);
        }
    }

    // Inicia la comprobación de los permisos para la ubicación y llama al método para iniciar el mapa
    // Initiates the checking of location permisions and calls the method to initiate the map
    private void getLocationPermission() {

        // El encabezado/manifest necesitará un permiso definido (no opcional), y una string con
        // el nombre del mismo
        String[] permissions = {FINE_LOCATION,
                COURSE_LOCATION};
        // Checamos por los permisos. Si son definidos, ponemos la variable para mLocationPermissionsGranted
        // a true
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.getApplicationContext(), COURSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionsGranted = true;
            // y cargamos el mapa
            initMap();
            // Si no, solicitamos los permisos
        } else {
            // The answer arrives in onRequestPermissionsResult with code 1234, which loads the map
            // whether or not permission was granted.
            ActivityCompat.requestPermissions(MapsActivity.this,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the nearby-vehicle list started from the drawer; a RESULT_OK reply
        // must carry a "Vehicle" list whose first entry is zoomed to at 19.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                Vehicle vehicle = (Vehicle) data.getParcelableArrayListExtra("Vehicle").get(0);

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(vehicle.getLat(), vehicle.getLon()), 19f));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back presses unwind in order: collapse the filter overlay, then hide the detail sheet,
        // then leave the city, then exit the whole task.
        if (fab.isExpanded()) {
            fab.setExpanded(false);
        } else if (mBottom.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mBottom.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (currentCity != null) {
            // Zoom 5 is below 15, so the next camera idle hides vehicle markers and shows city
            // markers, which also clears currentCity.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.463667, -3.749220), 5f));
        } else {
            finishAffinity();
        }
    }


    private void initializeBottomSheet() {
        mBottom = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        mBottom.setHideable(true);

        // Keeps at most two states, newest at index 0 and the previous one at index 1; only
        // add(int, Integer) trims, so the plain add below appends without trimming.
        final List<Integer> bottomStateList = new ArrayList<Integer>() {
            @Override
            public void add(int index, Integer element) {

                if (size() >= 2) {
                    remove(1);
                }
                super.add(index, element);
            }
        };


        mBottom.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Seeds the previous state so the first onStateChanged can read index 1: after add(0,
        // DRAGGING) the list is [DRAGGING, HIDDEN].
        bottomStateList.add(BottomSheetBehavior.STATE_HIDDEN);

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                fab.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {

            }
        });

        mBottom.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                bottomStateList.add(0, newState);

                if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING) {

                    // The filter fab is hidden only when the sheet starts moving from hidden, so
                    // dragging between expanded and collapsed leaves it alone.
                    if (bottomStateList.get(1) == BottomSheetBehavior.STATE_HIDDEN) {
                        fab.setVisibility(View.INVISIBLE);
                    }
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Hiding after a drag or settle means the user swiped the sheet away, so the
                    // marker selection and route are cleared; hides made by code arrive here
                    // without that previous state.
                    if (bottomStateList.get(1) == BottomSheetBehavior.STATE_SETTLING || bottomStateList.get(1) == BottomSheetBehavior.STATE_DRAGGING) {
                        unFocusMarker();

                    }
                    // The fab is faded back in over 200 ms and made visible when the fade ends.
                    fab.startAnimation(fadeIn);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

                // slideOffset runs from -1 when hidden to 1, so the bottom map padding is the
                // sheet height times (1 + offset); for example a 400 px sheet at offset -0.5 gives
                // 200 px, and at 0 gives 400 px.
                float extra = 1 + slideOffset;
                // A NaN offset falls back to the full sheet height.
                if (Float.isNaN(extra)) {
                    extra = 1;
                }
                float height = bottomSheet.getHeight() * extra;
                mMap.setPadding(0, 0, 0, (int) height);
            }
        });

    }

    // Devuelve VISIBLE si el valor tiene contenido que mostrar, si no GONE
    private int shouldAppear(Object obj) {
        // Any String, even an empty one, is visible; null fails every instanceof test and gives
        // GONE, as do zero or negative numbers, so a battery of 0.0 hides its row.
        if (obj instanceof String) {
            return View.VISIBLE;
        }

        if (obj instanceof Integer) {
            if ((Integer) obj > 0) {
                return View.VISIBLE;
            }
        }
        if (obj instanceof Double) {
            if ((Double) obj > 0) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    // Inicia/orquesta la map API. Una vez cargado el mapa, comprueba si la ubicación está activada o no.
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().b(false);
        mMap.getUiSettings().a(false);
        mMap.getUiSettings().c(false);


        // Applies the map style JSON stored as a raw resource.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));


        mMap.setOnCameraMoveStartedListener(reason -> {

            // 1 is the gesture reason, so only user drags drop the selection; camera animations
            // started by the code keep it.
            if (reason == 1) {
                if (clickedMarker != null) {
                    unFocusMarker();
                }

            }
        });

        zoom = mMap.getCameraPosition().zoom;

        // The camera-idle listener is registered only after the city list arrives, so
        // checkPosition never runs against an empty list; the first check is called directly.
        ApiClient.getCitiesService().getCities().enqueue(new CitiesCallback(new CitiesCallback.OnCitiesPopulatedCallback() {
            @Override
            public void onCitiesPopulated(List<City> citiesList) {
                cities = citiesList;
                checkPosition();

                mMap.setOnCameraIdleListener(() -> checkPosition());
            }

            @Override
            public void onFailure(Throwable t) {
                // Without the city list the screen cannot work, so accepting this dialog ends the
                // whole task.
                app.ui.res.AlertDialogBuilderHost.Builder builder = new app.ui.res.AlertDialogBuilderHost.Builder(MapsActivity.this, 4);
                builder.setTitle("Comunicación fallida con el servidor");
                builder.setText("Probablemente nuestros servidores se encuentren en mantenimiento. Por favor, entra más tarde.");
                builder.setButtonText("Aceptar");
                builder.setAccentColor(Color.parseColor("#ff6961"));
                builder.setBackgroundColor(Color.parseColor("#ffffff"));
                builder.setOnPositive(dialog -> {
                    dialog.dismiss();
                    finishAffinity();
                });
                builder.build().show();
            }
        }));

        if (mLocationPermissionsGranted) {
            // Returns only when neither permission is currently held, which can happen after
            // mLocationPermissionsGranted was set.
            if (ContextCompat.checkSelfPermission(this, FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, COURSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
            // false jumps straight to the user's position without animating.
            moveToLocation(false);

        } else {
            mMap.setMyLocationEnabled(false);
        }


    }


    /**
     * Straight-line distance in metres from the last known location; lastLocation must be
     * non-null, which callers check first.
     */
    private float distanceToLocation(Marker m) {
        Location location1 = new Location("l1");
        location1.setLatitude(lastLocation.getLatitude());
        location1.setLongitude(lastLocation.getLongitude());
        Location location2 = new Location("l2");
        location2.setLatitude(m.getPosition().latitude);
        location2.setLongitude(m.getPosition().longitude);
        return location1.distanceTo(location2);
    }

    /**
     * Refreshes the last location before routing; without permission, or with no known location,
     * nothing is drawn.
     */
    private void drawRoute() {
        if (mLocationPermissionsGranted) {
            mFusedLocationClient.getLastLocation().addOnCompleteListener(location -> {
                lastLocation = location.getResult();

                if (lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    drawRoute(new LatLng(latitude, longitude));
                }
            });
        }
    }

    private void drawRoute(LatLng start) {
        // A new route service per call, so the callbacks set below belong only to this request.
        openRouteService = new OpenRouteService();


        // The completion callback can arrive off the main thread, so the UI work is posted to the
        // main looper; the mMap check skips it if the map is gone.
        openRouteService.setOnGetRouteCompletedCallback((points, totalTime) ->
                new Handler(MapsActivity.this.getApplicationContext().getMainLooper())
                        .post(() -> {
                            if (mMap != null) {
                                // The cast binds before the division, so totalTime 450.9 gives 450
                                // / 60 = 7 and shows "7 min".
                                int minutos = (int) totalTime / 60;
                                findViewById(R.id.layout_walk).setVisibility(View.VISIBLE);
                                mBottom.setState(BottomSheetBehavior.STATE_EXPANDED);
                                TextView text = findViewById(R.id.textWalk);
                                text.setText(minutos + " min");

                                MapAnimator.getInstance().animateRoute(mMap, points);

                                LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                                for (LatLng item : points) {
                                    latLngBuilder.include(item);
                                }
                                // Frames the whole route with 150 px padding in a 300 ms
                                // animation.
                                LatLngBounds bound = latLngBuilder.build();
                                //ejecuta la camara
                                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, 150), 300, null);
                            }

                        }));
        openRouteService.setOnGetRouteFailedCallback(() -> runOnUiThread(() ->
                Toast.makeText(this, "Problema de conexión", Toast.LENGTH_SHORT).show()));
        // The destination is the marker selected at the moment the location arrives, so
        // clickedMarker must still be set then.
        openRouteService.getRouteAsync(start, clickedMarker.getPosition(), OpenRouteService.WALKING);

    }

    /**
     * Hides one company's markers in one city; the selection is cleared when the selected vehicle
     * belongs to that company in any city.
     */
    public void hideCompanyMarkers(String company, String city) {

        if (clickedMarker != null) {
            if (((Vehicle) clickedMarker.getTag()).getCompany().equals(company)) {
                unFocusMarker();
            }
        }

        for (Marker m : markers) {
            Vehicle v = (Vehicle) m.getTag();
            if (v.getCompany().equals(company) && v.getCity().equals(city)) {
                m.setVisible(false);
            }
        }
    }

    private void hideMarkers(List<Marker> markers) {
        for (Marker m : markers) {
            m.setVisible(false);
        }
    }

    /**
     * Restores the selected marker's normal icon at z-index 0, clears the selection, hides the
     * sheet and removes any drawn route; safe to call with nothing selected.
     */
    public void unFocusMarker() {
        if (clickedMarker != null) {
            String company = ((Vehicle) clickedMarker.getTag()).getCompany();
            clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmapFactory.getMarkerBitmap(company, "_marker")));
            clickedMarker.setZIndex(0);
            clickedMarker = null;
        }
        if (mBottom.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mBottom.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        MapAnimator.getInstance().resetPolylines();
    }

    /**
     * Keeps marker visibility while all four corners of the visible region stay inside
     * currentChunk; once the viewport crosses its edge, a new 1500 m chunk is centred on the
     * camera target and every enabled marker is shown or hidden by whether it lies inside.
     */
    private void showChunkMarkers() {

        // Despite their names these two points are the two remaining corners of the visible
        // region, built by mixing the northeast and southwest coordinates.
        LatLng southEast = new LatLng(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
        LatLng northWest = new LatLng(mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);

        if (currentChunk != null &&
                currentChunk.contains(southEast) &&
                currentChunk.contains(mMap.getProjection().getVisibleRegion().latLngBounds.northeast) &&
                currentChunk.contains(northWest) &&
                currentChunk.contains(mMap.getProjection().getVisibleRegion().latLngBounds.southwest)) {
        } else {
            // Only enabled markers are updated; markers of filtered-out services keep the hidden
            // state set by hideCompanyMarkers.
            currentChunk = toBounds(mMap.getCameraPosition().target, 1500);
            for (Marker m : getEnabledMarkers()) {
                m.setVisible(currentChunk.contains(m.getPosition()));
            }
        }
    }

    public void showCompanyMarkers(String company, String city) {
        // A city entered with every service filtered out has no chunk yet.
        if (currentChunk == null) {
            currentChunk = toBounds(mMap.getCameraPosition().target, 1500);
        }
        // Only markers of this company and city inside the current chunk become visible,
        // consistent with showChunkMarkers.
        for (Marker m : markers) {
            Vehicle v = (Vehicle) m.getTag();
            if (v.getCompany().equals(company) && v.getCity().equals(city)) {
                m.setVisible(currentChunk.contains(m.getPosition()));
            }
        }
    }

    /**
     * Shows every enabled marker of the current city regardless of the chunk.
     */
    private void showEnabledMarkers() {
        for (Marker m : getEnabledMarkers()) {
            m.setVisible(true);
        }
    }

    /**
     * Hides the three fabs, shows the spinner and covers the map with a blurred snapshot while the
     * bulk vehicle fetch runs; hideLoadingView reverses each step.
     */
    private void showLoadingView() {

        toolFab.setVisibility(View.INVISIBLE);
        locationFab.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.INVISIBLE);
        loadView.show();

        takeMapSnaphot();
        imageOverlay.setVisibility(View.VISIBLE);

    }

    /**
     * Asynchronous, so the blurred image replaces the overlay background only after the snapshot
     * callback runs.
     */
    private void takeMapSnaphot() {
        mMap.snapshot(bitmap -> {
            Blurry.Composer blur = Blurry.with(getApplicationContext());
            blur.radius(20);
            blur.sampling(3);
            blur.animate(500);
            blur.from(bitmap).into(imageOverlay);
        });
    }

    private void hideLoadingView() {

        loadView.hide();

        imageOverlay.setVisibility(View.INVISIBLE);
        toolFab.setVisibility(View.VISIBLE);
        locationFab.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);

    }

    /**
     * Collects every enabled service of every category, marks each as requested, and fetches them
     * all in one call; the callback shows the chunk, removes the loading view and jumps to a
     * vehicle from a notification.
     */
    private void getApiVehicles(City city) {
        List<String> services = new ArrayList<>();

        JsonObject serviceMap = city.getServices().getAsJsonObject();

        for (String c : serviceMap.keySet()) {

            JsonArray serviceList = serviceMap.getAsJsonArray(c);

            for (JsonElement service : serviceList) {
                if (pref.getBoolean(service.getAsString() + "_" + city.getName(), true)) {
                    services.add(service.getAsString());
                    vehicleCalls.put(service.getAsString() + "_" + city.getName(), true);
                }
            }
        }

        // With all services filtered out no request is made and the loading view never appears.
        if (services.size() > 0) {
            showLoadingView();
            ApiClient.getVehicleService().getVehiclesByCnServices(services, city.getName()).enqueue(
                    new VehicleCallback(mMap, markers, markerBitmapFactory, isError -> {
                        if (isError) {
                            Toast.makeText(this, "Problema de conexión", Toast.LENGTH_SHORT).show();
                        }
                        showChunkMarkers();
                        hideLoadingView();

                        // si se ha pulsado la notificación, se desplaza hasta dicho vehículo
                        // comprobando su lat y long, y comprobando si contiene esa lat y lon en sus getVehicles
                        List<Vehicle> vehicleArray = getIntent().getParcelableArrayListExtra("vehicleFromNotification");
                        if (vehicleArray != null) {
                            Vehicle v = vehicleArray.get(0);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(v.getLat(), v.getLon()), 19f));
                            // The extra is removed so the jump to the notified vehicle happens
                            // only once.
                            getIntent().removeExtra("vehicleFromNotification");

                        }

                    })
            );


        }
        // Set even when no request was made, so checkPosition treats the city as fetched and later
        // services arrive through the filter taps.
        vehicleCalls.put(city.getName(), true);
    }

    /**
     * Needs a non-null currentCity; returns the markers whose company is switched on for that city
     * and whose vehicle belongs to it.
     */
    private List<Marker> getEnabledMarkers() {

        List<String> vehicle = new ArrayList<>();

        JsonObject serviceMap = currentCity.getServices().getAsJsonObject();

        for (String c : serviceMap.keySet()) {

            JsonArray serviceList = serviceMap.getAsJsonArray(c);

            for (JsonElement service : serviceList) {
                if (pref.getBoolean(service.getAsString() + "_" + currentCity.getName(), true)) {
                    vehicle.add(service.getAsString());
                }
            }
        }

        List<Marker> filteredMarkers = new ArrayList<>();
        for (Marker marker : markers) {
            Vehicle v = (Vehicle) marker.getTag();
            if (vehicle.contains(v.getCompany()) && v.getCity().equals(currentCity.getName())) {
                filteredMarkers.add(marker);
            }
        }
        return filteredMarkers;
    }

    /**
     * Returns the first city, in list order, whose entered flag is true, or null if none is.
     */
    private String getVisibleMarkersCity() {
        for (City c : cities) {
            if (vehicleCalls.get(c.getName() + "_entered") != null && vehicleCalls.get(c.getName() + "_entered")) {
                return c.getName();
            }
        }
        return null;
    }

    /**
     * Builds a square around the centre by offsetting to the southwest (225°) and northeast (45°)
     * corners at radius times √2; with 1500 m that is about 2121 m per corner and a box about 3000
     * m wide.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        double distanceFromCenterToCorner = radius * Math.sqrt(2f);

        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);

        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    private void showMarkers(List<Marker> markers) {
        for (Marker m : markers) {
            m.setVisible(true);
        }
    }

    // Una vez todo inicializado, y obtenidos los permisos, y mapa, y vehículos, crea el listener Listener para el Onclick de los marcadores.
    // Éste lanza el Bottomsheet y lo expande si no lo estuviera, seteando la información cada vez con los datos que ha sacado de la lista de vehículos de la API
    // Para la lista, utiliza el string del id del vehículo (que viene del servicio), para buscar y obtener ciertos datos, como por ejemplo la imagen para el logo de la empresa.
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // City markers zoom to 16, above the threshold of 15, so the following camera idle
        // switches to vehicle mode for that city.
        if (marker.getTitle().equals("city")) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 16f));

        } else {
            if (clickedMarker != null) {
                Vehicle prev = (Vehicle) clickedMarker.getTag();
                clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmapFactory.getMarkerBitmap(prev.getCompany(), "_marker")));
                // The previous marker goes back to z-index 0 if it is a station (both station
                // fields set) and 1 otherwise; the new selection gets 2 so it draws on top.
                clickedMarker.setZIndex(prev.getStationBases() != null && prev.getStationVehicles() != null ? 0 : 1);
                MapAnimator.getInstance().resetPolylines();
            }
            clickedMarker = marker;

            Vehicle vehicle = (Vehicle) clickedMarker.getTag();

            String company = vehicle.getCompany();

            clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmapFactory.getMarkerBitmap(company, "_marker_clicked")));
            clickedMarker.setZIndex(2);
            // A walking route is drawn only when location is known and the vehicle lies under 1000
            // m away; otherwise the camera zooms to it at 19.
            if (mLocationPermissionsGranted && lastLocation != null && distanceToLocation(clickedMarker) < 1000) {

                drawRoute();

            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(vehicle.getLat(), vehicle.getLon()), 19f));
            }

            ImageView imageViewLogo = findViewById(R.id.imageViewLogo);
            ImageView imageViewVehicle = findViewById(R.id.imageViewVehicle);


            // Drawables are looked up as "ic_<company>_logo_large" and "ic_<company>_moto"; a
            // missing one yields id 0.
            int logoImageID = getResources().getIdentifier("ic_" + company + "_logo_large", "drawable", getPackageName());
            int vehicleImageID = getResources().getIdentifier("ic_" + company + "_moto", "drawable", getPackageName());

            imageViewLogo.setImageResource(logoImageID);
            imageViewVehicle.setImageResource(vehicleImageID);


            int mostrarGenerico = shouldAppear(vehicle.getBattery());
            // The charge row shows when battery is positive, or else when a range value is
            // present.
            int mostrarRango = mostrarGenerico == View.GONE ? shouldAppear(vehicle.getRange()) : mostrarGenerico;
            findViewById(R.id.layout_charge).setVisibility(mostrarRango);
            findViewById(R.id.layout_helmet).setVisibility(shouldAppear(vehicle.getHelmets()));
            // Hidden on every selection; drawRoute shows it again once a walking time is known.
            findViewById(R.id.layout_walk).setVisibility(View.GONE);
            findViewById(R.id.layout_cost).setVisibility(shouldAppear(vehicle.getPrice()));
            findViewById(R.id.layout_plate).setVisibility(shouldAppear(vehicle.getPlate()));
            findViewById(R.id.layout_stationVehicles).setVisibility(shouldAppear(vehicle.getStationVehicles()));
            findViewById(R.id.layout_stationBases).setVisibility(shouldAppear(vehicle.getStationBases()));

            // The cast truncates, so a battery of 87.6 is shown as "87%".
            int batteryPorcentage = (int) vehicle.getBattery();
            if (vehicle.getBattery() > 0) {
                TextView textView = findViewById(R.id.textCharge);
                textView.setText(batteryPorcentage + "%");
            } else {
                TextView textView = findViewById(R.id.textCharge);
                textView.setText(vehicle.getRange());
            }
            if (vehicle.getHelmets() > 0) {
                TextView textView2 = findViewById(R.id.textHelmets);
                textView2.setText(vehicle.getHelmets() + "");
            }
            if (vehicle.getPrice() != null) {
                TextView textView = findViewById(R.id.textCost);
                textView.setText(vehicle.getPrice());
            }
            if (vehicle.getPlate() != null) {
                TextView textView = findViewById(R.id.textPlate);
                textView.setText(vehicle.getPlate());
            }
            if (vehicle.getStationVehicles() != null) {
                TextView textView = findViewById(R.id.stationVehicles);
                textView.setText(vehicle.getStationVehicles());
            }
            if (vehicle.getStationBases() != null) {
                TextView textView = findViewById(R.id.stationBases);
                textView.setText(vehicle.getStationBases());
            }

            Button button = findViewById(R.id.button);
            button.setVisibility(shouldAppear(vehicle.getAppPackage()));

            final String appPackageName = vehicle.getAppPackage();
            button.setOnClickListener(view -> {
                // An installed app opens the vehicle's deeplink if one is given, or else its
                // launcher; otherwise the store page is opened through the market scheme, falling
                // back to the web page when no store app handles it.
                Intent launcher = getPackageManager().getLaunchIntentForPackage(appPackageName);
                if (launcher != null) {
                    if (vehicle.getDeeplink() != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vehicle.getDeeplink())));
                    } else {
                        startActivity(launcher);
                    }

                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            Button button2 = findViewById(R.id.buttonMaps);


            button2.setOnClickListener(view -> {
                // Read at tap time, so the button always opens the marker selected when it is
                // pressed.
                LatLng coord = clickedMarker.getPosition();

                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri =
                        Uri.parse("geo:0,0?q=" + coord.latitude + "," + coord.longitude);

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    final String openMaps = "com.google.android.apps.maps";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + openMaps)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + openMaps)));
                    }
                }

            });
            mBottom.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Returning true consumes the click, so the map shows no info window and adds no camera
        // move of its own.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen or app clears the selection, the route and the sheet.
        unFocusMarker();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.radar:
                // Before onMapReady there is no camera position to pass, so the item does nothing
                // besides closing the drawer.
                if (mMap == null) {
                    break;
                }

                ArrayList<String> services = new ArrayList<>();
                String city = "";

                // Outside a city the radar gets an empty city name and an empty service list.
                if (currentCity != null) {
                    city = currentCity.getName();

                    JsonObject serviceMap = currentCity.getServices().getAsJsonObject();

                    for (String c : serviceMap.keySet()) {
                        JsonArray serviceList = serviceMap.getAsJsonArray(c);
                        // The "bike" category is left out of the services passed to the radar.
                        if (c.equals("bike")) {
                            continue;
                        }

                        for (JsonElement s : serviceList) {

                            services.add(s.getAsString());
                        }
                    }
                }

                Intent radar = new Intent(this, RadarActivity.class);
                radar.putExtra("lat", mMap.getCameraPosition().target.latitude);
                radar.putExtra("lon", mMap.getCameraPosition().target.longitude);
                radar.putExtra("city", city);
                radar.putStringArrayListExtra("services", services);
                MapsActivity.this.startActivity(radar);
                break;
            case R.id.proximos:
                // Stays null outside a city, and getNearVehicles also returns null without enabled
                // markers or a known location.
                ArrayList<Vehicle> nearVehicles = null;
                if (currentCity != null) {
                    nearVehicles = getNearVehicles();
                }

                Intent vehicleList = new Intent(this, VehicleListActivity.class);
                vehicleList.putParcelableArrayListExtra("nearVehicleList", nearVehicles);
                // Code 1 makes the chosen vehicle come back through onActivityResult.
                startActivityForResult(vehicleList, 1);
                break;


        }
        mDrawerLayout.closeDrawers();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns up to 30 enabled vehicles sorted by ascending distance, storing each distance on its
     * Vehicle; add(index) drops the farthest entry before inserting, and add(element) refuses once
     * 30 are held.
     */
    private ArrayList<Vehicle> getNearVehicles() {

        ArrayList<Vehicle> nearVehicles = new ArrayList<Vehicle>() {
            @Override
            public void add(int index, Vehicle element) {

                if (size() >= 30) {
                    remove(size() - 1);
                }
                super.add(index, element);
            }

            @Override
            public boolean add(Vehicle element) {
                if (size() >= 30) {
                    return false;
                }
                return super.add(element);
            }
        };

        List<Marker> enabledVehicles = getEnabledMarkers();

        if (enabledVehicles.isEmpty() || lastLocation == null) {
            return null;
        }

        for (Marker m : enabledVehicles) {

            float distanceToLocation = distanceToLocation(m);

            Vehicle v = (Vehicle) m.getTag();

            v.setDistanceToLocation(distanceToLocation);

            if (nearVehicles.isEmpty()) {
                nearVehicles.add(v);
                continue;
            }

            // inserción ordenada por distancia, una sola vez por vehículo
            for (int i = nearVehicles.size() - 1; i >= 0; i--) {
                if (distanceToLocation < nearVehicles.get(i).getDistanceToLocation()) {
                    if (i == 0 || distanceToLocation >= nearVehicles.get(i - 1).getDistanceToLocation()) {
                        nearVehicles.add(i, v);
                        break;
                    }
                } else {
                    nearVehicles.add(v);
                    break;
                }
            }
        }
        return nearVehicles;
    }

    /**
     * Adds one marker per city at its centre, titled "city"; a city with no marker bitmap gets no
     * marker.
     */
    private void createCityMarkers() {
        for (City city : cities) {

            LatLng cityLatLng = new LatLng(city.getCenter()[0], city.getCenter()[1]);

            Bitmap bitmap = markerBitmapFactory.getMarkerBitmap(city.getName(), "_marker");

            if (bitmap == null) {
                continue;
            }

            cityMarkers.add(mMap.addMarker(new MarkerOptions()
                    .position(cityLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .title("city")));
        }

    }
}
