/*
 * Reads a paged "changes since timestamp" JSON response as a stream into a
 * ChangesFromTimestampResponse, without building a tree of the whole body. Top-level timestamps
 * and page numbers are set directly, and unknown keys are skipped. The "objects" array is walked
 * entry by entry. In each entry, the "type" string picks an entity class, and the "entities" array
 * is then decoded one element at a time into that class. The root must be a JSON object, and
 * closing the reader at the end also closes the stream.
 */
package com.velmelix.net.sync;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.ChangesFromTimestampResponse;
import com.velmelix.db.entity.SyncObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SyncResponseStreamReader {

    public static ChangesFromTimestampResponse readFromJsonStream(InputStream inputStream, Gson gson) throws IOException {
        ChangesFromTimestampResponse changesFromTimestampResponse = new ChangesFromTimestampResponse();
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("startTimestamp")) {
                // JsonReader.nextString also accepts a numeric token and returns it as text.
                changesFromTimestampResponse.setStartTimestamp(reader.nextString());
            } else if (name.equals("endTimestamp")) {
                changesFromTimestampResponse.setEndTimestamp(reader.nextString());
            } else if (name.equals("currentPage")) {
                changesFromTimestampResponse.setCurrentPage(reader.nextInt());
            } else if (name.equals("pageCount")) {
                changesFromTimestampResponse.setPageCount(reader.nextInt());
            } else if (name.equals("objects")) {
                changesFromTimestampResponse.setObjects(readObjectsArray(gson, reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();
        return changesFromTimestampResponse;
    }

    private static ArrayList<SyncObject<?>> readObjectsArray(Gson gson, JsonReader reader) throws IOException {
        reader.beginArray();
        ArrayList<SyncObject<?>> objects = new ArrayList<>();
        while (reader.hasNext()) {
            objects.add(getSyncObject(gson, reader));
        }
        reader.endArray();
        return objects;
    }

    /**
     * Keys are read in order. "type" must come before "entities", otherwise entityClazz is still
     * null and the array is not decoded. A key that is consumed without reading its value leaves a
     * non-NAME token next, and the else branch below skips that value on the next pass.
     */
    private static SyncObject getSyncObject(Gson gson, JsonReader reader) throws IOException {
        SyncObject so = new SyncObject();
        Class<?> entityClazz = null;

        reader.beginObject();
        while (reader.hasNext()) {
            if (JsonToken.NAME.equals(reader.peek())) {
                String name = reader.nextName();
                if (name.equals("type")) {
                    so.setType(reader.nextString());
                    // For example, type "Week" gives "com.velmelix.db.entity.Week", so each
                    // entity class must sit in BaseEntity's package with a simple name equal to
                    // the type.
                    String entClazzName = BaseEntity.class.getName().replace(BaseEntity.class.getSimpleName(), so.getType());
                    try {
                        // If no class has that name, entityClazz stays null, so the entry's
                        // entities are not decoded.
                        entityClazz = Class.forName(entClazzName);
                    } catch (ClassNotFoundException e) {
                        reader.skipValue();
                    }
                } else if (entityClazz != null && name.equals("entities")) {
                    so.setEntities(readEntitiesArray(gson, reader, entityClazz));
                    // Reset so that a later "entities" key in the same object needs a new "type"
                    // first.
                    entityClazz = null;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return so;
    }

    /**
     * The list is raw because each element is an instance of entityClazz, which is only known at
     * run time.
     */
    private static ArrayList<? extends BaseEntity> readEntitiesArray(Gson gson, JsonReader reader, Class<?> entityClazz) throws IOException {
        ArrayList entities = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Object be;

            // Reading each element into a tree consumes exactly one array entry, so the typed
            // conversion below works from memory and a failed conversion only drops that entry.
            JsonElement element = gson.fromJson(reader, JsonElement.class);
            try {
                be = gson.fromJson(element, entityClazz);
                entities.add(be);
            } catch (JsonSyntaxException | JsonIOException e) {
                // The entry has already been read in full, so the reader is at the next one.
            }
        }
        reader.endArray();
        return entities;
    }
}
