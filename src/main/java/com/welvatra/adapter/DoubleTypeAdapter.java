/*
 * Turns JSON values into Double and back for Gson. Reading maps JSON null to null and parses any
 * other value as text, turning unparsable text into null. Writing emits null as JSON null and
 * other values as numbers.
 */
package com.welvatra.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Gson also returns number tokens as text here, so both "12.5" and 12.5 reach the parser.
        String value = reader.nextString();
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, Double value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
