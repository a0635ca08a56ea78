/*
 * Gson model for one city. The annotated fields map the JSON keys _id, name, center, bounds and
 * services. car, moto, bike and scooter have no annotations and are filled afterwards from the
 * services object, as CitiesCallback does. The getters and setters only read and write the fields.
 */
package com.welvatra.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("center")
    private double[] center;

    @Expose
    @SerializedName("bounds")
    private double[] bounds;

    /**
     * Kept as a raw JsonElement because its contents are split into the four mode arrays later
     * rather than bound to a type here.
     */
    @Expose
    @SerializedName("services")
    private JsonElement services;

    /**
     * These four stay null until setCar and its siblings run; each then holds the array found
     * under the same key in services.
     */
    private JsonArray car;
    private JsonArray moto;
    private JsonArray bike;
    private JsonArray scooter;

    /**
     * No-argument constructor that Gson can use when it builds instances from JSON.
     */
    public City() {

    }

    /**
     * The four mode arrays are not derived from services here and stay null.
     */
    public City(String id, String name, double[] center, double[] bounds, JsonElement services) {
        this.id = id;
        this.name = name;
        this.center = center;
        this.bounds = bounds;
        this.services = services;
    }

    public JsonArray getBike() {
        return bike;
    }

    public double[] getBounds() {
        return bounds;
    }

    public JsonArray getCar() {
        return car;
    }

    public double[] getCenter() {
        return center;
    }

    public String getId() {
        return id;
    }

    public JsonArray getMoto() {
        return moto;
    }

    public String getName() {
        return name;
    }

    public JsonArray getScooter() {
        return scooter;
    }

    public JsonElement getServices() {
        return services;
    }

    public void setBike(JsonArray bike) {
        this.bike = bike;
    }

    public void setBounds(double[] bounds) {
        this.bounds = bounds;
    }

    public void setCar(JsonArray car) {
        this.car = car;
    }

    public void setCenter(double[] center) {
        this.center = center;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoto(JsonArray moto) {
        this.moto = moto;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScooter(JsonArray scooter) {
        this.scooter = scooter;
    }

    public void setServices(JsonElement services) {
        this.services = services;
    }
}
