import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple sprite animator.
 */
public final class Animator
{
	//! animation descriptors
	private short[][][] sequences;
	//! frame descriptors
	private short[][][] parts;
	//! image sub-regions
	private short[][] cells;
	//! images
	private Image[] images;
	//! current animation
	public short currentSequence = 0;
	//! current frame of current animation
	public short currentFrame = 0;
	//! frame timing info
	private short frameTime = 0;
	//! currently playing animation direction: forward=0, backward=1
	private byte direction;
	//! origin of animated sprite
	private int originX, originY;
	//! have all of the images been loaded?
	private boolean imagesReady = false;
	//! number of images loaded so far
	private int imagesLoaded = 0;

	/////////////////////////////////////////////////////////////////////////
	private Animator() { }
	
	/**
	 * Initialize Animator instance using binary data from
	 * a resource file.
	 * 
	 * @param filename
	 *        Location of animator data file
	 * @throws IOException
	 */
	public Animator(String filename) throws IOException
	{
		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(filename));
		// get and parse resource
		try
		{
			// The path is resolved through this class's resource lookup. The whole script is
			// parsed here, and a version mismatch raises IllegalArgumentException, not
			// IOException.
			readData(stream);
		}
		catch (IOException ex)
		{
			// rethrow exception
			throw ex;
		}
		finally
		{
			stream.close();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	public final int getSequenceCount()
	{
		return sequences.length;
	}

	/////////////////////////////////////////////////////////////////////////
	public final boolean isAtSequenceEnd()
	{
		// Forward: true on the last frame (row length-2, since row 0 is the header) once frameTime
		// reaches duration-1, so the next advance() wraps. Example: 3 frames with duration 5 give
		// true at frame 2, time 4. Backward: true at frame 0, time 0. An empty sequence always
		// counts as ended.
		if (direction == 0)
		{
			if (sequences[currentSequence].length >= 2
					&& (currentFrame != sequences[currentSequence].length - 2
					|| frameTime < sequences[currentSequence][currentFrame + 1][3] - 1))
				return false;
			else
				return true;
		}
		else if (sequences[currentSequence].length >= 2
				&& (currentFrame != 0
				|| frameTime != 0))
			return false;
		else
			return true;

	}

	/////////////////////////////////////////////////////////////////////////
	private static String getVersion()
	{
		return "Animator0.4";
	}

	/////////////////////////////////////////////////////////////////////////
	private void readData(DataInput input) throws IOException
	{
		// get data from binary resource
		try
		{
			// check version
			String ver = input.readUTF();
			// File order is fixed: version, an ignored short, sequences, parts, cells, images.
			// Every count is a signed short.
			if (!ver.equals(getVersion()))
				throw new IllegalArgumentException("wrong animator script version");

			// read other data
			input.readShort();	// not used
			sequences = new short[input.readShort()][][];
			short[] sq;
			short[] header;
			int i, j;
			for (i = 0; i < sequences.length; i++)
			{
				// Row 0 of each sequence is this header. In paint the clip limit gives the far
				// corner, and the anchor is the point placed at the origin.
				sq = new short[] {
						input.readShort(),	// clip limit x
						input.readShort(),	// clip limit y
						input.readShort(),	// anchor x
						input.readShort(),	// anchor y
				};
				// The +1 holds the header row, so frame f is stored at row f+1. advance and paint
				// rely on this offset.
				sequences[i] = new short[input.readShort() + 1][];
				sequences[i][0] = sq;
				for (j = 1; j < sequences[i].length; j++)
				{
					sq = new short[5];
					sq[0] = input.readShort();	// x
					sq[1] = input.readShort();	// y
					sq[2] = input.readShort();	// part index
					sq[3] = input.readShort();	// duration
					sq[4] = input.readShort();	// flags
					// both flag bits set: eight extra values follow
					if ((sq[4] & 0x03) == 3)
					{
						// The first five values keep their positions in the longer row. Within
						// this class only x, y, part index and duration are read.
						header = sq;
						sq = new short[13];
						sq[0] = header[0];
						sq[1] = header[1];
						sq[2] = header[2];
						sq[3] = header[3];
						sq[4] = header[4];
						sq[5] = input.readShort();
						sq[6] = input.readShort();
						sq[7] = input.readShort();
						sq[8] = input.readShort();
						sq[9] = input.readShort();
						sq[10] = input.readShort();
						sq[11] = input.readShort();
						sq[12] = input.readShort();
					}
					// one flag bit set: four extra values follow
					else if ((sq[4] & 0x03) != 0)
					{
						header = sq;
						sq = new short[9];
						sq[0] = header[0];
						sq[1] = header[1];
						sq[2] = header[2];
						sq[3] = header[3];
						sq[4] = header[4];
						sq[5] = input.readShort();
						sq[6] = input.readShort();
						sq[7] = input.readShort();
						sq[8] = input.readShort();
					}
					sequences[i][j] = sq;
				}
			}

			// get number of parts
			parts = new short[input.readShort()][][];
			int k;
			for (i = 0; i < parts.length; i++)
			{
				// get number of segments in part
				parts[i] = new short[input.readShort()][];
				for (k = 0; k < parts[i].length; k++)
				{
					sq = new short[] {
							input.readShort(),	// x
							input.readShort(),	// y
							input.readShort(),	// cell index
					};
					parts[i][k] = sq;
				}
			}
			// get cells
			cells = new short[input.readShort()][];
			for (i = 0; i < cells.length; i++)
			{
				// paint reads transform/4 as an axis swap: 0-3 keep width and height, 4-7 swap
				// them, as in the MIDP Sprite transform constants.
				sq = new short[] {
						input.readShort(), 	// image index
						input.readShort(), 	// x
						input.readShort(), 	// y
						input.readShort(), 	// width
						input.readShort(), 	// height
						input.readShort(), 	// transform
				};
				cells[i] = sq;
			}

			// get images
			images = new Image[input.readShort()];
			try {
				for (i = 0; i < images.length; i++) {
					// Each image is length-prefixed with an unsigned short, so it holds at most
					// 65535 bytes.
					byte[] aBytes = new byte[input.readUnsignedShort()];
					input.readFully(aBytes);
					images[i] = Image.createImage(aBytes, 0, aBytes.length);
					System.gc();
				}
				// Reached only when every image decoded. On failure imagesLoaded stays 0, so
				// addImage() fills from slot 0.
				markImagesReady();
			}
			catch (Exception ex) {
				// missing images can be supplied later through addImage()
			}
		}
		catch (IOException ex)
		{
			// rethrow exception
			throw ex;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	public final void addImage(Image image) {
		if (imagesLoaded >= images.length) return;
		images[imagesLoaded++] = image;
		if (imagesLoaded == images.length) markImagesReady();
	}
	
	/////////////////////////////////////////////////////////////////////////
	public final boolean advance()
	{
		direction = 0;
		if (sequences[currentSequence].length < 2) return false;
		frameTime++;
		// Durations below 1 count as 1 tick. Example: duration 3 moves on at the third call.
		if (frameTime >= Math.max(1, sequences[currentSequence][currentFrame + 1][3]))
		{
			currentFrame++;
			// Wraps past the last frame: with 4 frames (length 5), frame 3 goes to 0.
			currentFrame %= (sequences[currentSequence].length - 1);
			frameTime = 0;
			return true;
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////
	public final void paint(Graphics g)
	{
		if (sequences[currentSequence].length < 2) return;
		// need to save the current clip region
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		// draw segments of current frame
		short sg;
		short cell;
		int p;
		Image i;
		int ccMinX, ccMinY, ccMaxX, ccMaxY;
		// is the frame's part index valid?
		if ((sg = sequences[currentSequence][currentFrame + 1][2]) >= 0
				&& sg < parts.length)
		{
			// for each segment
			for (p = 0; p < parts[sg].length; p++)
			{
				// reset any clipping
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				// constrain parts to cells
				if ((cell = parts[sg][p][2]) >= 0
						&& cell < cells.length
						// get appropriate image
						&& cells[cell][0] >= 0
						&& cells[cell][0] < images.length
						&& (i = images[cells[cell][0]]) != null)
				{
					// clip to the intersection of the two clip regions
					// clip cell, calculate min/max coordinates
					ccMinX = Math.max(originX - sequences[currentSequence][0][2],
							// frame offset
							originX - sequences[currentSequence][0][2]
							+ sequences[currentSequence][currentFrame + 1][0]
							// part offset
							+ parts[sg][p][0]);
					ccMinY = Math.max(originY - sequences[currentSequence][0][3],
							// frame offset
							originY - sequences[currentSequence][0][3]
							+ sequences[currentSequence][currentFrame + 1][1]
							// part offset
							+ parts[sg][p][1]);
					// reference cell, calculate min/max coordinates
					int rcMinX = originX - sequences[currentSequence][0][2]
					             // sequence clip limit
					             + sequences[currentSequence][0][0];
					int rcMinY = originY - sequences[currentSequence][0][3]
					             // sequence clip limit
					             + sequences[currentSequence][0][1];
					// The far corner is the nearer of the sequence clip limit and the segment's
					// far edge. For transforms 4-7 the cell's height gives the horizontal extent.
					int rcMaxX = Math.min(rcMinX,
							// frame offset
							originX - sequences[currentSequence][0][2]
							+ sequences[currentSequence][currentFrame + 1][0]
							// part offset
							+ parts[sg][p][0]
							// cell width (height when transformed)
							+ cells[cell][3 + cells[cell][5] / 4]);
					int rcMaxY = Math.min(rcMinY,
							// frame offset
							originY - sequences[currentSequence][0][3]
							+ sequences[currentSequence][currentFrame + 1][1]
							// part offset
							+ parts[sg][p][1]
							// cell height (width when transformed)
							+ cells[cell][4 - cells[cell][5] / 4]);
					// only if intersection is region is valid
					if (rcMaxX > ccMinX && rcMaxY > ccMinY)
					{
						// clipRect intersects with the caller's clip restored above, so drawing
						// never leaves it. Anchor 0 in drawRegion means TOP|LEFT.
						g.clipRect(ccMinX,
								ccMinY,
								rcMaxX - ccMinX,
								rcMaxY - ccMinY);
						// draw image region
						g.drawRegion(i, cells[cell][1], cells[cell][2],
								cells[cell][3], cells[cell][4], cells[cell][5],
								// x
								originX - sequences[currentSequence][0][2]
								        + sequences[currentSequence][currentFrame + 1][0]
								        + parts[sg][p][0],
								// y
								originY - sequences[currentSequence][0][3]
								        + sequences[currentSequence][currentFrame + 1][1]
								        + parts[sg][p][1],
								0
						);
					}
				}
			}
		}
		// reset any clipping
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/////////////////////////////////////////////////////////////////////////
	private void markImagesReady() {
		if (imagesReady) return;
		imagesReady = true;
	}
	
	/////////////////////////////////////////////////////////////////////////
	public final void setSequence(int sequence)
	{
		// Must be below getSequenceCount(), since advance and paint index with it directly.
		// Playback restarts at frame 0.
		currentSequence = (short) sequence;
		currentFrame = 0;
		frameTime = 0;
	}

	/////////////////////////////////////////////////////////////////////////
	public final void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}
}
