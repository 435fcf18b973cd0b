package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's chat and song request endpoints: messages and requests are kept in its state.
 */
class SectionsEndpoints {

    static void register(Server server) {
        JsonArray chat = server.state.getAsJsonArray("chat");

        // one user's messages with the station, oldest first
        server.on("chat_list", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement message : chat) {
                if (message.getAsJsonObject().get("user_id").getAsString().equals(call.get("user_id"))) {
                    result.add(message);
                }
            }
            JsonObject reply = Server.json(1, result.size() + " messages");
            reply.add("result", result);
            return reply;
        });

        server.on("send_chat", call -> {
            JsonObject message = new JsonObject();
            message.addProperty("user_id", call.get("user_id"));
            message.addProperty("sender", "user");
            message.addProperty("message", call.get("message"));
            chat.add(message);
            return Server.json(1, "Message sent");
        });

        server.on("song_request", call -> {
            JsonObject request = new JsonObject();
            for (String field : new String[]{"shop_id", "name", "song", "artist", "message"}) {
                request.addProperty(field, call.get(field));
            }
            server.state.getAsJsonArray("song_requests").add(request);
            return Server.json(1, "Thanks! Your request for " + call.get("song") + " has been sent.");
        });
    }
}
