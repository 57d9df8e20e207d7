package com.mirerix.edu.model;

/**
 * A live-room or comment user. select and click are list states kept by the app.
 */
public class User {
    private String id;
    private String surname;
    private String avatarUrl;
    private boolean select;
    private boolean click;

    public String getId() {
        return id;
    }

    public String getSurname() {
        return surname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
