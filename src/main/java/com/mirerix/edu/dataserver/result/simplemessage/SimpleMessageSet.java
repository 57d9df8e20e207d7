/*
 * Wraps the list of messages that make up one message set.
 */
package com.mirerix.edu.dataserver.result.simplemessage;

import java.util.List;

/**
 * Result of SimpleMessage/GetSimpleMessageSet.
 */
public class SimpleMessageSet {
    public List<SimpleMessageBean> simpleMessageList;
}
