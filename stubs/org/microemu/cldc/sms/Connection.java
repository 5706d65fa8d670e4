/*
 * Stand-in for the phone's SMS service behind Connector.open("sms://..."), which bills the player
 * for the mystery shop. MicroEmulator loads it by the URL's scheme. It answers unpaid: send throws
 * an IOException unless a test's own call to setDelivering(true) has set it to deliver.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static boolean delivering = false;

    private String address;

    public static void setDelivering(boolean deliver) {
        delivering = deliver;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * The type is ignored and the text is dropped, whereas a JSR 120 connection builds a message
     * of the requested type that keeps its payload.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!delivering) {
            throw new IOException("not sent to " + address + ": the SMS service answers unpaid");
        }
    }

    public void close() {
    }
}
