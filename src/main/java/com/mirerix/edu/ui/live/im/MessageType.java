/*
 * Two message kinds, each with a fixed numeric id.
 */
package com.mirerix.edu.ui.live.im;

public enum MessageType {

    CMD(1),//命令
    TXT(2);//文本消息

    int id;

    MessageType(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
