/*
 * Callback that receives a message as a single string.
 */
package com.brilanix.v2.Mq;

public interface IMQMessageHandler {

    void Handle(String msgString);
}
