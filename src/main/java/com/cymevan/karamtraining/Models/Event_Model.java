/*
 * Holds one event as Gson maps it from a JSON object: each field is filled from the key named in
 * its annotation, and plain getters and setters expose the values. Every value is kept as a string
 * with no parsing or checks.
 */
package com.cymevan.karamtraining.Models;

import com.google.gson.annotations.SerializedName;

public class Event_Model {
    /**
     * The annotations fix the JSON keys, so renaming a Java field keeps the mapping, while
     * changing an annotation value changes which key is read.
     */
    @SerializedName("id")
    String id;
    @SerializedName("title")
    String title;
    @SerializedName("status")
    String  status;
    @SerializedName("date_from")
    String  date_from;
    @SerializedName("date_to")
    String  date_to;
    @SerializedName("bd")
    String  bd;

    public String getBd() {
        return bd;
    }

    public String getDate_from() {
        return date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }


    public void setBd(String bd) {
        this.bd = bd;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
