/*
 * Timer task that resets the shared marquee scroll to 0, then restarts and repaints the roster's
 * marquee; out-of-memory errors are logged, other throwables ignored.
 */
package unnamed;

import java.util.TimerTask;

final class MarqueePauseTask extends TimerTask
{
  private final ContactsView roster;

  MarqueePauseTask(ContactsView roster)
  {
    this.roster = roster;
  }

  public final void run()
  {
    try
    {
      ContactsView.resetScroll(0);
      ContactsView.restartMarquee(this.roster);
      ContactsView.repaintMarquee(this.roster);
    } catch (OutOfMemoryError oome) {
      App.logError("RosterScreenItem.WaitingTask"); } catch (Throwable th) {
    }
  }
}
