/*
 * Turns a JSON result string into a JsonMessage through JsonMessageFactory.bulidMessage; unmatched
 * input gives null.
 */
package com.mirerix.edu.API.json;

public class JsonDataSyn implements JsonDataSynHandler<Object>{
    private JsonMessage parseJsonToObjectList(String result) {
        JsonMessage m=JsonMessageFactory.bulidMessage(result);
        return m;
    }

    @Override
    public JsonMessage offerResult(String result) {
        return parseJsonToObjectList(result);
    }
}
