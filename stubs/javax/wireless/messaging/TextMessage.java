/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves:
 * only the members HQXB calls, and the one the SMS stand-in reads.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
