/*
 * Request body for a message set: title, description, its messages and the linked homework.
 */
package com.mirerix.edu.dataserver.request.simplemessage;

import java.util.List;

public class CreateSimpleMessageSetInput {
    public String title;
    public String desc;
    public List<CreateSimpleMessageInput> simpleMessageList;
    public long forHomeworkId;


}
