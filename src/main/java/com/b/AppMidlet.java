/*
 * Bootstraps the MIDlet and serves as its static gateway to JAD attributes, device flags and
 * packed resources. The constructor publishes the single instance, so the static getters can read
 * application properties through it. initPlatform must run before restoreState has any platform
 * work to do: it creates the App, reads device info, and then starts or resumes it. Lifecycle
 * callbacks forward pause and destroy events to StringTable and App and swallow their failures.
 * loadResourceBytes resolves a name through an embedded index string, reads a whole batch of
 * entries from pack files into a shared cache, and hands each cached entry out once.
 */
package com.b;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppScreen;
import unnamed.App;
import unnamed.StateListener;
import unnamed.StringTable;
import unnamed.RosterGroup;
import unnamed.ContactsView;

public class AppMidlet extends MIDlet implements StateListener {
    private static String vendor = "", model = "";
    /**
     * Set by initPlatform when the device property list contains the sound-reload token.
     */
    private static boolean soundReloadNeeded;
    private static boolean platformRequestSupported = true;
    /**
     * Minus one means getExpiryMillis has not yet computed a value; any value of zero or more is
     * returned as cached.
     */
    private static long expiryMillis = -1;
    private static final int CACHED_BUFFER_SIZE = 30;
    /**
     * One slot per entry of the currently loaded batch; a slot is set to null once its entry has
     * been returned.
     */
    private static byte[][] resourceCache = new byte[CACHED_BUFFER_SIZE][];
    /**
     * Index-table key of the batch now held in resourceCache; a cache hit requires both this key
     * and a non-null slot.
     */
    private static int cachedKey;

    private static AppMidlet instance;
    private App platform;
    private boolean initialized;
    public static AppScreen screen;

    public AppMidlet() {
        // Assigned first because every static getter dereferences instance, and App.prepare or
        // StringTable.initialize may already call them.
        instance = this;

        App.prepare();

        StringTable.initialize();
    }

    protected void pauseApp() {
        // Throwable is caught so that a failure in StringTable or App never propagates out of the
        // platform pause callback.
        try {
            StringTable.onPause();
            if (platform != null) {
                platform.setPaused(true);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void exitApp() {
        try {
            if (instance != null) {
                // destroyApp runs before notifyDestroyed so that the connection and storage are
                // closed and saved while the MIDlet is still alive.
                instance.destroyApp(true);
                instance.notifyDestroyed();
            }
        } catch (MIDletStateChangeException ignored) {
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Each shutdown step has its own try block, so a failing close does not skip the save or
        // onDestroy.
        try {
            StringTable.getConnection().close();
        } catch (Exception ignored) {
        }
        try {
            StringTable.getStorage().save();
        } catch (Exception ignored) {
        }

        try {
            StringTable.onDestroy();
        } catch (Throwable ignored) {
        }
    }

    /**  does nothing  */
    public void onAppResumed() {
    }

    /** No need to load again */
    public void startApp() {
        // startApp runs again on every resume, so the screen is built only on the first call.
        if (screen == null)
        	screen = new AppScreen(this);
    }

    public static void restoreState() {
    	int onlineRoster = 0;
        // The active count stays zero unless StringTable.find(257) yields an entry and a roster
        // group exists.
        if (StringTable.find((short) 257) != null) {
	        RosterGroup rosterGroup = StringTable.getRosterGroup();
	        if (rosterGroup != null) {
	        	onlineRoster = rosterGroup.countActive();
	        }
        }
        StringTable.setActiveCount(onlineRoster);
        StringTable.refresh();
        // platform is null until initPlatform runs, so before that only the count and refresh
        // steps happen.
        if (instance.platform != null) {
            if (StringTable.getPending() != null) {
                StringTable.applyPending(StringTable.getPending());
            }

            instance.platform.cleanUp();
        }
    }

    public static long getExpiryMillis() {
        // Computed once and then cached in the static field.
        if (expiryMillis > -1) {
            return expiryMillis;
        }

        String expiresIn = instance.getAppProperty("");

        // Reset to zero so that the day, hour and minute parts below can be summed into it.
        expiryMillis = 0;

        // if the attribute is not present, then expiry is in 30 days
        if (expiresIn == null) {
            // Thirty days is 2,592,000,000 ms.
            expiryMillis = 30L * 24L * 60L * 60L * 1000L;
        } else {
            int begin;
            // start of the next number within the attribute
            int start = 0;

            try {
                begin = expiresIn.indexOf("");

                if (begin != -1) {
                    final String days = expiresIn.substring(0, begin);
                    // For example, a day part of 2 gives 2 * 86,400,000 = 172,800,000 ms.
                    expiryMillis = Long.parseLong(days) * 24 * 60 * 60 * 1000;
                    // start moves past the separator so that the next part is cut from the
                    // following character.
                    start = begin + 1;
                }

                begin = expiresIn.indexOf("");
                if (begin != -1) {
                    final String hours = expiresIn.substring(start, begin);
                    expiryMillis += Long.parseLong(hours) * 60 * 60 * 1000;
                    start = begin + 1;
                }

                begin = expiresIn.indexOf("");
                if (begin != -1) {
                    final String minutes = expiresIn.substring(start, begin);
                    expiryMillis += Long.parseLong(minutes) * 60 * 1000;
                }

                // Totals under one minute, including the case where no part matched, fall back to
                // the thirty-day default.
                if (expiryMillis < 60000L) {
                    expiryMillis = 30L * 24L * 60L * 60L * 1000L;
                }
            } catch (NumberFormatException numberFormatException) {
                expiryMillis = 30L * 24L * 60L * 60L * 1000L;
            }
        }
        return expiryMillis;
    }

    /**
     * Returns null if not found
     */
    public static byte[] loadResourceBytes(String resourceName) throws IOException {
        // Locks the shared cache because cachedKey and the slots are updated together.
        synchronized (resourceCache) {
            final int length = resourceName.length();

            int i = 0;
            for (; ; ) {
                i = "".indexOf(resourceName, i + 1);
                // Returns null when the name is empty or no further occurrence exists, which lets
                // callers fall back to ordinary class resources.
                if (i == -1 || length == 0) {
                    return null;
                }

                // An occurrence counts only when a zero character comes before it and one comes
                // two characters after its end; otherwise the search resumes one character later.
                if ("".charAt(i - 1) == 0) {
                    i += length;
                    if ("".charAt(i + 2) == 0) {
                        break;
                    }
                }
            }

            final int key = ""
                    .charAt(i);
            // The second character after the name holds a 1-based slot number, which is turned
            // into a 0-based index.
            final int fileIdx = ""
                    .charAt(i + 1) - 1;

            // On a hit the slot is cleared, so a second request for the same entry reloads the
            // whole batch.
            if (AppMidlet.cachedKey == key && resourceCache[fileIdx] != null) {
                final byte[] b = resourceCache[fileIdx];
                resourceCache[fileIdx] = null;
                return b;
            }

            // On a miss every slot is dropped before the new batch is read.
            for (int cnt = 0; cnt < CACHED_BUFFER_SIZE; cnt++) {
                resourceCache[cnt] = null;
            }

            // number of cache slots filled so far
            int index = 0;
            // current position within the resource table
            int pos = key + 1;
            AppMidlet.cachedKey = key;
            final Class resList = "".getClass();
            final int total = ""
                    .charAt(key);

            do {
                // Each pack-file record has a zero-terminated file name, then an entry-count
                // character, then one length character per entry.
                final int nameEnd = "".indexOf(0, pos);
                final String resFileName = ""
                        .substring(pos, nameEnd);
                final DataInputStream file = new DataInputStream(resList.getResourceAsStream(resFileName));

                pos = nameEnd + 1;
                final int last = "".charAt(pos) + index;
                pos++;
                // Entries are read in order from the stream; for example, with index 0 and a count
                // of 3, slots 0, 1 and 2 are filled from that file.
                for (; index < last; index++) {
                    final byte[] entry = new byte[""
                            .charAt(pos)];
                    file.readFully(entry);

                    resourceCache[index] = entry;
                    pos++;
                }
                file.close();
            } while (index != total);

            final byte[] result = resourceCache[fileIdx];
            resourceCache[fileIdx] = null;

            return result;
        }
    }

    public static Image loadImage(String resourceName) throws IOException {
        final byte[] buffer = loadResourceBytes(resourceName);

        if (buffer != null) {
            return Image.createImage(buffer, 0, buffer.length);
        }
        // Without a packed entry, the name is loaded as a regular image resource.
        return Image.createImage(resourceName);
    }

    public static InputStream openResource(String resName) {
        byte[] tempBuffer = null;

        try {
            // An IOException from the pack lookup is treated the same as a missing entry.
            tempBuffer = loadResourceBytes(resName);
        } catch (IOException ignored) {
            tempBuffer = null;
        }

        if (tempBuffer == null) {
            return resName.getClass().getResourceAsStream(resName);
        }
        return new ByteArrayInputStream(tempBuffer);
    }

    public static boolean isAutoUpgradeEnabled() {
        final String enabled = instance.getAppProperty("AutoUpgrade-Enabled");
        // Any value that differs from the compared literal disables auto-upgrade; an absent
        // attribute leaves it enabled.
        if (enabled != null && !enabled.equals("")) {
            return false;
        }

        return true;
    }

    public static int getUpKey() {
            // Each key getter reads a JAD attribute and hands ContactsView.parseIntOr the standard
            // Canvas game action as the default.
            return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-UP"), Canvas.UP);
    }

    public static int getLeftKey() {
            return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-LEFT"), Canvas.LEFT);
    }

    public static int getRightKey() {
            return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-RIGHT"), Canvas.RIGHT);
    }

    public static int getOkKey() {
            return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-OK"), Canvas.FIRE);
    }

    public static int getDownKey() {
            return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-DOWN"), Canvas.DOWN);
    }

    public static int getLeftSoftKey() {
        // The soft-key getters pass fixed key codes as defaults instead of Canvas constants.
        return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-LSK"), -6);
    }

    public static int getRightSoftKey() {
        return ContactsView.parseIntOr(instance.getAppProperty("Nimbuzz-RSK"), -7);
    }

    public static String getVersion() {
        return instance.getAppProperty("MIDlet-Version");
    }

    public static String getSuffix() {
        return "";
    }

    public static String getLangUrl() {
        return instance.getAppProperty("Nimbuzz-Lang-URL");
    }

    public static String getPartnerId() {
        return instance.getAppProperty("Nimbuzz-PartnerID");
    }

	public static String getCampaignId() {
		return instance.getAppProperty("Nimbuzz-CampaignID");
	}
    
    public static String getFullVersion() {
        if (getPartnerId() == null) {
            return getVersion();
        }

        // For example, version 1.2 and partner id x give 1.2-x.
        return new StringBuffer().append(getVersion()).append("-").append(getPartnerId()).toString();
    }

    public void initPlatform() {
        // Setup happens once; later calls only resume or start the existing platform.
        if (!initialized) {
            platform = new App(this);
            final Hashtable vanHash = App.getDeviceInfo();
            vendor = (String) vanHash.get("vendor");
            model = (String) vanHash.get("model");
            
            final Hashtable theHash = vanHash;
            App.loadProperties(theHash);
            // The Properties entry is a comma-separated list of device flags, and an empty list is
            // skipped.
            final String tempStr = theHash.get("Properties").toString();// comma-separated list
            if (tempStr.compareTo("") != 0) {
                final String[] result = StringTable.split(tempStr.toString(), ',');
                for (int i = 0; i < result.length; i++) {
                    // Each token is compared against three known flags; unrecognized tokens are
                    // ignored.
                    if (!result[i].equals("platformRequestNotSupported")) {
                        if (!result[i].equals("needsSoundReload")) {
                            if (result[i].equals("noFlurry")) {
                                StringTable.disableFlurry();
                            }
                        } else {
                            soundReloadNeeded = true;
                        }
                    } else {
                        platformRequestSupported = false;
                    }
                }
            }

            initialized = true;
        }

        if (platform != null) {
            // An App that is already running is only unpaused, which avoids a second start when
            // the MIDlet is resumed.
            if (platform.isStarted()) {
                platform.setPaused(false);
                return;
            }
            platform.start((short)0, false);
        }
    }

    public static String getDeviceProperties() {
        return instance.getAppProperty("Device-Properties");
    }

    public static String getDeviceBrand() {
        return instance.getAppProperty("Device-Brand");
    }

    public static String getDeviceModel() {
        return instance.getAppProperty("Device-Model");
    }

    public static String readAppProperty(String propName) {
        return instance.getAppProperty(propName);
    }

    public static MIDlet getMidlet() {
        return instance;
    }

    public static String getVendor() {
        return vendor;
    }

    public static String getModel() {
        return model;
    }

    public static boolean isSoundReloadNeeded() {
        return soundReloadNeeded;
    }

    public static boolean isPlatformRequestSupported() {
        return platformRequestSupported;
    }

    public static void releaseResources() {  }
}
