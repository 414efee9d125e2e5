package unnamed;

final class ServerSettingsThread extends Thread
{
  private final SettingsScreen settingsScreen;
  
  ServerSettingsThread(SettingsScreen screen)
  {
    settingsScreen = screen;
  }
  
  public final void run()
  {
    // Runs on its own thread; memory exhaustion is logged, not rethrown.
    try {
      settingsScreen.app.showScreen(9);
    } catch (OutOfMemoryError error) {
      App.logError("ServerSettingsScreen");
    }
  }
}
