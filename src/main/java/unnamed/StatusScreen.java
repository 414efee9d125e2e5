/*
 * A singleton splash and status screen draws a splash image, a title beside an animated throbber,
 * a wrapped body text and up to two soft-key labels, and it routes key, pointer and network
 * callbacks according to a static numeric state. setState chooses the title, message and labels
 * for each state and either starts the shared static timer or stops the timer and the animation.
 * paint then reads those fields and lays them out. onLeftSoftKey, onRightSoftKey and onCommand
 * pick the next screen from the current state, and for state 9 also from previousState. The static
 * accessors at the end let other classes in the package read and drive the throbber and the
 * animator.
 */
package unnamed;

import com.b.AppMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusScreen extends Screen implements PromptListener, EventListener, HttpListener
{
	/**
	 * Static, so it is shared by the singleton and read by static getState; setState changes it,
	 * and handleResponse sets 23 directly without the rest of setState.
	 */
	private static short state = 0;
	/**
	 * Holds the state that was current before the last setState; onRightSoftKey reads it only in
	 * state 9 to decide where to go back to. It stays -1 until setState first runs.
	 */
	private static short previousState = -1;

	/**
	 * Loaded by initLayout only while it is null and released by clearSplash; paint falls back to
	 * it when StringTable.customSplash is null.
	 */
	private static Image splashImage = null;

	private static Timer timer = null;
	/**
	 * Kept alongside the timer so that onRequestFailed can run the pending timeout task at once.
	 */
	private static TimerTask timerTask = null;

	/**
	 * Bottom-edge hit rectangles built by initLayout from the current width and height; they are
	 * used both for pointer hit tests and for placing the labels and dividers.
	 */
	private ScreenArea rightSoftKey = null;
	private ScreenArea leftSoftKey = null;
	/**
	 * Built by paint the first time the update hint is drawn in a state; setState nulls it so the
	 * area follows the new text position.
	 */
	private ScreenArea updateHintArea = null;

	/**
	 * Holds -3 for a press on the left key, -2 for the right key and -1 otherwise, so a soft key
	 * fires only when press and release land on the same key.
	 */
	private short pressedTarget = -1;

	/**
	 * Toggled by direction keys in keyPressed. When it is true, paint fills the hint's background
	 * and FIRE starts the update check.
	 */
	private boolean highlighted = false;

	private String title  = null;
	private String message = null;
	private String rightLabel = null;
	private String leftLabel = null;

	private int backgroundColor = 0;
	private int textColor = 0xFFFFFF;

	private Font font = null;
	private Font underlinedFont = null;
	private int fontSize = 0;

	/**
	 * One and a half font heights; for example, a 16 px font gives a 24 px soft-key bar.
	 */
	private int buttonHeight = 0;
	private int throbberHeight = 0;

	/**
	 * Six frames; throbberFrame indexes them and is changed from outside through setThrobberFrame.
	 */
	private Image[] throbberFrames = new Image[6];
	private int throbberFrame = 0;

	/**
	 * While this is true and no animator exists, paint starts one.
	 */
	private boolean animating = true;

	/**
	 * Offsets from the top, set by initLayout so the title and the throbber are centred on each
	 * other vertically.
	 */
	private int throbberY = 0;
	private int textY = 0;

	private static StatusScreen instance;


	/**
	 * Creates a splash screen instance.
	 */
	private StatusScreen(final App app)
	{
		super(app);
		// Layout is computed here and again by getInstance on every call, including the first.
		initLayout();
	}


	/**
	 * Creates the screen once, then on every call rebinds app, recomputes the layout and clears
	 * message. Until the next setState, the body therefore shows StringTable.statusText.
	 */
	public static StatusScreen getInstance(final App app)
	{
		if(instance == null)
			instance = new StatusScreen(app);

		instance.app = app;
		instance.initLayout();
		instance.message = null;

		return instance;
	}


	/**
	 * Gets the current state of the splash screen.
	 * @return  the current state
	 */
	public static short getState()
	{
		return state;
	}


	/**
	 * Switches to a new state. Progress states start the timer and keep the throbber turning,
	 * while failure and prompt states stop both and set a message. A label left null means that
	 * soft key is not drawn. States with no case here, such as 23, keep the previous title and
	 * labels.
	 */
	public final void setState(final short state)
	{
		StatusScreen.previousState = StatusScreen.state;
		// state must be assigned before the switch, because startTimer reads the static state to
		// pick its timeout.
		StatusScreen.state = state;

		// These resets make a state without its own message fall back to the status text, drop any
		// leftover highlight, and force the hint area to be measured again.
		message = null;
		highlighted = false;
		updateHintArea = null;

		switch(state)
		{
		case 0:
			leftLabel = null;
			rightLabel = null;

			startTimer();

			// Startup work runs on its own thread, so this call returns straight away while the
			// timer and throbber run.
			new Thread(new StartupTask(this)).start();
			break;


		case 1:
			startTimer();

			title = StringTable.get((short) 300);
			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 2:
			setAnimating(false);
			cancelTimer();

			title = StringTable.get((short) 103);
			message = StringTable.get((short) 104);

			leftLabel = StringTable.get((short) 47);
			rightLabel = StringTable.get((short) 22);
			break;


		case 3:
			startTimer();

			title = StringTable.get((short) 539);
			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 4:
			startTimer();

			title = StringTable.get((short) 545);
			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 5:
			startTimer();

			title = StringTable.get((short) 550);
			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 6:
			startTimer();

			title = StringTable.get((short) 538);
			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 7:
			setAnimating(false);
			cancelTimer();

			title = StringTable.get((short) 103);
			message = StringTable.get((short) 97);

			leftLabel = StringTable.get((short) 47);
			rightLabel = StringTable.get((short) 6);
			break;


		case 8:
			setAnimating(false);
			cancelTimer();

			title = StringTable.get((short) 103);
			message = StringTable.get((short) 303);

			leftLabel = StringTable.get((short) 47);
			rightLabel = StringTable.get((short) 6);
			break;


		case 9:
			// Compression is switched off on the transport, when one exists, before the failure
			// text is set.
			if( App.socketTransport != null )
				App.socketTransport.setCompressionAllowed(false);

			setAnimating(false);
			cancelTimer();

			// Fixed English strings are used when no language pack is loaded, because the string
			// table is not filled then.
			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 103);
				message = StringTable.get((short) 97);

				// With auto-upgrade enabled, the right label depends on whether the version check
				// has already run.
				if( AppMidlet.isAutoUpgradeEnabled() )
				{
					if( ChatSession.versionChecked )
						rightLabel = StringTable.get((short) 22);
					else
						rightLabel = StringTable.get((short) 6);
				}
				else
					rightLabel = StringTable.get((short) 6);
			}
			else
			{
				title = "Connection failed!";
				message = "Urgh, the connection attempt to the Talkwave server failed.";
				rightLabel = "Back";
			}

			leftLabel = null;
			break;


		case 10:
			startTimer();

			title = StringTable.get((short) 285);

			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 11:
		case 13:
			setAnimating(false);
			cancelTimer();

			title = StringTable.get((short) 103);
			message = StringTable.get((short) 303);

			leftLabel = null;
			rightLabel = StringTable.get((short) 6);
			break;


		case 12:
			startTimer();

			title = StringTable.get((short) 308);

			leftLabel = null;
			rightLabel = null;
			break;


		case 14:
			startTimer();

			title = StringTable.get((short) 539);
			message = StringTable.get((short) 193);

			leftLabel = null;
			rightLabel = StringTable.get((short) 8);
			break;


		case 15:
			setAnimating(false);
			cancelTimer();

			title = StringTable.get((short) 103);
			message = StringTable.get((short) 303);

			leftLabel = null;
			rightLabel = StringTable.get((short) 6);
			break;


		case 16:
			startTimer();

			// Opens the base session with this screen as listener; the language list comes back
			// through onItems.
			ChatSession.openBaseSession(this);

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 296);
				rightLabel = StringTable.get((short) 8);
			}
			else
			{
				title = "Retrieving available languages...";
				rightLabel = "Cancel";
			}

			leftLabel = null;
			break;


		case 17:
			setAnimating(false);
			cancelTimer();

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 103);
				message = StringTable.getFormatted((short) 677, Resources.languageName);
				leftLabel = StringTable.get((short) 42);
				rightLabel = StringTable.get((short) 6);
			}
			else
			{
				title = "Connection failed!";
				message = StringTable.formatTemplate("The language list couldn't be retrieved. Do you want to force the application to use the default language ({0})?", "{0}", Resources.languageName);
				leftLabel = "Ok";
				rightLabel = "Exit";
			}
			break;


		case 18:
			setAnimating(false);
			cancelTimer();

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 103);
				message = StringTable.get((short) 303);
				leftLabel = StringTable.get((short) 47);
				rightLabel = StringTable.get((short) 6);
			}
			else
			{
				title = "Connection failed!";
				message = "Connection attempt to the Talkwave server timed out. Please try again.";
				leftLabel = "Retry";
				rightLabel = "Exit";
			}
			break;


		case 19:
			startTimer();

			// The gzip flag picks the compressed language file name; the downloaded bytes come
			// back through onBytes.
			if( App.gzipEnabled )
				ChatSession.openSession(App.languageFile + ".gz", this);
			else
				ChatSession.openSession(Resources.getLanguageLabel(), this);

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 618);
				rightLabel = StringTable.get((short) 8);
			}
			else
			{
				title = "Downloading Language...";
				rightLabel = "Cancel";
			}

			leftLabel = null;
			break;


		case 20:
			setAnimating(false);
			cancelTimer();

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 103);
				message = StringTable.getFormatted((short) 678, Resources.languageName);
				leftLabel = StringTable.get((short) 42);
				rightLabel = StringTable.get((short) 6);
			}
			else
			{
				title = "Connection failed!";
				message = StringTable.formatTemplate("The selected language couldn't be retrieved. Do you want to force the application to use the default language ({0})?", "{0}", Resources.languageName);
				leftLabel = "Ok";
				rightLabel = "Back";
			}
			break;


		case 21:
			setAnimating(false);
			cancelTimer();

			if( StringTable.hasLanguagePack() )
			{
				title = StringTable.get((short) 103);
				message = StringTable.get((short) 303);
				rightLabel = StringTable.get((short) 6);
			}
			else
			{
				title = "Connection failed!";
				message = "Connection attempt to the Talkwave server timed out. Please try again.";
				rightLabel = "Back";
			}

			leftLabel = null;
			break;


		case 22:
			// Only the timer is cancelled, so the throbber keeps turning; no soft keys are
			// offered.
			cancelTimer();

			title = StringTable.get((short) 285);
			message = StringTable.get((short) 265);

			leftLabel = null;
			rightLabel = null;
			break;


		case 24:
			cancelTimer();

			title = StringTable.get((short) 541);
			message = StringTable.get((short) 288);

			leftLabel = null;
			rightLabel = StringTable.get((short) 22);
			break;


		default:
			break;
		}

		if( message != null )
		{
			// For example, a width of 240 gives 234 here, and text is wrapped to 228 px.
			final int wrapWidth = width - 5 - 1;

			fontSize = Resources.getFontSize();
			font = Resources.getPlainFont(fontSize);
			ContactsView.wrapText(message, font, wrapWidth - 6, wrapWidth - 6, true);
		}
	}


	/**
	 * Sets the current animation state.
	 * @param animating  <code>true</code> to start the animation, <code>false</code> to stop it
	 */
	public final void setAnimating(boolean animating)
	{
		// Stopping halts the running animator and drops it, so a later paint with animating true
		// starts a fresh one. Passing true only sets the flag.
		this.animating = animating;
		if( !animating && animator != null)
		{
			animator.halt();
			animator = null;
		}
	}


	private AnimationThread animator;

	/**
	 * Draw the screen.
	 * @param  g  graphics context
	 */
	public final void paint(MirroredGraphics g)
	{
		// Any exception is swallowed, so a failure part way leaves the rest of the frame undrawn.
		try
		{
			fontSize = Resources.getFontSize();
			font = Resources.getPlainFont(fontSize);

			backgroundColor = 0xFF6600;

			final String statusText;
			final int centerX = (App.getScreenWidth() / 2);
			final Image currentSplash = (StringTable.customSplash == null) ? splashImage : StringTable.customSplash;

			// the background takes the colour of the splash image's top left pixel
			int[] rgb = new int[currentSplash.getWidth() * currentSplash.getHeight()];
			// Only pixel (0,0) is copied into the buffer.
			currentSplash.getRGB(rgb, 0, 1, 0, 0, 1, 1);
			// The luminance test below weights the colour channels 299/587/114 out of 1000. For
			// example, 0xFF6600 gives (255*299 + 102*587) / 1000 = 136, which is at least 128, so
			// the text is black.
			backgroundColor = rgb[0];

			// The splash is centred at 40% of the height; for example, 320 px gives 128.
			final int splashY = 40 * App.getScreenHeight() / 100;

			// light text on dark backgrounds, dark text on light ones
			if(((backgroundColor >> 16 & 0xff) * 299 + (backgroundColor >> 8 & 0xff) * 587 + (backgroundColor & 0xff) * 114) / 1000 < 128)
				textColor = 0xFFFFFF;
			else
				textColor = 0x000000;

			// erase its background
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, getBottomEdge());

			g.drawImage(currentSplash, centerX, splashY, Graphics.HCENTER | Graphics.VCENTER);

			// The animation thread is created lazily here rather than in setAnimating.
			if( animating && animator == null )
			{
				animator = new AnimationThread(this);
				animator.start();
			}

			if( title != null )
			{
				// center title & throbber
				int x = App.getScreenWidth();

				// When a throbber is shown, its width and a 6 px gap are taken from the space the
				// title may use.
				if(throbberFrames[throbberFrame] != null && animating)
					x = x - throbberFrames[throbberFrame].getWidth() - 6;

				final String shownTitle = ContactsView.truncateText(font, x, title);
				x = font.stringWidth(shownTitle);

				if(throbberFrames[throbberFrame] != null && animating)
				{
					// Centring uses the title width plus iconSize + 1, and the title is then drawn
					// iconSize + 4 to the right of the throbber. For example, with a screen of
					// 240, a title of 100 and iconSize 16, the width is 117, the throbber goes at
					// 61 and the title at 81.
					final int titleWidth = x + Resources.iconSize + 1; // throbber and title
					x = (App.getScreenWidth() - titleWidth) / 2;
					g.drawImage(throbberFrames[throbberFrame], x, throbberY, Graphics.TOP | Graphics.LEFT);
					x += Resources.iconSize + 4;
				}
				else
				{
					// Without a throbber, the title alone is centred.
					x = (App.getScreenWidth() - x) / 2;
				}

				g.setColor(textColor);
				g.setFont(font);
				g.drawString(shownTitle, x, textY, Graphics.TOP | Graphics.LEFT);
			}


			// Message text was explicitly set? or default to status text?
			final int centerPos = App.getScreenWidth() / 2;
			final int textWidth = width - 4;
			final int lineHeight = font.getHeight();

			// This local shadows the field textY; it tracks the body text and ends just below the
			// last line, where the hint is drawn.
			int textY = 0;
			// The body block is centred at 85% of the height for status text and at 65% for an
			// explicit message.
			int percent = 85;

			statusText = (StringTable.statusText == null) ? "" : StringTable.statusText;

			String stateMessage = statusText;

			// an explicit message replaces the status text
			if(message != null)
			{
				stateMessage = message;
				percent = 65;
			}

			if(stateMessage != null)
			{
				// wrap text
				final String[] lines = ContactsView.wrapText(stateMessage, font, textWidth, textWidth, true);

				// For example, a height of 320 at 65% gives 208; three 16 px lines move the start
				// up by 24 to 184. The loop then draws at 184, 202 and 220 and leaves textY at
				// 238.
				textY = App.getScreenHeight() * percent;
				textY = textY / 100 - (lines.length * lineHeight)/2;

				// Lines are measured and spaced with the current font but drawn with the plain
				// font of size 1.
				g.setFont(Resources.getPlainFont(1));

				// render status text; textY ends below the last line
				for ( int lineIndex = 0, lineCount = lines.length; lineIndex < lineCount; lineIndex++)
				{
					g.drawString(lines[lineIndex], centerPos, textY, Graphics.TOP|Graphics.HCENTER);
					textY += lineHeight + 2;
				}

				g.setFont(font);
			}


			// Highlight?
			if( AppMidlet.isAutoUpgradeEnabled() )
			{
				boolean hintShown = false;

				// These are the same states in which keyPressed lets direction keys toggle the
				// highlight.
				switch( state )
				{
				case 2:
				case 7:
				case 8:
				case 9:
				case 11:
				case 13:
				case 15:
				case 17:
				case 18:
				case 21:
					hintShown = true;
					break;

				default:
					break;
				}

				if(hintShown)
				{
					// The underlined font is created once and reused. If creation fails it stays
					// null, the hint is skipped, and creation is tried again on the next paint.
					if(underlinedFont == null)
					{
						try
						{
							underlinedFont = Resources.createFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize());
						}
						catch (Exception ex)
						{
							underlinedFont = null;
						}
					}

					// The hint is drawn only when it is a non-empty string.
					final String hint = StringTable.get((short) 317);

					if(underlinedFont != null && hint != null && hint.length() > 0)
					{
						final int hintWidth = underlinedFont.stringWidth(hint);
						final int hintX = (App.getScreenWidth() / 2) - (hintWidth / 2);

						// When highlighted, the hint is white on a filled blue box; otherwise it
						// is blue text on the background.
						if(highlighted)
						{
							g.setColor(0x0099ff);
							g.fillRect(hintX, textY, hintWidth, underlinedFont.getHeight());
							g.setColor(0xFFFFFF);
						}
						else
						{
							g.setColor(0x0099ff);
						}

						// The area is fixed from the first paint in a state, using the textY
						// reached by the body text.
						if(updateHintArea == null)
						{
							updateHintArea = new ScreenArea();
							updateHintArea.x =(short) ((App.getScreenWidth() / 2) - (hintWidth / 2));
							updateHintArea.y = (short) (textY - 3); // the hint's line, 3 pixels more each side
							updateHintArea.width = (short) hintWidth;
							updateHintArea.height = (short)(underlinedFont.getHeight() + 6);
						}

						g.setFont(underlinedFont);

						g.drawString(hint, (App.getScreenWidth() / 2), textY, Graphics.TOP|Graphics.HCENTER);

						g.setFont(font);

					}

				}

			} // end highlight


			// The bar spans the full width across the bottom buttonHeight pixels.
			Resources.drawOrangeBar(g, 0, (height - buttonHeight), width, buttonHeight);

			if(rightLabel != null)
			{
				// A dark line and a light line side by side form the divider at the right key's
				// left edge.
				g.setColor(0xCD3400);
				g.drawLine(rightSoftKey.x - 1, height - (buttonHeight - 1), rightSoftKey.x - 1, height);
				g.setColor(0xFF9900);
				g.drawLine(rightSoftKey.x, height - (buttonHeight - 1), rightSoftKey.x, height);

				// The truncated label is stored back, so later paints find it already fits.
				if (font.stringWidth(rightLabel) > rightSoftKey.width)
				{
					rightLabel = ContactsView.truncateText(font, rightSoftKey.width, rightLabel);
				}

				// The label is right-anchored at width minus half the free space. For example,
				// with a width of 240, a key of 100 and a label of 40, x is 210.
				int x = width - (rightSoftKey.width - font.stringWidth(rightLabel)) / 2;
				// The baseline is anchored at the bottom, raised by half the padding between
				// buttonHeight and the font height.
				int y = height - ((buttonHeight - font.getHeight()) / 2);

				g.setColor(textColor);
				g.drawString(rightLabel, x, y, Graphics.BOTTOM | Graphics.RIGHT);
			}

			if(leftLabel != null)
			{
				g.setColor(0xCD3400);
				g.drawLine(leftSoftKey.getRight() - 1, height - (buttonHeight - 1), leftSoftKey.getRight() - 1, height);
				g.setColor(0xFF9900);
				g.drawLine(leftSoftKey.getRight(), height - (buttonHeight - 1), leftSoftKey.getRight(), height);

				if (font.stringWidth(leftLabel) > leftSoftKey.width)
				{
					leftLabel = ContactsView.truncateText(font, leftSoftKey.width, leftLabel);
				}

				// The left label is centred within the left key, which starts at x = 0.
				int x = (leftSoftKey.width - font.stringWidth(leftLabel)) / 2;
				int y = height - ((buttonHeight - font.getHeight()) / 2);

				g.setColor(textColor);
				g.drawString(leftLabel, x, y, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		catch(Exception ex)
		{
		}
	}


	/**
	 * Recomputes the fonts and button height, loads the throbber frames and the splash, aligns
	 * title and throbber, and lays out both soft keys from the current width and height.
	 */
	private void initLayout()
	{
		font = Resources.getFont(Resources.getFontSize());
		fontSize = Resources.getFontSize();
		font = Resources.getPlainFont(fontSize);

		buttonHeight = (font.getHeight() * 3) / 2;

		Resources.getBaseline(font);

		// Exceptions while loading frames are swallowed, which leaves throbberY and textY at their
		// earlier values.
		try
		{
			if(throbberFrames != null)
			{
				// six throbber animation frames
				throbberFrames[0] = Resources.loadIcon("throbber-1");
				throbberFrames[1] = Resources.loadIcon("throbber-2");
				throbberFrames[2] = Resources.loadIcon("throbber-3");
				throbberFrames[3] = Resources.loadIcon("throbber-4");
				throbberFrames[4] = Resources.loadIcon("throbber-5");
				throbberFrames[5] = Resources.loadIcon("throbber-6");
			}

			if(throbberFrames != null && throbberFrames[0] != null)
			{
				throbberHeight = throbberFrames[0].getHeight();
				textY = 2;
				throbberY = 2;

				// The shorter item is centred against the taller one. For example, a 16 px
				// throbber and a 12 px font give throbberY 2 and textY 4.
				if(font.getHeight() <= throbberHeight)
				{
					textY = throbberY + (throbberHeight - font.getHeight()) / 2;
				}
				else
				{
					throbberY = textY + (font.getHeight() - throbberHeight) / 2;
				}
			}
		}
		catch (Exception ignore)
		{
		}

		try
		{
			if(splashImage == null)
				splashImage = Resources.loadIcon("splash-default");
		}
		catch (Exception ignore)
		{
		}

		final Image midHint = Resources.loadIcon("midhint");

		// The middle hint's width plus 20 px and a 4 px margin are kept free between the keys. For
		// example, a width of 240 and a 20 px hint give 196, which is 98 per key.
		final int buttonsWidth = (width - (2*2)) - (midHint.getWidth() + 20);
		final int buttonWidth = buttonsWidth/2;

		leftSoftKey = new ScreenArea();
		leftSoftKey.x = (short) 0;
		leftSoftKey.y = (short) (height - buttonHeight);
		leftSoftKey.width = (short) buttonWidth;
		leftSoftKey.height = (short) buttonHeight;

		rightSoftKey = new ScreenArea();
		// The right key starts after the left key, the middle hint, a 2 px margin, a 20 px gap and
		// 1 px.
		rightSoftKey.x = (short) (leftSoftKey.getRight() + midHint.getWidth() + (2) + 20 + 1);
		rightSoftKey.y = (short) (height - buttonHeight);
		rightSoftKey.width = (short) buttonWidth;
		rightSoftKey.height = (short) buttonHeight;

	}


	/**
	 * The select key, or a non-soft key that isNavKey accepts with true, acts as the left soft
	 * key. The back key, or one it accepts with false, acts as the right. Any other key matters
	 * only with auto-upgrade enabled and in the failure states listed below.
	 */
	public final void keyPressed(int key)
	{
		try
		{
			// getGameAction throws for key codes it does not know
			int gameKey;

			try
			{
				gameKey = getGameAction(key);
			}
			catch(IllegalArgumentException e)
			{
				gameKey = 0;
			}

			if(key == BaseScreen.selectKey || !App.isSoftKey(key) && BaseScreen.isNavKey(key, gameKey, true))
			{
				onLeftSoftKey();
				return;
			}

			if(key == BaseScreen.backKey || !App.isSoftKey(key) && BaseScreen.isNavKey(key, gameKey, false))
			{
				onRightSoftKey();
				return;
			}

			if( AppMidlet.isAutoUpgradeEnabled() )
			{
				switch( state )
				{
				case 7:
				case 2:
				case 17:
				case 18:
				case 21:
				case 8:
				case 11:
				case 13:
				case 15:
				case 9:
					break;

				default:
					return;
				}

				// A non-soft key that is not a direction does nothing unless it is FIRE with the
				// hint highlighted. Direction keys and the remaining soft keys toggle the
				// highlight.
				if(!App.isSoftKey(key) && gameKey != Canvas.UP && gameKey != Canvas.DOWN && gameKey != Canvas.LEFT && gameKey != Canvas.RIGHT)
				{
					if(Canvas.FIRE == gameKey && highlighted)
					{
						// Handle the download of the upgrade.
						app.sendCommand((short) 22, true);
						StringTable.getServerConnection().setListener(this);
						ChatSession.checkLatestVersion();
					}
					return;
				}

				highlighted = !highlighted;
				App.repaintAll();
			}

		}
		catch(Exception ex)
		{
		}
	}


	public final void pointerPressed(int x, int y)
	{
		try
		{
			// -3: left soft key, -2: right soft key
			pressedTarget = -1;

			// A press outside both keys leaves -1, so no soft key fires on release.
			if(leftSoftKey.contains(x, y))
				pressedTarget = -3;
			else if(rightSoftKey.contains(x, y))
				pressedTarget = -2;
		}
		catch(Exception ex)
		{
		}
	}


	public final void pointerReleased(int x, int y)
	{
		try
		{
			// is click over left button?
			if(leftSoftKey.contains(x, y) && pressedTarget == -3)
			{
				onLeftSoftKey();
				return;
			}

			// is click over right button?
			if(rightSoftKey.contains(x, y) && pressedTarget == -2)
			{
				onRightSoftKey();
				return;
			}

			// Tapping the hint starts the update check whether or not it is highlighted.
			if(updateHintArea != null && updateHintArea.contains(x, y))
			{
				app.sendCommand((short) 22, true);
				StringTable.getServerConnection().setListener(this);
				ChatSession.checkLatestVersion();
			}
		}
		catch(Exception ex)
		{
		}
	}


	/**
	 * Handles the left key in the states that show a left label; in other states it does nothing.
	 */
	private void onLeftSoftKey()
	{
		switch(state)
		{
		case 2:
			// State 2 turns the animation back on from the first frame before the screen is reset.
			animating = true;
			throbberFrame = 0;
			App.resetScreen();
			break;

		case 7:
		case 8:
			app.executeCommand((short) 3);
			break;

		case 17:
		case 20:
			App.getInstance().proceed();
			break;

		case 18:
			app.executeCommand((short) 16);
			break;

		default:
			break;
		}
	}


	/**
	 * Stops the timer and the thread first, then sets animating back to true at frame 0 so the
	 * next paint restarts the throbber. States without a case return with no action; state 24
	 * leaves the switch and ends in restoreState.
	 */
	public final void onRightSoftKey()
	{
		setAnimating(false);
		cancelTimer();
		animating = true;
		throbberFrame = 0;

		switch(state)
		{
		case 1:
		case 2:
			AppMidlet.restoreState();
			return;

		case 3:
		case 4:
		case 5:
		case 6:
		{
			StringTable.clearAuth();
			app.showScreen(3);
			return;
		}

		case 7:
		case 8:
		{
			final Account account = StringTable.getAccount();
			if(account != null)
			{
				account.autoLogin = false;
				// Auto login is turned off and the host is cleared before the account is stored
				// and screen 3 is shown.
				account.host = "";
				StringTable.setAccount(account);
			}
			app.showScreen(3);
			return;
		}

		case 9:
			// State 9 is shared by several failures, so the screen to return to depends on the
			// state that led here.
			switch(previousState)
			{
			case 12:
				app.showScreen(2);
				return;

			case 14:
				if(!AppMidlet.isAutoUpgradeEnabled())
				{
					app.showScreen(3);
					return;
				}
				if(!ChatSession.versionChecked)
				{
					app.showScreen(3);
					return;
				}
				AppMidlet.restoreState();
				return;

			case 16:
				if(StringTable.hasLanguagePack())
				{
					app.showPopup((short) 7);
					return;
				}
				AppMidlet.restoreState();
				return;

			case 19:
				if(!StringTable.hasLanguagePack())
				{
					app.switchScreen(1);
					return;
				}
				app.switchScreen(2);
				return;

			default:
				if(!AppMidlet.isAutoUpgradeEnabled())
				{
					app.showScreen(8);
					return;
				}
				if(!ChatSession.versionChecked)
				{
					app.showScreen(8);
					return;
				}
				AppMidlet.restoreState();
				return;
			}

		case 10:
			ChatSession.clearListener(null);
			app.showScreen(2);
			return;

		case 11:
			app.showScreen(8);
			return;

		case 13:
			app.showScreen(2);
			return;

		case 14:
		case 15:
			ChatSession.clearListener(null);
			app.showScreen(8);
			return;

		case 16:
			setAnimating(false);
			cancelTimer();
			ChatSession.clearListener(null);

			if(!StringTable.hasLanguagePack())
			{
				AppMidlet.restoreState();
				return;
			}
			app.showPopup((short) 7);
			return;

		case 17:
		case 18:
			AppMidlet.restoreState();
			return;

		case 19:
		case 20:
		case 21:
			setAnimating(false);
			cancelTimer();
			ChatSession.clearListener(null);

			if(StringTable.hasLanguagePack())
			{
				app.switchScreen(2);
				return;
			}
			app.switchScreen(1);
			return;

		case 24:
			break;

		default:
			return;
		}

		// state 24 ends here
		AppMidlet.restoreState();
	}


	/**
	 * In state 14, commands 3 and 40 choose a screen. State 23, which handleResponse sets, closes
	 * this screen on any command.
	 */
	public final void onCommand(int command)
	{
		switch(state)
		{
		case 14:
			switch(command)
			{
			case 3:
				app.showScreen(3);
				return;

			case 40:
				app.showScreen(5);
				return;

			default:
				return;
			}

		case 23:
			app.closeScreen();
			return;

		default:
			break;
		}
	}


	public final void onCancel(int context)
	{
	}

	public final void onTimeout(int index)
	{
	}

	/**
	 * Stores the received language list and switches to the next screen.
	 * @param  items  received language list, may be <code>null</code>
	 */
	public final void onItems(Vector items)
	{
		// switch to next screen
		setAnimating(false);
		cancelTimer();

		// A null list keeps the previous language table, but the screen switch still happens.
		if(items != null)
		{
			Resources.languageTable = items;
		}

		if(StringTable.hasLanguagePack())
		{
			app.switchScreen(2);
		}
		else
		{
			app.switchScreen(1);
		}
	}


	/**
	 * @param  response  not used
	 */
	public final void handlePacket(XmlElement response)
	{
	}


	/**
	 * @param  code  what failed
	 */
	public final void onRequestFailed(int code)
	{
		// Code 3 stops the throbber and shows a dialog, and codes 11 and 12 forward a command. Any
		// other code cancels the timer and runs the pending timeout task at once, so the timeout
		// path happens immediately.
		switch(code)
		{
		case 3:
			setAnimating(false);
			cancelTimer();

			app.showDialog(40, null, StringTable.get((short) 96), this);
			return;

		case 11:
			App.getInstance().sendCommand((short) 17, false);
			return;

		case 12:
			App.getInstance().sendCommand((short) 20, false);
			break;

		default:
			if(timerTask != null)
			{
				cancelTimer();
				timerTask.run();
			}
			break;
		}
	}


	/**
	 * @param  code  what was done
	 */
	public final void onRequestDone(int code)
	{
		switch(code)
		{
		// Code 5 stops the throbber and timer and shows a dialog with this screen as its listener.
		case 5:
			setAnimating(false);
			cancelTimer();

			// the password was sent by SMS
			app.showDialog(3, null, StringTable.get((short) 94), this);
			break;

		default:
			break;
		}
	}


	public final void onConnection(final ChatSession session)
	{
	}

	/**
	 * @param image  not used
	 */
	public final void onImage(final Image image)
	{
	}


	/**
	 * Applies the received account data and switches to the main screen.
	 * @param data  received data
	 */
	public final void onBytes(byte[] data)
	{
		// This is decided before the new pack is applied, so it reflects the state from before
		// these bytes arrived.
		final boolean online = StringTable.hasLanguagePack() || StringTable.busy;

		ContactBase selfContact = null;
		ContactBase statusContact = null;

		if( online )
		{
			// handle tag setting
			final Vector tags = StringTable.getTags();
			// Each default tag that also appears in the stored list is re-applied using the stored
			// element that indexOf matched.
			if(tags != null && tags.size() != 0)
			{
				final Tag[] defaultTags = Tag.defaultTags();
				for(int i = 0; i < defaultTags.length; i++)
				{
					final int index = tags.indexOf(defaultTags[i]);
					if(index != -1)
					{
						StringTable.setTag((Tag) tags.elementAt(index));
					}
				}
			}
		}

		// The pack is applied and the resources relocalised before the contacts are read and
		// renamed below, and before the pack is stored.
		StringTable.applyLanguagePack(data);
		StringTable.setVersion(AppMidlet.getVersion());

		Resources.applyLanguage();

		// update contact information
		if( online )
		{
			selfContact = StringTable.getSelfContact();
			statusContact = StringTable.getStatusContact();
		}


		StringTable.storeLanguagePack(data);
		setAnimating(false);
		cancelTimer();

		if( online )
		{
			// switch to chat list
			StringTable.setTags(Tag.defaultTags());

			// Both special contacts are renamed with strings from the new pack.
			selfContact.name = StringTable.get((short) 257);
			statusContact.name = StringTable.get((short) 593);

			PhoneFiles.reset();

			app.closeScreen();

			App.getMainScreen().setEnabled(true);

			// Only when the stored status is 1 does this screen join the status listeners and mark
			// the app ready.
			if(StringTable.getStatus().status == 1)
			{
				StringTable.getStatusListener().addListener(this);
				App.setReady(true);
			}
		}
		else
		{
			// Without an existing language pack or a busy session, the app restarts to pick up the
			// new language.
			app.restart();
		}

		// Status texts are rebuilt on both paths.
		Resources.initStatusTexts();
	}


	public final void handleResponse(IqElement response, int type)
	{
		// An update answer is handled first, whatever the type. Type 3 with a URL offers the
		// update, type 3 without one shows one dialog, and any other type shows another.
		if(App.isUpdateResponse(response))
		{
			// the update link's answer (state 22), shown as the settings' check shows it
			if(type != 3)
				app.showDialog(3, null, StringTable.get((short) 388), app);
			else if(App.getUpdateUrl(response) == null)
				app.showDialog(78, null, StringTable.get((short) 369), app);
			else
				app.offerUpdate(App.getUpdateUrl(response), App.getUpdateVersion(response));
			return;
		}
		switch(type)
		{
		// Type 4 with code 400 and success sets state 23 without setState, so the labels stay as
		// they were; the dialog's command then reaches onCommand, which closes the screen.
		case 4:
			switch(App.getResponseCode(response))
			{
			case 400:
				if(App.isSuccess(response))
				{
					state = 23;
					app.showDialog(40, null, StringTable.get((short) 736), this);
				}
				return;

			default:
				return;
			}

		default:
			break;
		}
	}

	/**
	 * Starts the splash timer. The timer is set according to the current state.
	 */
	public final void startTimer()
	{
		// Any earlier timer is cancelled first, so at most one timeout is pending. State 0 waits
		// 1000 ms, the listed progress states wait App.getAnimDelay(), and any other state
		// schedules nothing.
		cancelTimer();
		timer = null;

		long timeout = 0;

		switch(state)
		{
		case 0:
			timeout = 1000;
			break;

		case 1:
			timeout = App.getAnimDelay();
			break;

		case 3:
		case 4:
		case 5:
			timeout = App.getAnimDelay();
			break;

		case 6:
			timeout = App.getAnimDelay();
			break;

		case 10:
			timeout = App.getAnimDelay();
			break;

		case 12:
			timeout = App.getAnimDelay();
			break;

		case 14:
			timeout = App.getAnimDelay();
			break;

		case 16:
			timeout = App.getAnimDelay();
			break;

		case 19:
			timeout = App.getAnimDelay();
			break;

		default:
			break;
		}

		if(timeout > 0)
		{
			timer = new Timer();
			timerTask = new StatusScreenTimeoutTask(this);
			// The task fires once after the delay.
			timer.schedule(timerTask, timeout);
		}
	}


	/**
	 * Cancels the splash timer if one was set.
	 */
	private static void cancelTimer()
	{
		// Static, so it can be called from any instance or context; it does nothing when no timer
		// was ever started.
		if(timer != null)
		{
			timer.cancel();
		}
	}


	/**
	 * Releases the splash image and stops the timer and the animation.
	 */
	public final void clearSplash()
	{
		// The splash image is released, so the next initLayout loads it again.
		splashImage = null;
		cancelTimer();
		setAnimating(false);
	}

	/**
	 * Package-level accessors let other classes read and step the throbber frame, reach the app
	 * and animator, and stop the animation flag without touching the private fields.
	 */
	static int getThrobberFrame(StatusScreen screen) {
		return screen.throbberFrame;
	}

	static void setThrobberFrame(StatusScreen screen, int frame) {
		screen.throbberFrame = frame;
	}

	static App getApp(StatusScreen screen) {
		return screen.app;
	}

	static AnimationThread getAnimator(StatusScreen screen) {
		return screen.animator;
	}

	static void stopAnimating(StatusScreen screen) {
		screen.animating = false;
	}
}
