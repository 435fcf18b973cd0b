/*
 * Data object for a drawer menu item or a submenu item. It is filled from JSON by Gson, which
 * matches fields by name, so the field names must match the JSON keys. It is Serializable so that
 * it can travel in an Intent or a Bundle.
 */
package com.belbetix.fusefm.Modal;

import java.io.Serializable;

/**
 * A menu item of the drawer, or an item of a section's submenu (stored as Gson in prefs "subMenuList").
 */
public class Food implements Serializable {

    private String name;
    private String key;
    private String image;
    private String urls;
    /**
     * r, g and b have setters but no getters in this class.
     */
    private String r;
    private String g;
    private String b;
    /**
     * submenu_type, submenu_title, cmsdata and audioUrl have getters only, so their values come
     * from the JSON.
     */
    private String submenu_type;
    private String submenu_title;
    private String cmsdata;
    private String audioUrl;
    /**
     * These are ints, so a key missing from the JSON leaves them at 0; a login_required of 1 makes
     * SubMenu_Fragment ask for a login.
     */
    private int add_to_news_room;
    private int login_required;
    /**
     * The nested submenu is kept as a JSON string rather than as a list, so it travels inside an
     * item as plain text.
     */
    private String subMenuList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public void setR(String r) {
        this.r = r;
    }

    public void setG(String g) {
        this.g = g;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getSubmenu_type() {
        return submenu_type;
    }

    public String getSubmenu_title() {
        return submenu_title;
    }

    public String getCmsdata() {
        return cmsdata;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getAdd_to_news_room() {
        return add_to_news_room;
    }

    public int getLogin_required() {
        return login_required;
    }

    public void setLogin_required(int login_required) {
        this.login_required = login_required;
    }

    /** The item's submenu as Gson of List&lt;Food&gt;, or "". */
    public String getSubMenuList() {
        return subMenuList;
    }

    public void setSubMenuList(String subMenuList) {
        this.subMenuList = subMenuList;
    }
}
