/*
 * Holds one process-wide instance carrying a single trainee string, which stays null until
 * set_all_trainee is called.
 */
package com.cymevan.karamtraining.constants;

public class DataHolder {
    private static final DataHolder instance = new DataHolder();
    String allTrainee;

    public static DataHolder getInstance() {
        return instance;
    }
    public String getall_trainee() {
        return allTrainee;
    }
    public void set_all_trainee(String allTrainee) {
        this.allTrainee =allTrainee;

    }
}
