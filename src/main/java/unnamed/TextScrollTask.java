package unnamed;

import java.util.TimerTask;

final class TextScrollTask extends TimerTask
{
  private final ChatListView roster;
  private boolean active;

  TextScrollTask(ChatListView roster)
  {
    this.active = true;

    this.roster = roster;
  }

  public final void run()
  {
    try
    {
      long currentTap = System.currentTimeMillis();

      if ((this.active) && (currentTap - ChatListView.getLastTapTime(this.roster) >= ChatListView.getDefaultLimit()))
      {
        ChatListView.setLastTapTime(this.roster, System.currentTimeMillis());

        ChatListView.advanceScroll(2);

        ChatListView.refreshAppStateB(this.roster);
      } } catch (OutOfMemoryError oome) {
      App.logError("RosterScreenItem.TextScroller"); } catch (Throwable th) {
    }
  }
}
