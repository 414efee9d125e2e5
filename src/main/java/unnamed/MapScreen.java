/*
 * Fetches a map image for a reported location over HTTP and shows it with zoom controls; each load
 * runs on a new Thread with run() as its body. The constructor builds the URL up to the zoom
 * parameter and starts the first load at zoom 10, and changeZoom steps the level within 1 to 17
 * and starts another. zoomedIn and zoomedOut record the last step so a failed or cancelled load
 * can take it back. cancelled lets onHide tell run() to keep the previous image. initialLoad marks
 * the first load, which opens the screen when it ends, or returns to the contact list if
 * cancelled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseScreen implements Runnable {


	private String mapUrl;
	private String location;
	private Image mapImage;
	private Image previousImage;
	private int zoomLevel = 10;
	/**
	 * Applied to the info label's height when the map height is worked out.
	 */
	private double scaleFactor = 1.3;
	private String title;
	private WrappedTextItem infoLabel;
	private ImageTextItem mapView;
	private Thread loaderThread;
	private InputStream imageStream;
	private boolean cancelled = false;
	private boolean zoomedIn = false;
	private boolean zoomedOut = false;
	private boolean initialLoad = false;
	/** A load has ended (with or without a map). */
	private boolean loaded = false;
	/**
	 * True only while the showLoading dialog is up, so cancelLoad closes only a dialog this screen
	 * opened.
	 */
	private boolean waiting = false;
	
	

	public final boolean handlePointer(int x, int y) {
		return false;
	}

	public final boolean handleTouch(int x, int y) {
		return false;
	}

	public final boolean handleKeyUp(int keyCode, int gameAction) {
		return false;
	}

	public final boolean handleKeyDown(int keyCode, int gameAction) {
		// Number keys 2 and 8 that report UP or DOWN are not taken as zoom keys.
		if(gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			this.changeZoom(true);
			return true;
		} else if(gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			this.changeZoom(false);
			return true;
		}
		return false;
	}

	public MapScreen(String location, String latitude, String longitude, String accuracy) {
		this.initialLoad = true;
		this.location = location;
		int radius = 0;
		// Accuracy is rounded up to a multiple of ten: for example, "47" gives ceil(4.7) * 10 =
		// 50. An empty string leaves 0, and the info text is then shown without a radius.
		if(!accuracy.equals("")) {
			radius = ( int ) Math.ceil(Double.parseDouble(  accuracy) / 10D) * 10;
		}
		
		this.title =  ContactsView.truncateText( super.titleFont, 
				BaseScreen.screenWidth, StringTable.getString((short) 0) );
		String infoText = StringTable.formatString((short) 266, this.location);
		if(radius > 0) {
			infoText = StringTable.format((short) 267,
					new String[] { this.location, String.valueOf(radius) });
		}
		this.infoLabel = new WrappedTextItem(0, 20, 6, 0, 2, 2, this, infoText, super.font);

		ServerConnectionController controller = StringTable.getServerConnection();
		StringBuffer buffer = new StringBuffer(200);
		buffer.append("http://");
		buffer.append("services");
		buffer.append(".");
		buffer.append(controller.getDomain() );
		buffer.append("/map/");
		buffer.append("?lt=");
		buffer.append(latitude);
		buffer.append("&lg=");
		buffer.append(longitude);
		buffer.append("&a=");
		buffer.append(accuracy);
		buffer.append("&w=");
		buffer.append( BaseScreen.screenWidth);
		buffer.append("&h=");
		// Map height is the screen height less the content top, 1.3 times the info label, and the
		// soft-key bar; for example, 320 - 40 - 30*1.3 - 30 = 211.
		buffer.append((int)( super.screenHeight - super.contentTop - this.infoLabel.getOuterHeight()
				* this.scaleFactor - super.softKeyBarHeight));
		buffer.append("&z=");
		// The URL ends with "&z=", so run() only has to append the current zoom level.
		this.mapUrl = buffer.toString();
		this.zoomLevel = 10;
		this.loaderThread = new Thread(this);
		this.loaderThread.start();
	}

	private void changeZoom(boolean zoomIn) {
		this.initialLoad = false;
		this.zoomedIn = false;
		this.zoomedOut = false;
		// At a limit nothing changes and no load starts; for example, zooming in at level 17 stays
		// at 17.
		if(zoomIn && this.zoomLevel < 17) {
			++this.zoomLevel;
			this.zoomedIn = true;
		} else if(!zoomIn && this.zoomLevel > 1) {
			--this.zoomLevel;
			this.zoomedOut = true;
		}

		if(this.zoomedIn || this.zoomedOut) {
			this.loaderThread = new Thread(this);
			this.loaderThread.start();
		}

	}

	public final void onHide() {
		try {
			this.loaderThread.interrupt();
			this.cancelled = true;
			this.cancelLoad();
			// Cancelling a reload takes back its zoom step; cancelling the first load leaves the
			// screen.
			if(!this.initialLoad) {
				if(this.zoomedIn) {
					--this.zoomLevel;
				}

				if(this.zoomedOut) {
					++this.zoomLevel;
				}
			} else {
				this.close();
			}

			this.reset();
		} catch(Exception e) {}

	}

	public final void run() {
		try {
			// Keeps the current map so that a cancelled load can restore it.
			this.previousImage = this.mapImage;
			this.showLoading();
			this.imageStream = Connector.openInputStream( this.mapUrl + this.zoomLevel );
			if(this.imageStream != null) {
				this.mapImage = Image.createImage(this.imageStream);
			}
		} catch(OutOfMemoryError e) {
			App.logError("LocationScreen");
		} catch(IOException e) {
			// the map shown stays, and so does its zoom
			if(!this.cancelled && this.zoomedIn) {
				--this.zoomLevel;
			}
			if(!this.cancelled && this.zoomedOut) {
				++this.zoomLevel;
			}
		} catch(Throwable e) {
		} finally {
			try {
				if(this.imageStream != null) {
					this.imageStream.close();
				}
			} catch(IOException e) {}
			this.imageStream = null;
			this.cancelLoad();
			// A cancelled load puts the old map back and clears the flag for the next load.
			if(this.cancelled) {
				this.mapImage = this.previousImage;
				this.cancelled = false;
			}
		}
		this.loaded = true;
		// Only the first load, if it ends before the screen is shown, opens the screen; later
		// loads just rebuild it.
		if(this.initialLoad && !this.isActive()) {
			// the first map (or the notice that there is none) opens the screen
			this.app.showScreen(this);
		} else {
			this.reset();
		}

	}

	public final void onMenuRefresh() {
		if(this.mapImage != null) {
			MenuPanel[] zoomMenu = new MenuPanel[3];
			// Zoom 1 to 17 is shown as a percentage: level 10 gives (10 - 1) * 100 / 16 = 56%,
			// level 1 gives 0% and level 17 gives 100%.
			String text = new StringBuffer().append("[").append((int)( (this.zoomLevel - 1) * 100.0F / 16.0F)).append("%]").toString();
			zoomMenu[0] = new MenuPanel(-1, text, null, false, false);
			// Zoom in and zoom out are enabled only while a further step is possible.
			zoomMenu[1] = new MenuPanel(1, StringTable.getString((short) 69), null, this.zoomLevel < 17, false);
			zoomMenu[2] = new MenuPanel(2, StringTable.getString((short) 70), null, this.zoomLevel > 1, false);
			this.setMainMenuItems(zoomMenu);
		}

		this.setRightLabel( StringTable.getString((short) 6) );
	}
	

	public final void onLayoutChanged() {
		this.setTitle(this.title);
		
		if(this.mapImage != null) {
			this.addItem(this.infoLabel);
			this.mapView = new ImageTextItem( BaseScreen.screenWidth / 2, 17, 
					6, 4, 2, 0, this, this.mapImage);
			this.addItem(this.mapView);
			this.onMenuRefresh();
		} else if(this.previousImage == null) {
			// Only after a load has ended does a missing map bring up dialog 70 with the not-found
			// text.
			if(this.loaded) {
				this.app.showDialog(70, null, StringTable.formatString((short) 221, this.location), this);
			}
		} else {
			this.mapImage = this.previousImage;
		}

	}

	public final void onOptionKey() {
		this.close();
	}

	/** Back to the contact list the location was asked from. */
	private void close() {
		this.app.showContacts();
	}

	/** A reload under the open map shows a wait dialog (Back cancels it). */
	private void showLoading() {
		if(this.isActive()) {
			this.waiting = true;
			this.app.showDialog(1, null, this.location, this);
		}
	}

	/** Closes the wait dialog of a reload. */
	private void cancelLoad() {
		if(this.waiting) {
			this.waiting = false;
			this.app.closeDialog();
		}
	}

	public final void onCancel(int type) {
		// Type 1 is the wait dialog opened by showLoading; cancelling it goes through onHide.
		if(type == 1) {
			this.onHide();
		}
	}

	public final void onCommand(int commandId) {
		this.app.closeDialog();
		switch(commandId) {
		// From the no-map dialog, the first load goes back to the contact list and later loads
		// return to the screen.
		case 70:
			if(this.initialLoad) {
				this.close();
			} else {
				this.reset();
			}
		default:
		}
	}

	public final void onDialogActivated(MenuPanel item) {
		switch(item.scroll) {
		case 1:
			this.changeZoom(true);
			break;
		case 2:
			this.changeZoom(false);
			return;
		default:
		}

	}

	public final void onClearKey() {}

	public final void onSelectKey() {}

	public final void paintContent(MirroredGraphics graphics) {}
	
	
}
