/*
 * Timer step for the roster's marquee. While active, once getScrollStep milliseconds have passed
 * since the roster's last step, it records the time, advances the shared scroll by 2 and runs
 * afterMarqueeStep. Errors are caught so they cannot end the timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class TextScrollTask extends TimerTask
{
  private final ContactsView roster;
  private boolean active;

  TextScrollTask(ContactsView roster)
  {
    this.active = true;

    this.roster = roster;
  }

  public final void run()
  {
    try
    {
      long currentTap = System.currentTimeMillis();

      if ((this.active) && (currentTap - ContactsView.getLastStepTime(this.roster) >= ContactsView.getScrollStep()))
      {
        ContactsView.setLastStepTime(this.roster, System.currentTimeMillis());

        ContactsView.advanceScroll(2);

        ContactsView.afterMarqueeStep(this.roster);
      } } catch (OutOfMemoryError oome) {
      App.logError("RosterScreenItem.TextScroller"); } catch (Throwable th) {
    }
  }
}
