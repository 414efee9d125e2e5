package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Ends a sound played by {@link Resources#playMedia(String)} once the player reports its end or an error.
 */
public class PlaybackListener implements PlayerListener {
    private final Resources resources;

    public PlaybackListener(Resources resources) {
        this.resources = resources;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
            resources.stopPlayback();
        }
    }
}
