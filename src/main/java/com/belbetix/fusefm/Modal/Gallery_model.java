/*
 * Holds one record's values in mutable fields, each read and written through a getter and setter
 * pair that only store or return what they are given. The fields cover feedback, event, PDF
 * report, feed, file, video, like, profile and gallery values. All are Strings except the int
 * behind getLiked/setLiked and the boolean save_photo. There is no explicit constructor, so a new
 * instance returns null from each String getter, 0 from getLiked and false from isSave_photo until
 * the matching setter runs.
 */
package com.belbetix.fusefm.Modal;

public class Gallery_model {

    private String feedback_message;
    private String feedback_type;
    private String event_message;
    private String event_id;
    private String shop_name;
    private String event_date;
    /**
     * Public, unlike most of its neighbours, so callers can read or change it directly as well as
     * through getFile_title/setFile_title. Both routes touch the same field.
     */
    public String file_title;
    private String pdfReport_id;
    private String file_name;
    private String pdf_url;
    private String file_year;
    private String feed_type;
    private String data;
    private String path;
    private String size;
    private String type;
    /**
     * Package-private int reached only through getLiked/setLiked, not through a getCount pair. It
     * is independent of liked_count, so setting one leaves the other unchanged.
     */
    int count;
    /**
     * This field and liked_count, profile_pic and image_url have no access modifier, so classes in
     * com.belbetix.fusefm.Modal can also read and write them without the accessors.
     */
    String video_url;
    private String galleryAdminid;
    /**
     * Stored as text, separate from the int count. It holds whatever string setLiked_count
     * received, and no conversion between the two happens here.
     */
    String liked_count;
    String profile_pic;
    private String id_gallery;
    private String title_gallery;
    private String des_gallery;

    public String getFeedback_message() {
        return feedback_message;
    }

    public void setFeedback_message(String feedback_message) {
        this.feedback_message = feedback_message;
    }

    public String getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type) {
        this.feedback_type = feedback_type;
    }

    public String getEvent_message() {
        return event_message;
    }

    public void setEvent_message(String event_message) {
        this.event_message = event_message;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public String getPdfReport_id() {
        return pdfReport_id;
    }

    public void setPdfReport_id(String pdfReport_id) {
        this.pdfReport_id = pdfReport_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getFile_year() {
        return file_year;
    }

    public void setFile_year(String file_year) {
        this.file_year = file_year;
    }

    public String getFeed_type() {
        return feed_type;
    }

    public void setFeed_type(String feed_type) {
        this.feed_type = feed_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getGalleryAdminid() {
        return galleryAdminid;
    }

    public void setGalleryAdminid(String galleryAdminid) {
        this.galleryAdminid = galleryAdminid;
    }

    public String getLiked_count() {
        return liked_count;
    }

    public void setLiked_count(String liked_count) {
        this.liked_count = liked_count;
    }

    /**
     * Returns the int count field, not liked_count. It stays 0 until setLiked is called.
     */
    public int getLiked() {
        return count;
    }

    public void setLiked(int count) {
        this.count = count;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    /**
     * Backed by image_url, which is declared just below these accessors. A field's position in the
     * class body does not matter for method bodies that use it.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    String image_url;

    public String getId_gallery() {
        return id_gallery;
    }

    public void setId_gallery(String id_gallery) {
        this.id_gallery = id_gallery;
    }

    public String getTitle_gallery() {
        return title_gallery;
    }

    public void setTitle_gallery(String title_gallery) {
        this.title_gallery = title_gallery;
    }

    public String getDes_gallery() {
        return des_gallery;
    }

    public void setDes_gallery(String des_gallery) {
        this.des_gallery = des_gallery;
    }

    public String getJoin_code_gallery() {
        return join_code_gallery;
    }

    public void setJoin_code_gallery(String join_code_gallery) {
        this.join_code_gallery = join_code_gallery;
    }

    /**
     * Declared after its accessors above. Like image_url and the fields at the end of the class,
     * placement has no effect on behaviour.
     */
    private String join_code_gallery;
    private String icon_gallery;

    public String getIcon_gallery() {
        return icon_gallery;
    }

    public void setIcon_gallery(String icon_gallery) {
        this.icon_gallery = icon_gallery;
    }

    public String getShopid_gallery() {
        return shopid_gallery;
    }

    public void setShopid_gallery(String shopid_gallery) {
        this.shopid_gallery = shopid_gallery;
    }

    public String getUserid_galley() {
        return userid_galley;
    }

    public void setUserid_galley(String userid_galley) {
        this.userid_galley = userid_galley;
    }

    public String getUsername_galley() {
        return username_galley;
    }

    public void setUsername_galley(String username_galley) {
        this.username_galley = username_galley;
    }

    public String getMember_gallery() {
        return member_gallery;
    }

    public void setMember_gallery(String member_gallery) {
        this.member_gallery = member_gallery;
    }

    public String getPosts_galley() {
        return posts_galley;
    }

    public void setPosts_galley(String posts_galley) {
        this.posts_galley = posts_galley;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * Uses the is- prefix because the field is a primitive boolean. It returns false until
     * setSave_photo(true) is called.
     */
    public boolean isSave_photo() {
        return save_photo;
    }

    public void setSave_photo(boolean save_photo) {
        this.save_photo = save_photo;
    }

    /**
     * These fields back the accessors above them. The gallery ones are Strings stored exactly as
     * set, with no parsing of ids, counts or dates.
     */
    private String shopid_gallery;
    private String userid_galley;

    private String username_galley;
    private String member_gallery;
    private String posts_galley;
    private String created_date;
    private boolean save_photo;
}
