/*
 * Stand-in for the device's geocoder service (android.location.Geocoder), which Robolectric, the host,
 * doesn't have. Written for this project as a Robolectric shadow (robolectric.properties, shadows=): it
 * finds an address among the places of the app server's data (server/seed.json: the events, sessions
 * and info cards, each with its address, latitude and longitude); an address it doesn't know gives none.
 */
package stubs.server;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws Exception {
        List<Address> found = new ArrayList<>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("server/seed.json")) {
            find(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)), locationName, found);
        }
        return found;
    }

    /** The first place in the data whose address is the one asked for. */
    private static void find(JsonElement element, String locationName, List<Address> found) {
        if (element.isJsonArray())
            for (JsonElement child : element.getAsJsonArray())
                find(child, locationName, found);
        if (!element.isJsonObject())
            return;
        JsonObject object = element.getAsJsonObject();
        if (found.isEmpty() && object.has("latitude") && object.has("address")
                && object.get("address").getAsString().equalsIgnoreCase(locationName.trim())) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, object.get("address").getAsString());
            address.setLatitude(object.get("latitude").getAsDouble());
            address.setLongitude(object.get("longitude").getAsDouble());
            found.add(address);
        }
        for (String key : object.keySet())
            find(object.get(key), locationName, found);
    }
}
