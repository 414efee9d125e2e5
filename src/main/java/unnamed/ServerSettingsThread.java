package unnamed;

final class ServerSettingsThread extends Thread
{
  private final SettingsScreen settingsScreen;
  
  ServerSettingsThread(SettingsScreen screen)
  {
    settingsScreen = (screen);
  }
  
  public final void run()
  {
    try {
      SettingsScreen.getController(settingsScreen).sendCommand(9);
    } catch (OutOfMemoryError error) {
      App.reportError("ServerSettingsScreen");
    }
  }
}
