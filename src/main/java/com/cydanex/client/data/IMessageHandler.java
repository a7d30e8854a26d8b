/*
 * Listener interface with one method that takes messages as one String.
 */
package com.cydanex.client.data;

public interface IMessageHandler {
  void newMessages(String msgs);
}
