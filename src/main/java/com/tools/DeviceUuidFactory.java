/*
 * Hands out one random UUID per installation. The first constructor call in a process loads the
 * UUID from private SharedPreferences, or creates and saves it, into a static field. Later
 * instances only read that field.
 */
package com.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A pseudo device id: a random UUID made on first use and kept in SharedPreferences, so it stays
 * the same for the life of the installation.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Shared by all instances and filled at most once per process.
     */
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class keeps two threads from both finding no saved id and writing two
        // different UUIDs.
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id != null) {
                    uuid = UUID.fromString(id);
                } else {
                    uuid = UUID.randomUUID();
                    // commit writes synchronously, so the id is on disk before the constructor
                    // returns and a restart reads the same value.
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
