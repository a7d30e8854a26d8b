package com.cydanex.client.data;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Keys are class UUIDs; insertion order is kept, so classes iterate in the order they were first
 * read.
 */
public class EventClassesMap extends LinkedHashMap<UUID, EventClass> {

    public EventClassesMap() {
        super();
    }

    /**
     * Read the parameters for the event classes and add every class that is
     * not yet in the map.
     * 
     * @param params
     *            The client parameters
     * @param prefix
     *            The prefix of the parameter names
     */
    public void readParams(ClientParameters params, String prefix) {

        // Create the EventClass structure
        for (int j = 0; j < 1000; j++) {
            if (params.isParameter(prefix + "Class" + j + "UUID")) {
                UUID classUUID = params.getParameterUUID(prefix + "Class" + j + "UUID");
                // A class is added only when both its UUID and Name parameters exist.
                if (params.isParameter(prefix + "Class" + j + "Name")) {
                    String name = params.getParameter(prefix + "Class" + j + "Name");

                    // Add the new class to the map of available classes
                    EventClass newClass = get(classUUID);
                    // A class already in the map keeps its old name; a new Name parameter for the
                    // same UUID does not rename it.
                    if (newClass == null) {
                        // Class has not already been defined
                        newClass = new EventClass(name, classUUID);
                        this.put(classUUID, newClass);
                    }
                }
            }
        }
    }

}
