/*
 * Converts a GeoJSON feature collection from a Photon search into maps with description, lat and
 * lng keys, one per feature in order. parse passes the features array to getPlaces, which runs
 * getPlace on each feature. getPlace builds the description through getFormattedAddress and
 * appendAddressPart. A missing features array yields an empty list, and a feature whose fields
 * fail to parse still adds a map, which may be empty.
 */
package com.lorriro.sketchatrack.placessearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJSONParserPhoton {

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String,String>> parse(JSONObject jObject){

        JSONArray jPlaces = null;
        try {
            jPlaces = jObject.getJSONArray("features");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /** Invoking getPlaces with the array of json object
         * where each json object represent a place
         */
        return getPlaces(jPlaces);


    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces){
        if (jPlaces == null)
            return new ArrayList<HashMap<String, String>>();
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for(int i=0; i<placesCount;i++){
            try {
                /** Call getPlace with place JSON object to parse the place */
                place = getPlace((JSONObject)jPlaces.get(i));
                placesList.add(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return placesList;
    }

    /**
     * Parsing the Place JSON object
     */
    private HashMap<String, String> getPlace(JSONObject jPlace){

        HashMap<String, String> place = new HashMap<String, String>();

        JSONObject propertiesJson = null;
        JSONObject geometryJson = null;
        Double lon = Double.valueOf(0);
        Double lat = Double.valueOf(0);
        String description;


        // This is kept apart from the next block. If either object is missing, its variable stays
        // null and the next block throws before any put, leaving the map empty.
        try {
            propertiesJson = jPlace.getJSONObject("properties");
            geometryJson = jPlace.getJSONObject("geometry");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            description = getFormattedAddress(propertiesJson);
            // GeoJSON orders coordinates as longitude, then latitude.
            lon = geometryJson.getJSONArray("coordinates").getDouble(0);
            lat = geometryJson.getJSONArray("coordinates").getDouble(1);

            place.put("description", description);
            place.put("lat",Double.toString(lat));
            place.put("lng",Double.toString(lon));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return place;
    }

    /**
     * Joins whichever properties are present with ", " in this order: name, "street housenumber",
     * "postcode city", state, country. Example: name Cafe, street Main St, housenumber 5, city
     * Town and country X give "Cafe, Main St 5, Town, X".
     */
    private String getFormattedAddress(JSONObject propertiesJson){

        String address = "";

        try {
            if (propertiesJson.has("name"))
                address = appendAddressPart(address, propertiesJson.getString("name"));
            if (propertiesJson.has("street")){
                String s = propertiesJson.getString("street");
                if (propertiesJson.has("housenumber")) {
                    s = s + " " + propertiesJson.getString("housenumber");
                }
                address = appendAddressPart(address, s);
            }
            if (propertiesJson.has("postcode") || propertiesJson.has("city")){
                String s = "";
                if (propertiesJson.has("postcode"))
                    s = s + propertiesJson.getString("postcode");
                // trim drops the leading space when there is no postcode.
                if (propertiesJson.has("city"))
                    s = (s + " " + propertiesJson.getString("city")).trim();
                address = appendAddressPart(address, s);
            }
            if (propertiesJson.has("state"))
                address = appendAddressPart(address, propertiesJson.getString("state"));
            if (propertiesJson.has("country"))
                address = appendAddressPart(address, propertiesJson.getString("country"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Adds the separator only when something is already present, so the first part has no leading
     * comma.
     */
    private String appendAddressPart(String address, String part){
        if (!address.equals("")){
            address = address + ", ";
        }
        address = address + part;
        return address;
    }
}
