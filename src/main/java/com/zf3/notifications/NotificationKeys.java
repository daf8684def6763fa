/*
 * Names the keys shared by the notification data bundle, the intents that carry it and its nested
 * channel-info bundle, so that scheduling, posting and launch code read and write the same
 * entries.
 */
package com.zf3.notifications;

/**
 * Keys of the notification data bundle.
 */
public class NotificationKeys
    {
        /**
         * The extra under which a whole notification bundle travels inside intents, both to the
         * alarm receiver and to the launched app.
         */
        public static final String EXTRA_NOTIFICATION = "notification";

        public static final String KEY_ID = "id";
        public static final String KEY_COLLAPSE_ID = "collapse_id";
        public static final String KEY_DELAY = "delay";
        public static final String KEY_TITLE = "title";
        public static final String KEY_MESSAGE = "message";

        public static final String KEY_PAYLOAD = "payload";

        /**
         * Key of a nested bundle that holds the channel id, name, importance and sound keys below.
         */
        public static final String KEY_CHANNEL_INFO = "channel_info";
        public static final String KEY_CHANNEL_ID = "channel_id";
        public static final String KEY_CHANNEL_NAME = "channel_name";
        public static final String KEY_CHANNEL_IMPORTANCE = "channel_importance";
        public static final String KEY_SOUND = "sound";

        public static final String KEY_CATEGORY_ID = "category_id";
        public static final String KEY_ACTIONS = "actions";

        public static final String EXTRA_ACTION_ID = "action_id";

        public static final String KEY_CUSTOM_DATA = "customData";
        public static final String KEY_CONTENT = "content";
    }
