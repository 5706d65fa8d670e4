import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	public int selected;
	public String message;
	public String address;

	private final static byte
		IDLE = 0,
		SENDING = 1,
		SUCCEEDED = 2,
		FAILED = 3;
	public volatile byte state = IDLE;
	
	public SmsSender(int selected, String destNumber, String text, String font, String align, String style) {
		Font.getDefaultFont();
		this.selected = selected;
		address = "sms://" + destNumber;
		message = text;
	}

	public final void send() {
		// only start when idle or after a failure
		if (state == IDLE || state == FAILED) {
			// Set before the thread starts, so a second call right after this one starts no other.
			state = SENDING;
			(new Thread(this)).start();
		}
	}

	public final void run() {
		state = SENDING;
		MessageConnection connection = null;
		TextMessage message = null;
		try {
			connection = (MessageConnection)Connector.open(address);
			message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(this.message);
			connection.send(message);
			state = SUCCEEDED;
		}
		catch (Exception ex) {
			// Any exception, including a ClassCastException from the casts, ends as FAILED.
			state = FAILED;
		}
		finally {
			// This runs in finally, so the connection is closed after a failure as well.
			try {
				if (connection != null) connection.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public final void reset() {
		state = IDLE;
	}
}
