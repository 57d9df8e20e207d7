/*
 * Builds live messages stamped with the current time. Each one gets a sender object holding only
 * the given user id and uses the channel id as its target. Text messages carry content and are
 * marked as sent. Command messages carry a CMDType instead.
 */
package com.mirerix.edu.ui.live.im;

public class MessageFactory {

    public static LiveMessage createTxt(String userid,String chanelId,String text) {
        LiveMessage imSdkSendMessage = new LiveMessage();
        imSdkSendMessage.setContent(text);
        imSdkSendMessage.setMessageType(MessageType.TXT);
        imSdkSendMessage.setDirection(MessageDirection.SEND);
        imSdkSendMessage.setSendStatus(SendStatus.SUCCESS);
        ImUser user = new ImUser();
        user.setUserId(userid);
        imSdkSendMessage.setFromUser(user);
        imSdkSendMessage.setToId(chanelId);
        imSdkSendMessage.setTime(System.currentTimeMillis());
        return imSdkSendMessage;
    }

    /**
     * Unlike createTxt, this leaves content null and marks the direction as RECIVER, but still
     * uses the SUCCESS send status.
     */
    public static LiveMessage createCMD(String userid, String chanelId, CMDType cmdType) {
        LiveMessage imSdkSendMessage = new LiveMessage();
        imSdkSendMessage.setMessageType(MessageType.CMD);
        imSdkSendMessage.setCmdType(cmdType);
        imSdkSendMessage.setDirection(MessageDirection.RECIVER);
        imSdkSendMessage.setSendStatus(SendStatus.SUCCESS);
        ImUser user = new ImUser();
        user.setUserId(userid);
        imSdkSendMessage.setFromUser(user);
        imSdkSendMessage.setToId(chanelId);
        imSdkSendMessage.setTime(System.currentTimeMillis());
        return imSdkSendMessage;
    }

}
