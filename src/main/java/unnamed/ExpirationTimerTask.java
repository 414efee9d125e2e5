/*
 * Runs a one-shot timeout on its own thread. start records the id, the listener and the start
 * time, and then the thread checks the clock once a second. When the timeout has passed, it
 * notifies the listener given to start with the start id, and the constructor's listener with the
 * constructor's command id. Tasks compare equal, and hash, by id alone.
 */
package unnamed;

final class ExpirationTimerTask implements Runnable
{
	private short fallbackId = -1;
	private long timeoutMillis, startTime;
	private ExpiryListener listener;
	private ExpiryListener fallbackListener;

	// Internal task id
	private int id = -1;
	final int getId() { return id; }

	public final int hashCode() { return id; }
	public final boolean equals(Object obj)
	{
		if (obj instanceof ExpirationTimerTask
		&& id == ((ExpirationTimerTask) obj).id)
		return true;

		return false;
	}

	public ExpirationTimerTask(short taskCommand, long millis, ExpiryListener listener)
	{
		fallbackId = taskCommand; timeoutMillis = millis;
		fallbackListener = listener;
	}

	private Thread thread;
	final void start(int taskId, ExpiryListener listener)
	{
		id = taskId; this.listener = listener;
		startTime = System.currentTimeMillis();

		thread = new Thread(this);
		thread.start();
	}

	public final void run()
	{
		try
		{
			Thread thisThread = Thread.currentThread();

			// The loop ends once the thread field points at another thread, so calling start again
			// retires the earlier thread after its current sleep.
			while (thisThread == thread)
			{
				try { Thread.sleep(1000); } catch (Exception e) {}

				// Because the clock is checked once a second, a 2500 ms timeout fires on the third
				// check, about 3000 ms after start.
				if (System.currentTimeMillis() - startTime >= timeoutMillis)
				{
					if (listener != null) listener.onExpired(id);
					if (fallbackListener != null) fallbackListener.onExpired(fallbackId);

					break;
				}
			}
		}
		catch (OutOfMemoryError oom)
		{
			App.logOutOfMemory("ExpirationTimerTask");
		}
	}
}
