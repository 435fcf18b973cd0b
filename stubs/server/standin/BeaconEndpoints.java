package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stand-in server's beacon endpoint: stores each arrive/leave notification status the app reports, in the
 * state's "notification_statuses" list.
 */
class BeaconEndpoints {

    static void register(Server server) {
        JsonObject state = server.state;

        server.on("store_notification_status", call -> {
            JsonObject status = new JsonObject();
            for (String field : new String[]{"app_id", "activity", "device_id"}) {
                status.addProperty(field, call.get(field));
            }
            synchronized (state) {
                if (!state.has("notification_statuses")) {
                    state.add("notification_statuses", new JsonArray());
                }
                state.getAsJsonArray("notification_statuses").add(status);
            }
            return Server.json(1, "status stored");
        });
    }
}
