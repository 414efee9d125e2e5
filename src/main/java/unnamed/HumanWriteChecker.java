package unnamed;

import com.chat.roster.Contact;

import javax.microedition.lcdui.TextBox;

public final class HumanWriteChecker implements Runnable
{
	private Contact target;
	private static int idleDelay = 10000;
	private static int typingDelay = 2000;

	private boolean running, forceCheck, idle, caretMoved;
	private int lastCaretPos;
	private TextBox textBox;

	public final void start3()
	{
		running = true;

		caretMoved = false;
		idle = false;

		lastCaretPos = 0;
		textBox = null;

		new Thread(this).start();
	}

	public final void stop(boolean exit)
	{
		running = false;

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
		if (target != null)
		{
			App.performAction(target, null, cmd, false);
		}
	}

	public final void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					if (textBox != null && target != null || forceCheck)
					{
						while (running)
						{
							caretMoved = false;
							try
							{
								if (!idle)
								Thread.sleep(idleDelay);
								else
								Thread.sleep(typingDelay);
							}
							catch (Exception e) {}

							if (textBox != null && !caretMoved)
							{
								int currentPos = textBox.getCaretPosition();
								caretMoved = lastCaretPos != currentPos ? true : false;
								lastCaretPos = currentPos;
							}

							// Si salio
							if (!running) break;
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

						return;
					}

					// Wait until there is something to watch
					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						break;
					}
				}
			}
			catch (OutOfMemoryError oom)
			{
				App.logOutOfMemory("HumanWriteChecker");
				return;
			}
		}
	}
}
