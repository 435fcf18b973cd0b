/*
 * Gathers shared string constants in one class so every caller uses a single spelling for each
 * key.
 */
package com.belbetix.fusefm.Utils;

public class ResponceParamater {

    /**
     * Each value is a lower snake_case string, and a value can differ from its constant's name, as
     * with TIME_TIME holding "timer_time" and NOTIFI_LABEL holding "notifications_label".
     */
    public static final String SUCCESS = "success";

    /**
     * Shop identity keys; SHOP_ID holds the same text as the "shop_id" preference key that Methods
     * reads.
     */
    public static final String SHOP_NAME = "shop_name";
    public static final String SHOP_ID = "shop_id";

    //menu
    public static final String LOGIN_REQ = "login_required";
    /**
     * These keys sit under the menu section comment alongside LOGIN_REQ.
     */
    public static final String SELF_REGISTER = "self_register";
    public static final String ONLY_DELIVER_ONCE_EVERY = "only_deliver_once_every";


    //Beacon Settings
    public static final String BEACON_STATUS = "beacon_status";
    /**
     * Beacon keys all share the beacon_ prefix; the section comment groups them as settings.
     */
    public static final String BEACON_TRIGGER_DISTANCE = "beacon_trigger_distance";
    public static final String BEACON_APPTOKEN = "beacon_apptoken";
    public static final String BEACON_APPID = "beacon_appid";
    public static final String BEACON_API_KEY = "beacon_api_key";


    /**
     * The timer keys are TIMER_TITLE, TIME_TIME and DISPLAY_TIMER.
     */
    public static final String TIMER_TITLE = "timer_title";
    public static final String TIME_TIME = "timer_time";
    public static final String DISPLAY_TIMER = "display_timer";

    /**
     * Arrive and leave keys come in matching sets of title, body and url, one set for each event.
     */
    public static final String ARRIVE_MSG_TITLE = "arrive_msg_title";
    public static final String ARRIVE_MSG_BODY = "arrive_msg_body";
    public static final String LEAVE_MSG_TITLE = "leave_msg_title";
    public static final String LEAVE_MSG_BODY = "leave_msg_body";
    public static final String ARRIVE_URL = "arrive_url";
    public static final String LEAVE_URL = "leave_url";


    /**
     * Menu layout and screen label keys; GALLERY_IMAGE is the only image key in this group outside
     * the product slots.
     */
    public static final String MENU = "menu";
    public static final String MENU_LAYOUT = "menu_layout";
    public static final String SPLASH_LABEL = "splash_label";
    public static final String NOTIFI_LABEL = "notifications_label";
    public static final String GALLERY_LABEL = "gallery_label";
    public static final String GALLERY_IMAGE = "gallery_image";
    public static final String SOCIAL_LABEL = "social_media_label";
    /**
     * Ten product slots, P1 to P10, each with label, image and url keys whose values embed the
     * slot number; for example, P7_URL holds "product7_url".
     */
    public static final String P1_LABEL = "product1_label";
    public static final String P1_IMAGE = "product1_image";
    public static final String P1_URL = "product1_url";
    public static final String P2_LABEL = "product2_label";
    public static final String P2_IMAGE = "product2_image";
    public static final String P2_URL = "product2_url";
    public static final String P3_LABEL = "product3_label";
    public static final String P3_IMAGE = "product3_image";
    public static final String P3_URL = "product3_url";
    public static final String P4_LABEL = "product4_label";
    public static final String P4_IMAGE = "product4_image";
    public static final String P4_URL = "product4_url";
    public static final String P5_LABEL = "product5_label";
    public static final String P5_IMAGE = "product5_image";
    public static final String P5_URL = "product5_url";
    public static final String P6_LABEL = "product6_label";
    public static final String P6_IMAGE = "product6_image";
    public static final String P6_URL = "product6_url";
    public static final String P7_LABEL = "product7_label";
    public static final String P7_IMAGE = "product7_image";
    public static final String P7_URL = "product7_url";
    public static final String P8_LABEL = "product8_label";
    public static final String P8_IMAGE = "product8_image";
    public static final String P8_URL = "product8_url";
    public static final String P9_LABEL = "product9_label";
    public static final String P9_IMAGE = "product9_image";
    public static final String P9_URL = "product9_url";
    public static final String P10_LABEL = "product10_label";
    public static final String P10_IMAGE = "product10_image";
    public static final String P10_URL = "product10_url";
    /**
     * Link keys for notifications and for four social services.
     */
    public static final String NOTIFI_URL = "notifications_url";
    public static final String FB_URL = "facebook_url";
    public static final String TWITTER_URL = "twitter_url";
    public static final String YOUTUBE_URL = "youtube_url";
    public static final String INSTA_URL = "instagram_url";


    //Settings:
    public static final String APP_ID = "app_id";
    /**
     * Settings keys; LAT and LONG hold the full words "latitude" and "longitude".
     */
    public static final String MESSAGE = "message";
    public static final String ACTION = "action";
    public static final String LAT = "latitude";
    public static final String LONG = "longitude";
    public static final String PUSH_SHOP_NAME = "push_shop_name";

    /**
     * Three colour keys, one for each of red, green and blue.
     */
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";

    /**
     * These two keys use different prefixes: UA_APPKEY holds "ua_appkey" and AP_APPSECRET holds
     * "ap_appsecret".
     */
    public static final String UA_APPKEY = "ua_appkey";
    public static final String AP_APPSECRET = "ap_appsecret";
}
