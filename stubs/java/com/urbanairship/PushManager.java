package com.urbanairship;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Urban Airship's push manager: keeps the device's tags, its channel id and whether the user
 * wants notifications, as the real one would register them with the push service.
 */
public class PushManager {

    private final Set<String> tags = new LinkedHashSet<>();
    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;

    public TagEditor editTags() {
        return new TagEditor();
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /** Collects tag changes and applies them together. */
    public class TagEditor {
        private final Set<String> added = new LinkedHashSet<>();
        private final Set<String> removed = new LinkedHashSet<>();

        public TagEditor addTag(String tag) {
            removed.remove(tag);
            added.add(tag);
            return this;
        }

        public TagEditor removeTag(String tag) {
            added.remove(tag);
            removed.add(tag);
            return this;
        }

        public void apply() {
            tags.removeAll(removed);
            tags.addAll(added);
        }
    }
}
