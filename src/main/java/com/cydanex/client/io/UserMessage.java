/*
 * Declares the contract for messages queued on the message thread: each message reports its type
 * and sends itself.
 */
package com.cydanex.client.io;

/*******************************************************************************
 * Messages to send on the message thread
 ******************************************************************************/
public interface UserMessage {
    public enum UserMessageType {LIVE, STORED, ALWAYS_SENT, LIVE_STOPPED, STORED_STOPPED};

    public void sendMessage();

    public UserMessageType getMessageType();
}
