package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * The stand-in's news feed: feeds with their members, the media posted to them and who liked each; users' names
 * and pictures come from "users".
 */
class FeedEndpoints {

    static void register(Server server) {
        JsonObject state = server.state;

        server.on("gallery_list", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement element : state.getAsJsonArray("feeds")) {
                JsonObject feed = element.getAsJsonObject();
                if (feed.get("shop_id").getAsString().equals(call.get("shop_id"))
                        && (feed.get("feed_type").getAsString().equals("0") || isMember(feed, call.get("user_id")))) {
                    JsonObject row = feed.deepCopy();
                    row.remove("members");
                    row.addProperty("user_name", user(state, feed.get("user_id").getAsString()).get("name").getAsString());
                    row.addProperty("members", String.valueOf(feed.getAsJsonArray("members").size()));
                    row.addProperty("posts", String.valueOf(media(state, feed.get("id").getAsString()).size()));
                    data.add(row);
                }
            }
            JsonObject reply = Server.json(data.size() > 0 ? 1 : 0, data.size() > 0 ? "feeds found" : "No feeds yet");
            reply.add("data", data);
            return reply;
        });

        server.on("join_feed", call -> {
            for (JsonElement element : state.getAsJsonArray("feeds")) {
                JsonObject feed = element.getAsJsonObject();
                if (feed.get("shop_id").getAsString().equals(call.get("shop_id"))
                        && feed.get("feed_type").getAsString().equals("1")
                        && feed.get("join_code").getAsString().equals(call.get("join_code"))) {
                    if (!isMember(feed, call.get("user_id"))) {
                        feed.getAsJsonArray("members").add(call.get("user_id"));
                    }
                    return Server.json(1, "You have joined " + feed.get("title").getAsString());
                }
            }
            return Server.json(0, "Invalid join code");
        });

        server.on("create_feed", call -> {
            JsonArray feeds = state.getAsJsonArray("feeds");
            JsonObject feed = new JsonObject();
            feed.addProperty("id", String.valueOf(nextId(feeds)));
            for (String key : new String[] {"shop_id", "user_id", "title", "description", "feed_type", "join_code"}) {
                feed.addProperty(key, call.get(key));
            }
            feed.addProperty("icon", "");
            feed.addProperty("created", now());
            feed.addProperty("save_photo", true);
            JsonArray members = new JsonArray();
            members.add(call.get("user_id"));
            feed.add("members", members);
            feeds.add(feed);
            return Server.json(1, "Feed created");
        });

        server.on("leave_gallery", call -> {
            JsonObject feed = byId(state.getAsJsonArray("feeds"), call.get("gallery_id"));
            if (feed == null || !feed.getAsJsonArray("members").remove(new JsonPrimitive(call.get("user_id")))) {
                return Server.json(0, "You are not a member of this feed");
            }
            return Server.json(1, "You have left " + feed.get("title").getAsString());
        });

        server.on("gallery_image_list_v2", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject item : media(state, call.get("gallery_id"))) {
                JsonObject row = item.deepCopy();
                JsonArray likes = (JsonArray) row.remove("likes");
                JsonObject user = user(state, item.get("user_id").getAsString());
                row.addProperty("user_name", user.get("name").getAsString());
                row.addProperty("profile_pic", user.get("img").getAsString());
                row.addProperty("like_count", String.valueOf(likes.size()));
                row.addProperty("liked", likes.contains(new JsonPrimitive(call.get("user_id"))) ? 1 : 0);
                data.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", data.size() > 0 ? 1 : 0);
            reply.addProperty("messgae", data.size() > 0 ? "media found" : "No media yet");
            reply.add("data", data);
            return reply;
        });

        // one file part "image[i]" per image, with its text part "description[i]"
        server.on("add_image", call -> {
            JsonArray all = state.getAsJsonArray("media");
            int added = 0;
            for (int i = 0; call.files.containsKey("image[" + i + "]"); i++, added++) {
                String name = "media_" + nextId(all);
                state.getAsJsonObject("images").addProperty(name,
                        Base64.getEncoder().encodeToString(call.files.get("image[" + i + "]")));
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(nextId(all)));
                item.addProperty("gallery_id", call.get("gallery_id"));
                item.addProperty("description", call.get("description[" + i + "]"));
                item.addProperty("url", name);
                item.addProperty("data", "");
                item.addProperty("type", "image");
                item.addProperty("user_id", call.get("user_id"));
                item.addProperty("created", now());
                item.add("likes", new JsonArray());
                all.add(item);
            }
            return Server.json(added > 0 ? 1 : 0, added > 0 ? added + " images added" : "No image chosen");
        });

        server.on("like_unlike_photo", call -> {
            JsonObject item = byId(state.getAsJsonArray("media"), call.get("image_id"));
            if (item == null) {
                return Server.json(0, "No such media");
            }
            JsonArray likes = item.getAsJsonArray("likes");
            JsonPrimitive user = new JsonPrimitive(call.get("user_id"));
            boolean like = call.get("operation").equals("like");
            if (like && !likes.contains(user)) {
                likes.add(user);
            } else if (!like) {
                likes.remove(user);
            }
            JsonObject reply = Server.json(1, like ? "Liked" : "Unliked");
            reply.addProperty("latestcount", likes.size());
            return reply;
        });

        server.on("like_user_list", call -> {
            JsonObject item = byId(state.getAsJsonArray("media"), call.get("image_id"));
            JsonArray data = new JsonArray();
            for (JsonElement id : item == null ? new JsonArray() : item.getAsJsonArray("likes")) {
                JsonObject user = user(state, id.getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("user_name", user.get("name").getAsString());
                row.addProperty("profile_pic", user.get("img").getAsString());
                row.addProperty("created", item.get("created").getAsString());
                data.add(row);
            }
            JsonObject reply = Server.json(data.size() > 0 ? 1 : 0, data.size() > 0 ? "likes found" : "No likes yet");
            reply.add("data", data);
            return reply;
        });

        server.on("delete_photo", call -> {
            JsonArray all = state.getAsJsonArray("media");
            JsonObject item = byId(all, call.get("image_id"));
            if (item == null || !item.get("user_id").getAsString().equals(call.get("user_id"))) {
                return Server.json(0, "Only the uploader can delete this");
            }
            all.remove(item);
            return Server.json(1, "Deleted");
        });
    }

    private static boolean isMember(JsonObject feed, String userId) {
        return feed.getAsJsonArray("members").contains(new JsonPrimitive(userId));
    }

    private static JsonObject user(JsonObject state, String id) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("user_id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> media(JsonObject state, String galleryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("media")) {
            if (element.getAsJsonObject().get("gallery_id").getAsString().equals(galleryId)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static int nextId(JsonArray array) {
        int max = 0;
        for (JsonElement element : array) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
