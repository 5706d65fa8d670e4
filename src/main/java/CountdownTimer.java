/**
 * Tracks a wall-clock deadline set by start. While paused, start stores the duration as remaining
 * time and leaves the deadline unchanged.
 */
public final class CountdownTimer
{
	private long deadline;
	private long pausedRemaining;
	private boolean paused = false;

	public final boolean isExpired()
	{
		if (this.paused)
			return (this.pausedRemaining > 0);

		return (System.currentTimeMillis() >= this.deadline);
	}

	public final void start(long duration)
	{
		if (!this.paused)
		{
			this.deadline = (System.currentTimeMillis() + duration);
		}
		else
		{
			this.pausedRemaining = duration;
		}
	}
}
