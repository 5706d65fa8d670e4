/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves:
 * only the members the game calls.
 */
package javax.wireless.messaging;

/**
 * No getPayloadText, unlike JSR 120.
 */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
