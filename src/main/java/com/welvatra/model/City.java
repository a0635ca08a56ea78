package com.welvatra.model;

import c.a.c.i_2;
import c.a.c.l;
import c.a.c.x.a_2;
import c.a.c.x.c_2;

/**
 * A city parsed from JSON. car, moto, bike and scooter have no JSON mapping, so they stay null
 * until CitiesCallback fills them from services.
 */
public class City {

    @a_2
    @c_2("_id")
    private String id;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("center")
    private double[] center;

    @a_2
    @c_2("bounds")
    private double[] bounds;

    @a_2
    @c_2("services")
    private l services;

    private i_2 car;
    private i_2 moto;
    private i_2 bike;
    private i_2 scooter;

    public City() {

    }

    /**
     * This constructor also leaves the four per-type service fields null.
     */
    public City(String id, String name, double[] center, double[] bounds, l services) {
        this.id = id;
        this.name = name;
        this.center = center;
        this.bounds = bounds;
        this.services = services;
    }

    public i_2 getBike() {
        return bike;
    }

    public double[] getBounds() {
        return bounds;
    }

    public i_2 getCar() {
        return car;
    }

    public double[] getCenter() {
        return center;
    }

    public String getId() {
        return id;
    }

    public i_2 getMoto() {
        return moto;
    }

    public String getName() {
        return name;
    }

    public i_2 getScooter() {
        return scooter;
    }

    public l getServices() {
        return services;
    }

    public void setBike(i_2 bike) {
        this.bike = bike;
    }

    public void setBounds(double[] bounds) {
        this.bounds = bounds;
    }

    public void setCar(i_2 car) {
        this.car = car;
    }

    public void setCenter(double[] center) {
        this.center = center;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoto(i_2 moto) {
        this.moto = moto;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScooter(i_2 scooter) {
        this.scooter = scooter;
    }

    public void setServices(l services) {
        this.services = services;
    }
}
