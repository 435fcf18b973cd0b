package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's documents (with the studio's feedback), events and happy-meter questions, and the answers given.
 */
class NewsRoomEndpoints {

    static void register(Server server) {
        JsonObject state = server.state;

        server.on("doc_list", call -> {
            JsonArray data = ofUser(state.getAsJsonArray("documents"), call.get("user_id"));
            JsonObject reply = Server.json(data.size() > 0 ? 1 : 0, data.size() > 0 ? "documents found" : "No documents yet");
            reply.add("data", data);
            return reply;
        });

        server.on("read_doc_file", call -> {
            JsonObject doc = FeedEndpoints.byId(state.getAsJsonArray("documents"), call.get("news_room_id"));
            if (doc == null) {
                return Server.json(0, "No such document");
            }
            doc.addProperty("read", call.get("read"));
            return Server.json(1, "Feedback read");
        });

        server.on("delete_doc_file", call -> {
            JsonObject doc = FeedEndpoints.byId(state.getAsJsonArray("documents"), call.get("news_room_id"));
            return doc != null && state.getAsJsonArray("documents").remove(doc)
                    ? Server.json(1, "Document deleted") : Server.json(0, "No such document");
        });

        // success 1 without data tells the user that there are no events
        server.on("event_detail", call -> {
            JsonArray data = ofUser(state.getAsJsonArray("events"), call.get("user_id"));
            JsonObject reply = Server.json(1, data.size() > 0 ? "events found" : "No events yet");
            if (data.size() > 0) {
                reply.add("data", data);
            }
            return reply;
        });

        server.on("all_question", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement question : state.getAsJsonArray("questions")) {
                if (question.getAsJsonObject().get("shop_id").getAsString().equals(call.get("shop_id"))) {
                    result.add(question);
                }
            }
            JsonObject reply = Server.json(result.size() > 0 ? 1 : 0, result.size() > 0 ? "questions found" : "No questions yet");
            reply.add("result", result);
            return reply;
        });

        // the answer comes as questionarray[<question_id>] = 0 (angry) .. 3 (very happy)
        server.on("add_question", call -> {
            int stored = 0;
            for (String name : call.params.keySet()) {
                if (name.matches("questionarray\\[.+]")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("shop_id", call.get("shop_id"));
                    answer.addProperty("user_id", call.get("user_id"));
                    answer.addProperty("question_id", name.substring(14, name.length() - 1));
                    answer.addProperty("answer", call.get(name));
                    state.getAsJsonArray("answers").add(answer);
                    stored++;
                }
            }
            return stored > 0 ? Server.json(1, "Thank you for your answer") : Server.json(0, "No answer given");
        });
    }

    private static JsonArray ofUser(JsonArray rows, String userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                mine.add(row);
            }
        }
        return mine;
    }
}
