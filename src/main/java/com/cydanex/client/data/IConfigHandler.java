/*
 * Listener interface with one method that takes no arguments.
 */
package com.cydanex.client.data;

public interface IConfigHandler {
  void newConfigs();
}
