package com.mirerix.edu.dataserver.result.simplemessage;

import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;

/**
 * One message of a simple message set. simpleMessageType 0 text, 1 image, 2 audio, 3 video;
 * content holds the text or the media url.
 */
public class SimpleMessageBean {
    public long id;
    public long simpleMessageSetId;
    public int simpleMessageType;
    public String content;
    public String creationTime;
    public long creatorUserId;
    public DubbingInfo.UserBean creatorUserFk;
}
