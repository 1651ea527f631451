/*
 * Holds the battery status for the whole process in one lazily created instance. Outside code sets
 * two flags on it, and the battery counts as available when it is plugged in or in good condition.
 */
package com.brilara.tcgutils.model;

public class BatteryStatusSingleton {

    private boolean batteryOK, batteryPlugged;

    private static BatteryStatusSingleton instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BatteryStatusSingleton getInstance() {
        if (instance == null) {
            instance = new BatteryStatusSingleton();
        }

        return instance;
    }

    /**
     * Starts with the battery OK and unplugged, so isBatteryAvailable is true until a setter says
     * otherwise.
     */
    private BatteryStatusSingleton() {
        batteryOK = true;
        batteryPlugged = false;
    }

    public boolean isBatteryPlugged() {
        return batteryPlugged;
    }

    public boolean isBatteryOK() {
        return batteryOK;
    }

    public void setBatteryOK(boolean ok) {
        batteryOK = ok;
    }

    public void setBatteryPlugged(boolean pluged) {
        batteryPlugged = pluged;
    }
    public boolean isBatteryAvailable(){
        return (isBatteryPlugged() || isBatteryOK());
    }
}
