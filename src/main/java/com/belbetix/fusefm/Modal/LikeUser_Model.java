/*
 * One user from a feed item's list of likes, read through getters and setters. toString gives the
 * user name and the creation date in brackets.
 */
package com.belbetix.fusefm.Modal;

/**
 * A user who liked a feed item.
 */
public class LikeUser_Model {

    private String user_name;
    private String created_date;
    private String profile_pic;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    @Override
    public String toString() {
        // A null field prints as "null", so a user with no date shows as "<name> (null)".
        return user_name + " (" + created_date + ")";
    }
}
