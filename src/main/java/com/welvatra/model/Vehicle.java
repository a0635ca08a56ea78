/*
 * Vehicle record with three roles: Gson fills its annotated fields from JSON, Parcelable lets it
 * pass between Android components, and ClusterItem lets the maps clustering library place it
 * through getPosition. writeToParcel and the Parcel constructor must handle the same sixteen
 * values in the same order, so a field added to one needs the same slot in the other.
 * distanceToLocation has no JSON annotation and is set through its setter.
 */
package com.welvatra.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

public class Vehicle implements Parcelable, ClusterItem {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("company")
    private String company;

    @Expose
    @SerializedName("city")
    private String city;

    /**
     * As a primitive, battery stays 0 when the JSON leaves it out; helmets below behaves the same
     * way.
     */
    @Expose
    @SerializedName("battery")
    private double battery;

    @Expose
    @SerializedName("helmets")
    private int helmets;

    @Expose
    @SerializedName("range")
    private String range;

    /**
     * Boxed Double, so a missing coordinate stays null, which VehicleCallback checks before
     * placing a marker. lat and lon must both be non-null before getPosition or writeToParcel,
     * which unbox them.
     */
    @Expose
    @SerializedName("lat")
    private Double lat;

    @Expose
    @SerializedName("lon")
    private Double lon;

    @Expose
    @SerializedName("adress")
    private String adress;

    @Expose
    @SerializedName("plate")
    private String plate;

    /**
     * stationVehicles and stationBases are plain strings; VehicleCallback only tests them for null
     * to pick a marker's z-index.
     */
    @Expose
    @SerializedName("stationVehicles")
    private String stationVehicles;

    @Expose
    @SerializedName("stationBases")
    private String stationBases;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("appPackage")
    private String appPackage;

    @Expose
    @SerializedName("deeplink")
    private String deeplink;

    /**
     * Starts at 0.0 in the full constructor and travels as the last value in the parcel.
     */
    private double distanceToLocation;

    /**
     * Gson can build instances through this no-argument constructor; fields absent from the JSON
     * keep their defaults.
     */
    public Vehicle() {

    }

    /**
     * lat and lon arrive as primitive doubles and are boxed, so this constructor never leaves them
     * null.
     */
    public Vehicle(String id, String company, String city, double battery, int helmets, String range, double lat, double lon, String adress, String plate, String stationVehicles, String stationBases, String price, String appPackage, String deeplink) {
        this.id = id;
        this.company = company;
        this.city = city;
        this.battery = battery;
        this.helmets = helmets;
        this.range = range;
        this.lat = lat;
        this.lon = lon;
        this.adress = adress;
        this.plate = plate;
        this.stationVehicles = stationVehicles;
        this.stationBases = stationBases;
        this.price = price;
        this.appPackage = appPackage;
        this.deeplink = deeplink;
        this.distanceToLocation = 0.0;
    }

    /**
     * Reads eleven strings, four doubles and one int in exactly the order writeToParcel writes
     * them; one misplaced read would shift every value after it into the wrong field.
     */
    protected Vehicle(Parcel in) {
        id = in.readString();
        company = in.readString();
        city = in.readString();
        battery = in.readDouble();
        helmets = in.readInt();
        range = in.readString();
        // readDouble always returns a number, so a Vehicle rebuilt from a parcel never has a null
        // lat or lon.
        lat = in.readDouble();
        lon = in.readDouble();
        adress = in.readString();
        plate = in.readString();
        stationVehicles = in.readString();
        stationBases = in.readString();
        price = in.readString();
        appPackage = in.readString();
        deeplink = in.readString();
        distanceToLocation = in.readDouble();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Vehicles, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    public String getAdress() {
        return adress;
    }

    public double getBattery() {
        return battery;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public double getDistanceToLocation() {
        return distanceToLocation;
    }

    public int getHelmets() {
        return helmets;
    }

    public String getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getPlate() {
        return plate;
    }

    public String getPrice() {
        return price;
    }

    public String getRange() {
        return range;
    }

    public String getStationBases() {
        return stationBases;
    }

    public String getStationVehicles() {
        return stationVehicles;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setBattery(double battery) {
        this.battery = battery;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDistanceToLocation(double distanceToLocation) {
        this.distanceToLocation = distanceToLocation;
    }

    public void setHelmets(int helmets) {
        this.helmets = helmets;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setStationBases(String stationBases) {
        this.stationBases = stationBases;
    }

    public void setStationVehicles(String stationVehicles) {
        this.stationVehicles = stationVehicles;
    }

    @Override
    public String getTitle() {
        // Both title and snippet are null, so the clustering library gets no text for this item.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public int describeContents() {
        // 0 means that the parcelled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor one for one; lat and
        // lon are unboxed by writeDouble.
        dest.writeString(id);
        dest.writeString(company);
        dest.writeString(city);
        dest.writeDouble(battery);
        dest.writeInt(helmets);
        dest.writeString(range);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(adress);
        dest.writeString(plate);
        dest.writeString(stationVehicles);
        dest.writeString(stationBases);
        dest.writeString(price);
        dest.writeString(appPackage);
        dest.writeString(deeplink);
        dest.writeDouble(distanceToLocation);
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call from the current lat and lon, so later setLat or
        // setLon calls move the item.
        return new LatLng(lat, lon);
    }
}
