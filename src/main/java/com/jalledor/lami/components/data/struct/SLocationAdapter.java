/*
 * Gson type adapter that stores an SLocation as its "lat,lng" string and reads it back through
 * SLocation.fromString.
 */
package com.jalledor.lami.components.data.struct;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SLocationAdapter extends TypeAdapter<SLocation> {
    @Override
    public void write(JsonWriter out, SLocation value) throws IOException {
        // A null location is written as a JSON null.
        out.value(value == null ? null : value.toString());
    }

    @Override
    public SLocation read(JsonReader in) throws IOException {
        // A null token or a malformed string reads back as null rather than failing.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return SLocation.fromString(in.nextString());
    }
}
