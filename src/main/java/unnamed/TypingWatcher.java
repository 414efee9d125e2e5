/*
 * Watches a chat text box on a background thread and sends typing notices to the target contact.
 * It sends command 14 when the caret has not moved for a check period, and command 12 when the
 * caret moves again after that. start launches the thread, and setTarget and setTextBox supply
 * what to watch. stop ends the thread and sends a final command 14.
 */
package unnamed;

import com.chat.roster.Contact;

import javax.microedition.lcdui.TextBox;

public final class TypingWatcher implements Runnable
{
	private Contact target;
	private static int idleDelay = 10000;
	private static int typingDelay = 2000;

	/** The one watcher thread that runs, null once stopped. */
	private volatile Thread watcher;
	private volatile boolean forceCheck, idle, caretMoved;
	private int lastCaretPos;
	private volatile TextBox textBox;

	public final void start()
	{
		caretMoved = false;
		idle = false;

		lastCaretPos = 0;
		textBox = null;

		watcher = new Thread(this);
		watcher.start();
	}

	public final void stop(boolean exit)
	{
		// Clearing watcher ends the run loops at their next check, which can come after a sleep of
		// up to 10 s.
		watcher = null;

		forceCheck = false;
		idle = false;
		caretMoved = false;

		textBox = null;

		// stopped typing
		dispatch((short) 14);
		target = null;
	}

	public final void setTarget(Contact contact)
	{
		target = contact;
	}

	public final void setTextBox(TextBox tb)
	{
		textBox = tb;
	}

	public final void markCaretMoved(boolean keyAction)
	{
		caretMoved = true;
	}

	public final void setForceCheck(boolean yes)
	{
		forceCheck = true;
	}

	private void dispatch(short cmd)
	{
		// Reading target once into a local keeps a concurrent stop from nulling it between the
		// check and the send.
		final Contact to = target;
		if (to != null)
		{
			App.sendChatMessage(to, null, cmd, false);
		}
	}

	public final void run()
	{
		while (watcher == Thread.currentThread())
		{
			try
			{
				while (watcher == Thread.currentThread())
				{
					// Read as (textBox and target both set) or forceCheck.
					if (textBox != null && target != null || forceCheck)
					{
						while (watcher == Thread.currentThread())
						{
							// Reset each cycle, so only moves during the coming sleep count. A
							// markCaretMoved call during the sleep also skips the caret
							// comparison.
							caretMoved = false;
							try
							{
								// Before the first notice it waits 10 s; after that it waits only
								// 2 s, so resumed typing is reported quickly.
								if (!idle)
								Thread.sleep(idleDelay);
								else
								Thread.sleep(typingDelay);
							}
							catch (Exception e) {}

							final TextBox box = textBox;
							if (box != null && !caretMoved)
							{
								int currentPos = box.getCaretPosition();
								caretMoved = lastCaretPos != currentPos;
								lastCaretPos = currentPos;
							}

							// stopped while it slept
							if (watcher != Thread.currentThread()) break;
							if (!caretMoved && !idle)
							{
								// stopped typing
								dispatch((short) 14); idle = true;
							}
							else if (caretMoved && idle)
							{
								// typing again
								idle = false; dispatch((short) 12);
							}
						}

						// Once the watch loop ends the thread is finished, and a new start is
						// needed to watch again.
						return;
					}

					// Wait until there is something to watch
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						// An interrupted wait leaves this loop, and the outer loop starts waiting
						// again while this thread is still the watcher.
						break;
					}
				}
			}
			catch (OutOfMemoryError oom)
			{
				App.logOutOfMemory("TypingWatcher");
				return;
			}
		}
	}
}
