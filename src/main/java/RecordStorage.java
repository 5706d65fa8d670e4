/*
 * Reads saved data from the record store named at construction. load copies record 1 into memory
 * and wraps it in a data stream, readFlag reads booleans from it in stored order, and close
 * releases the streams. load must run before any read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	private DataInputStream input;
	private byte[] data;
	private String storeName = null;

	public RecordStorage(String storeName)
	{
		
		this.storeName = storeName;
	}

	public final void close()
	{
		try
		{
			if (this.input != null)
			{
				this.input.close();
				this.input = null;
			}
			if (this.output != null)
			{
				this.output.close();
				this.output = null;
			}
			if (this.buffer != null)
			{
				this.buffer.close();
				this.buffer = null;
			}
			this.data = null;
			Utils.collectGarbage();
		}
		catch (Exception e)
		{
		}
	}

	public final void load() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(this.storeName, false);
		try
		{
			// Record IDs start at 1.
			this.data = store.getRecord(1);
		}
		finally
		{
			// The store is closed in finally so it is released even if getRecord throws; the
			// stream below reads only the copied bytes.
			store.closeRecordStore();
		}
		this.input = new DataInputStream(new ByteArrayInputStream(this.data));
	}

	public final boolean readFlag() throws IOException
	{
		return this.input.readBoolean();
	}
}
