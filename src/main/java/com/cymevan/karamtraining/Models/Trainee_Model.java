/*
 * Carries one trainee row from a server list response, with Gson filling each private field from
 * the JSON key in its annotation; the getters and setters only read and write those fields. Every
 * value, including ids, counts and times, stays a string, so any number or date handling is left
 * to the caller. A key missing from the JSON leaves its field null.
 */
package com.cymevan.karamtraining.Models;

import com.google.gson.annotations.SerializedName;

public class Trainee_Model {
    @SerializedName("event_id")
    private String event_id;
    @SerializedName("kots_id_show")
    private String kots_id_show;
    @SerializedName("training_evaluation_id")
    private String training_evaluation_id;
    @SerializedName("trainee_name")
    private String trainee_name;
    @SerializedName("trainee_id_show")
    private String trainee_id_show;
    @SerializedName("organisation")
    private String organisation;
    @SerializedName("trainee_id")
    private String trainee_id;
    @SerializedName("trainer")
    private String trainer;
    /**
     * The JSON key contains a hyphen, which a Java name cannot, so this annotation is what maps it
     * onto co_trainer; without it Gson would look for a key named co_trainer and leave the field
     * null.
     */
    @SerializedName("co-trainer")
    private String co_trainer;
    @SerializedName("client_name")
    private String client_name;
    @SerializedName("training_module")
    private String training_module;
    /**
     * status and verification_status come from separate keys and are stored independently; neither
     * is checked against a fixed set of values here.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("time")
    private String time;
    @SerializedName("verification_status")
    private String verification_status;
    /**
     * view_count is kept as text like the rest, so parse it before comparing or adding, since
     * string order puts "10" before "9".
     */
    @SerializedName("view_count")
    private String view_count;


    public String getClient_name() {
        return client_name;
    }

    /**
     * Returns the value read from the hyphenated co-trainer key, not from a key spelled like the
     * getter.
     */
    public String getCo_trainer() {
        return co_trainer;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getKots_id_show() {
        return kots_id_show;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getTrainee_id() {
        return trainee_id;
    }

    public String getTrainee_id_show() {
        return trainee_id_show;
    }

    public String getTrainee_name() {
        return trainee_name;
    }

    public String getTrainer() {
        return trainer;
    }

    public String getTraining_evaluation_id() {
        return training_evaluation_id;
    }

    public String getTraining_module() {
        return training_module;
    }

    public String getVerification_status() {
        return verification_status;
    }

    public String getView_count() {
        return view_count;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public void setCo_trainer(String co_trainer) {
        this.co_trainer = co_trainer;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setKots_id_show(String kots_id_show) {
        this.kots_id_show = kots_id_show;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrainee_id(String trainee_id) {
        this.trainee_id = trainee_id;
    }

    public void setTrainee_id_show(String trainee_id_show) {
        this.trainee_id_show = trainee_id_show;
    }

    public void setTrainee_name(String trainee_name) {
        this.trainee_name = trainee_name;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public void setTraining_evaluation_id(String training_evaluation_id) {
        this.training_evaluation_id = training_evaluation_id;
    }

    public void setTraining_module(String training_module) {
        this.training_module = training_module;
    }

    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }
}
