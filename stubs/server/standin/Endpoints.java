package standin;

import com.belbetix.fusefm.Utils.URLs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints, each answering from the server's state in the form the app reads.
 */
class Endpoints {

    static void register(Server server) {
        JsonObject state = server.state;
        AccountEndpoints.register(server);
        BeaconEndpoints.register(server);
        FeedEndpoints.register(server);
        NewsRoomEndpoints.register(server);

        // the app's configuration: shop, beacons, timer, menu
        server.on("driver", call -> {
            JsonObject config = state.getAsJsonObject("config").deepCopy();
            // submenu images as addresses of this server's /image, which the submenu loads as they are given
            for (JsonElement submenu : config.getAsJsonObject("submenus").asMap().values()) {
                for (JsonElement item : submenu.getAsJsonArray()) {
                    JsonObject fields = item.getAsJsonObject();
                    if (fields.has("image")) {
                        fields.addProperty("image", server.url() + "/image" + URLs.SIZEw50h50 + fields.get("image").getAsString());
                    }
                }
            }
            JsonObject reply = new JsonObject();
            boolean found = config.remove("json_id").getAsString().equals(call.get("json_id"));
            reply.addProperty("success", found);
            reply.addProperty("message", found ? "data found" : "no data found");
            JsonArray result = new JsonArray();
            if (found) {
                result.add(config);
            }
            reply.add("result", result);
            return reply;
        });
        SectionsEndpoints.register(server);
    }
}
