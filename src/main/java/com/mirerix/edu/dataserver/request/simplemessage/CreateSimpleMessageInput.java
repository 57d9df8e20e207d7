/*
 * One message inside a simple-message set, typed by an integer code.
 */
package com.mirerix.edu.dataserver.request.simplemessage;

public class CreateSimpleMessageInput {
    public int simpleMessageSetId;
    public int simpleMessageType;
    public String content;
}
