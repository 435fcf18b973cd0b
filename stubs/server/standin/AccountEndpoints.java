package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * The stand-in server's account endpoints: login and token check against the stored users, the alert switch and
 * the profile update (one endpoint, told apart by the multipart form), the shop's parent password, and the push
 * channel id, answered with the shop's message groups.
 */
class AccountEndpoints {

    static void register(Server server) {
        JsonObject state = server.state;

        server.on("login", call -> {
            for (JsonElement user : state.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                String name = call.get("username");
                if ((text(u, "username").equalsIgnoreCase(name) || text(u, "email").equalsIgnoreCase(name))
                        && text(u, "password").equals(call.get("password"))) {
                    JsonObject reply = Server.json(1, "Login successful");
                    JsonArray result = new JsonArray();
                    result.add(u.deepCopy());
                    reply.add("result", result);
                    return reply;
                }
            }
            return Server.json(0, "Invalid username or password");
        });

        server.on("validate_access_token", call -> {
            JsonObject user = user(state, call.get("id"));
            boolean valid = user != null && text(user, "access_token").equals(call.get("accesstoken"));
            JsonObject reply = new JsonObject();
            reply.addProperty("success", valid ? "true" : "false");
            reply.addProperty("message", valid ? "valid token" : "invalid token");
            return reply;
        });

        server.on("registration", call -> {
            JsonObject user = user(state, call.get("user_id"));
            if (user == null) {
                return Server.json(0, "Please login first");
            }
            if (!call.multipart) {
                user.addProperty("alert", call.get("alert"));
                return Server.json(1, call.get("alert").equals("1") ? "Alerts are on" : "Alerts are off");
            }
            for (String field : new String[]{"name", "username", "email", "password"}) {
                user.addProperty(field, call.get(field));
            }
            if (call.files.containsKey("img")) {
                String image = "profile" + text(user, "user_id") + "_" + System.currentTimeMillis();
                state.getAsJsonObject("images").addProperty(image, Base64.getEncoder().encodeToString(call.files.get("img")));
                user.addProperty("img", image);
            }
            JsonObject profile = new JsonObject();
            for (String field : new String[]{"name", "email", "password", "username"}) {
                profile.add(field, user.get(field));
            }
            profile.add("profile_pic", user.get("img"));
            JsonObject reply = Server.json(1, "Profile updated");
            JsonArray result = new JsonArray();
            result.add(profile);
            reply.add("result", result);
            return reply;
        });

        server.on("validate_shop", call -> {
            JsonObject shop = state.getAsJsonObject("shops").getAsJsonObject(call.get("shop_id"));
            boolean right = shop != null && text(shop, "parent_password").equals(call.get("password"));
            return Server.json(right ? 1 : 0, right ? "password matched" : "wrong password");
        });

        server.on("save_channel_id", call -> {
            JsonObject user = user(state, call.get("user_id"));
            if (user == null) {
                return Server.json(0, "no such user");
            }
            user.addProperty("channel_id", call.get("channel_id"));
            JsonObject reply = Server.json(1, "channel id saved");
            JsonObject shop = state.getAsJsonObject("shops").getAsJsonObject(call.get("shop_id"));
            if (shop != null) {
                reply.add("message_groups", shop.get("message_groups"));
                reply.add("message_special_groups", shop.get("message_special_groups"));
            }
            return reply;
        });
    }

    private static JsonObject user(JsonObject state, String id) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "user_id").equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }
}
