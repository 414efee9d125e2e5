package unnamed;

final class SaveTask extends Thread
{
  private final SettingsForm form;
  
  SaveTask(SettingsForm form)
  {
    this.form = form;
  }
  
  public final void run()
  {
    // Only OutOfMemoryError is caught and logged; any other throwable still ends this thread.
    try {
      SettingsForm.getApp(form).showScreen((short) 8);
    } catch (OutOfMemoryError er) {
      App.logError("SettingsScreen.leftSoftKeyPressed");
    }
  }
}
