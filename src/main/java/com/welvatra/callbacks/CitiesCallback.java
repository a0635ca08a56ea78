/*
 * Retrofit callback that receives a list of City objects and fills in their car, moto, bike and
 * scooter fields from each city's raw services JSON object. It then hands the list to the
 * OnCitiesPopulatedCallback given at construction, and passes request failures to the same
 * listener.
 */
package com.welvatra.callbacks;

import com.google.gson.JsonObject;

import com.welvatra.model.City;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class CitiesCallback implements Callback<List<City>> {

    public interface OnCitiesPopulatedCallback {
        void onCitiesPopulated(List<City> cities);
        void onFailure(Throwable t);
    }

    private OnCitiesPopulatedCallback callback;

    public CitiesCallback(OnCitiesPopulatedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<List<City>> call, Response<List<City>> response) {
        // A non-2xx response returns here, so neither onCitiesPopulated nor onFailure runs for it.
        if(!response.isSuccessful()) return;
        List<City> cities = response.body();
        for(City city : cities) {
            // services must be a JSON object, since getAsJsonObject throws for any other element;
            // a key absent from it leaves the matching field null.
            JsonObject available = city.getServices().getAsJsonObject();
            city.setCar(available.getAsJsonArray("car"));
            city.setMoto(available.getAsJsonArray("moto"));
            city.setBike(available.getAsJsonArray("bike"));
            city.setScooter(available.getAsJsonArray("scooter"));
        }
        callback.onCitiesPopulated(cities);
    }

    @Override
    public void onFailure(Call<List<City>> call, Throwable t) {
        callback.onFailure(t);
    }

}
