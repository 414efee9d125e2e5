/*
 * Stand-in for the MMAPI (JSR-135) Manager of the phone, not this product's code. It replaces
 * MicroEmulator 2.0.4's Manager (this class comes before the emulator's jar on the class path) and
 * does what that one does (wav/basic/mpeg and midi players, tones), plus what a camera phone has and
 * the emulator lacks: the camera ("capture://image", "capture://video"), the microphone
 * ("capture://audio", AMR) and a player for "audio/amr" (stub.device), which also plays wav and basic
 * (silently, for their length) where the machine has no audio line.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import stub.device.AmrPlayer;
import stub.device.Camera;
import stub.device.Microphone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        if ("capture".equals(protocol)) {
            return new String[] {"audio/amr", "image/png", "image/jpeg"};
        }
        if (protocol == null) {
            return new String[] {"audio/amr", "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi"};
        }
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        if ("audio/amr".equals(contentType)) {
            return new String[] {"capture", "file"};
        }
        if (contentType == null) {
            return new String[] {"capture", "file"};
        }
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException();
        }
        if (locator.startsWith("capture://image") || locator.startsWith("capture://video")) {
            return register(new Camera());
        }
        if (locator.startsWith("capture://audio")) {
            return register(new Microphone());
        }
        throw new MediaException("no player for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ((type.equals("audio/x-wav") || type.equals("audio/basic")) && !AudioSystem.isLineSupported(new Line.Info(Clip.class))) {
            return register(new AmrPlayer(stream, type));
        }
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            final SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            return register(player);
        }
        if (type.equals("audio/midi")) {
            final MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            return register(player);
        }
        if (type.equals("audio/amr")) {
            return register(new AmrPlayer(stream, type));
        }
        return null;
    }

    private static Player register(Player player) {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
