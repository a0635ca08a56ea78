package com.welvatra.callbacks;

import c.a.c.o;

import com.welvatra.model.City;

import j.d_2;
import j.f_2;
import j.t;

import java.util.List;

public class CitiesCallback implements f_2<List<City>> {

    public interface OnCitiesPopulatedCallback {
        void onCitiesPopulated(List<City> cities);
        void onFailure(Throwable t);
    }

    private OnCitiesPopulatedCallback callback;

    public CitiesCallback(OnCitiesPopulatedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(d_2<List<City>> call, t<List<City>> response) {
        // An unsuccessful response returns without calling either method on the callback.
        if(!response.c()) return;
        List<City> cities = response.a();
        // Copies each vehicle type out of the services object onto the city before the list is
        // passed on.
        for(City city : cities) {
            o available = city.getServices().d();
            city.setCar(available.a("car"));
            city.setMoto(available.a("moto"));
            city.setBike(available.a("bike"));
            city.setScooter(available.a("scooter"));
        }
        callback.onCitiesPopulated(cities);
    }

    @Override
    public void onFailure(d_2<List<City>> call, Throwable t) {
        callback.onFailure(t);
    }

}
