/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves:
 * only the members HQXB calls. A message handed to a MessageConnection.
 */
package javax.wireless.messaging;

/**
 * Lacks JSR 120's getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
