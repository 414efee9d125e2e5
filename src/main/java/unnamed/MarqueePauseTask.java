package unnamed;

import java.util.TimerTask;

final class MarqueePauseTask extends TimerTask
{
  private final ChatListView roster;

  MarqueePauseTask(ChatListView roster)
  {
    this.roster = roster;
  }

  public final void run()
  {
    try
    {
      ChatListView.resetScroll(0);
      ChatListView.restartMarquee(this.roster);
      ChatListView.refreshAppStateA(this.roster);
    } catch (OutOfMemoryError oome) {
      App.logError("RosterScreenItem.WaitingTask"); } catch (Throwable th) {
    }
  }
}
