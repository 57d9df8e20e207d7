/*
 * A single live-room message that carries either chat text or a command type, plus a teacher flag.
 * MessageFactory fills it in, and LiveMessageView reads the sender name, the content and the flag
 * to draw each row.
 */
package com.mirerix.edu.ui.live.im;

public class LiveMessage extends BaseMessage{

    private static final long serialVersionUID = -3672073146746431341L;
    private String content;

    private CMDType cmdType;

    private boolean isTeacher;

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CMDType getCmdType() {
        return cmdType;
    }

    public void setCmdType(CMDType cmdType) {
        this.cmdType = cmdType;
    }
}
