package unnamed;

import javax.microedition.media.MediaException;

final class TestPictureTask extends Thread
{
	private final SettingsForm returnForm;
	private final SettingsForm form;

	public final void run()
	{
		String snapFile=null;
		try
		{
			snapFile=SettingsForm.getSelectedEncoding(form);
			if((snapFile.equals(""))&&(Strings.getConfig().useDefaultSnapshotEncoding))snapFile=ImageUtil.getSnapshotEncoding();
			try
			{
				byte[] data=SettingsForm.getVideoControl(form).getSnapshot(snapFile);
				snapFile = TextUtil.formatSize(TextUtil.toKilobytes(data.length));

				SettingsForm.getApp(form).showNotice(Strings.format((short)291, snapFile),false,false);
			}
			catch (MediaException re)
			{
				SettingsForm.getApp(form).showDialog(40, null, Strings.get((short)230), returnForm);
			}
			catch (SecurityException se)
			{
				SettingsForm.getApp(form).showDialog(40, null, Strings.get((short)246), returnForm);
			}
			catch(OutOfMemoryError ex)
			{
				App.logError("SettingsScreen.takeSnapshot");
			}
			finally
			{
				if(SettingsForm.getPlayer(form)!=null)SettingsForm.getPlayer(form).close();
				SettingsForm.clearPlayer(form, null);
				SettingsForm.clearVideoControl(form, null);
			}
		}
		catch (Throwable t)
		{
			// any other failure of the snapshot thread is ignored
		}
	}

	TestPictureTask(SettingsForm form, SettingsForm returnForm)
	{
		this.form = form;
		this.returnForm = returnForm;
	}
}
