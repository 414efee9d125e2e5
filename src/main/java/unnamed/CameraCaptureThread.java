package unnamed;

final class CameraCaptureThread extends Thread
{
    CameraCaptureThread(final MediaAttachmentScreen screen) {
        super();
    }
    
    @Override
	public final void run() {
        try {
            App.getInstance().showAlert(3, null, StringTable.getString((short) 552),
                    App.getDefaultListener());
        } catch (OutOfMemoryError e) {
            App.reportOutOfMemory("FileManagerScreen.FileCameraScreen().1");
        }
    }
}
