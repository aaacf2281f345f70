/*
 * Billing stand-in for the phone's SMS sending: MicroEmulator looks this class up by name for
 * Connector.open("sms://<number>"). It keeps every message handed to it (number and text) and
 * answers unpaid (send throws IOException) unless a test's own call has set deliver.
 * No start option, setting or class of the game sets it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Set by a test only: messages are delivered (paid) instead of refused. */
    public static boolean deliver = false;

    /** Every message handed to send, as "number|text", in order. */
    public static final Vector sent = new Vector();

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    /**
     * Ignores type and always gives a TextMessage; JSR 120 throws IllegalArgumentException for an
     * unknown type.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        sent.addElement(number + "|" + ((TextMessage) msg).getPayloadText());
        if (!deliver) {
            throw new IOException("unpaid");
        }
    }

    public void close() {
    }
}
