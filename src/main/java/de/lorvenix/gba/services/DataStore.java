package de.lorvenix.gba.services;

import de.lorvenix.gba.GbaApplication;

/**
 * The application's store (GbaApplication.getStore()); the app keeps its data in Paper books.
 */
public class DataStore {

    public DataStore(GbaApplication application) {
    }
}
