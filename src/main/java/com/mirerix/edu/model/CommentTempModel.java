package com.mirerix.edu.model;

/**
 * A teacher's saved comment template; select is the list's selection state.
 */
public class CommentTempModel {
    private String id;
    private String content;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
