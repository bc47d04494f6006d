// Stand-in for the app's own server (which can't be had): its in-memory state and seed data.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server keeps, as plain public objects, so that test code can read or change it
 * (synchronized on this object while the server runs). Record types: 1 store, 2 mall, 3 location.
 */
public class StandInData {

    /** An account. Only test code raises {@code reports}, the report balance; the server only spends it. */
    public static class Account {
        public String id, mobile, name, password, uuid, city, joinType, superStoreType, storeType, created, loginTime;
        /** Device token (the app's agent id) of the last login; islogin refuses any other. */
        public String token;
        public int reports;
        /** "type:id" of each kept record, with the time it was kept. */
        public final Map<String, String> keeps = new LinkedHashMap<>();
        /** "type:id" of each bought report. */
        public final Set<String> bought = new LinkedHashSet<>();
    }

    /** A store upload: its jsonStr and how many photos its zip held. */
    public static class Upload {
        public String id, userID, fileName;
        public JsonObject json;
        public int photos;
    }

    public final File dir;
    public final List<JsonObject> cities, stores, malls, locations, brands;
    public final JsonObject app;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** mobile → the check number last sent to it */
    public final Map<String, String> checknums = new HashMap<>();
    /** appUUID → what phoneinfo and storeinfo recorded of that install */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Largest page a list answers. */
    public int pageLimit = 10;
    /** Radius of the location, POI and location-detail searches. */
    public int nearbyMeters = 3000;
    public int nextID = 5001;

    public StandInData(File dir) throws IOException {
        this.dir = dir;
        cities = list("cities.json");
        stores = list("stores.json");
        malls = list("malls.json");
        locations = list("locations.json");
        brands = list("brands.json");
        app = read("app.json").getAsJsonObject();
    }

    JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private List<JsonObject> list(String name) throws IOException {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : read(name).getAsJsonArray()) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    public List<JsonObject> records(int type) {
        return type == 1 ? stores : type == 2 ? malls : locations;
    }

    public JsonObject find(int type, String id) {
        for (JsonObject r : records(type)) {
            if (r.get("id").getAsString().equals(id)) {
                return r;
            }
        }
        return null;
    }

    public JsonObject city(String code) {
        for (JsonObject c : cities) {
            if (c.get("code").getAsString().equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** The district or trade area of a city with that code. */
    public JsonObject district(JsonObject city, String code) {
        for (JsonElement d : city.getAsJsonArray("districts")) {
            JsonObject o = d.getAsJsonObject();
            if (o.get("code").getAsString().equals(code)) {
                return o;
            }
            for (JsonElement a : o.getAsJsonArray("areas")) {
                if (a.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    public Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    public Account byName(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.name)) {
                return a;
            }
        }
        return null;
    }
}
