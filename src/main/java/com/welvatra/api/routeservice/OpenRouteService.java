package com.welvatra.api.routeservice;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenRouteService {

    private static String BASE_URL = "https://api.openrouteservice.org";
    private static String KEY = "YOUR_OPENROUTESERVICE_API_KEY";
    private static String DIRECTIONS_PATH = "/v2/directions";

    public static String DRIVING = "/driving-car";
    public static String WALKING = "/foot-walking";

    public interface OnGetRouteCompletedCallback {
        void onGetRouteCompleted(ArrayList<LatLng> route, double routeDuration);
    }

    public interface OnGetRouteFailedCallback {
        void onGetRouteFailed();
    }

    private OkHttpClient client;
    private OnGetRouteCompletedCallback callback;
    private OnGetRouteFailedCallback failedCallback;

    public OpenRouteService() {
        this.client = new OkHttpClient();
    }

    /**
     * Requests a route between two points without blocking. The completed callback runs only after
     * the response body parses, the failed one otherwise, so set both before calling this.
     */
    public void getRouteAsync(LatLng start, LatLng finish, String profile) {
        // profile is added as a path segment, so pass DRIVING or WALKING with its leading slash,
        // giving "/v2/directions/driving-car?api_key=...". Each point is sent as two comma-joined
        // values.
        String url = String.format("%s%s%s?api_key=%s&start=%s,%s&end=%s,%s", BASE_URL, DIRECTIONS_PATH, profile, KEY, start.longitude, start.latitude, finish.longitude, finish.latitude);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallback.onGetRouteFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    ArrayList<LatLng> route = new ArrayList<>();
                    JSONObject geoJSON = new JSONObject(jsonData);
                    // Only the first feature is used. An empty or missing features array throws
                    // JSONException, and the failed callback is called instead.
                    JSONObject feature = geoJSON.getJSONArray("features").getJSONObject(0);
                    JSONArray coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates");
                    JSONObject summary = feature.getJSONObject("properties").getJSONObject("summary");
                    // GeoJSON coordinates are [lon, lat]
                    for (int i = 0; i < coordinates.length(); i++) {
                        JSONArray coords = coordinates.getJSONArray(i);
                        // [13.4, 52.5] becomes LatLng(52.5, 13.4).
                        route.add(new LatLng(coords.getDouble(1), coords.getDouble(0)));
                    }
                    // The duration is taken from the summary of the same first feature.
                    callback.onGetRouteCompleted(route, summary.getDouble("duration"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    failedCallback.onGetRouteFailed();
                }
            }
        });
    }

    public void setOnGetRouteCompletedCallback(OnGetRouteCompletedCallback callback) { this.callback = callback; }

    public void setOnGetRouteFailedCallback(OnGetRouteFailedCallback failedCallback) { this.failedCallback = failedCallback; }
}
