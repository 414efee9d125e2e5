/*
 * Stand-in for the product's server, not the product's code. GPS trackers: devices (not the
 * MIDlet) that are online as a resource of a user and report where they are. They come from
 * <data>/gps.txt, one a line: user<TAB>resource<TAB>latitude<TAB>longitude<TAB>accuracy (m)<TAB>place.
 * A device's presence carries the capability gps-v1 (<c ext='gps-v1'/>) and goes to the users
 * the owner's roster lets see it (from/both). An iq get with
 * <geoloc xmlns='http://jabber.org/protocol/geoloc'/> to user@domain/resource is answered by
 * the device with its location (XEP-0080 lat, lon, accuracy, text); anything else with
 * service-unavailable. Only users who may see the device's presence get an answer.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GpsDevices {

    static final String GEOLOC = "http://jabber.org/protocol/geoloc";

    private static final class Device {
        String user, resource, lat, lon, accuracy, place;
    }

    private final String domain;
    /** "user/resource" -> device. */
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

    GpsDevices(String domain) {
        this.domain = domain;
    }

    static GpsDevices load(File file, String domain) throws IOException {
        GpsDevices d = new GpsDevices(domain);
        if (!file.isFile()) {
            return d;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            String[] f = line.split("\t");
            if (f.length < 6) {
                throw new IOException("gps.txt: bad line: " + line);
            }
            Device dev = new Device();
            dev.user = f[0];
            dev.resource = f[1];
            dev.lat = f[2];
            dev.lon = f[3];
            dev.accuracy = f[4];
            dev.place = f[5];
            d.devices.put(dev.user + "/" + dev.resource, dev);
        }
        return d;
    }

    /** The presences of the user's devices, as their contacts see them. */
    List<Xml> presencesOf(String user) {
        List<Xml> list = new ArrayList<Xml>();
        for (Device dev : devices.values()) {
            if (dev.user.equals(user)) {
                list.add(new Xml("presence").attr("from", dev.user + "@" + domain + "/" + dev.resource)
                        .add(new Xml("priority").text("-1")).add(new Xml("c").attr("ext", "gps-v1")));
            }
        }
        return list;
    }

    /**
     * An iq to user/resource: true when that is a device, which then answered (or, for a result or
     * error, took it). mayAsk: the asker may see the owner's presence.
     */
    boolean iq(XmppSession asker, Xml iq, String user, String resource, boolean mayAsk) {
        Device dev = user == null || resource == null ? null : devices.get(user + "/" + resource);
        if (dev == null) {
            return false;
        }
        String type = iq.attr("type");
        if (!"get".equals(type) && !"set".equals(type)) {
            return true;
        }
        String from = dev.user + "@" + domain + "/" + dev.resource;
        if (!mayAsk) {
            asker.send(XmppSession.error(iq, "auth", "forbidden").attr("from", from));
        } else if ("get".equals(type) && iq.child("geoloc", GEOLOC) != null) {
            Xml geo = Xml.ns("geoloc", GEOLOC);
            geo.add(new Xml("lat").text(dev.lat)).add(new Xml("lon").text(dev.lon))
                    .add(new Xml("accuracy").text(dev.accuracy)).add(new Xml("text").text(dev.place));
            asker.send(XmppSession.result(iq).attr("from", from).add(geo));
            StubServer.log("gps: " + from + " told " + asker.fullJid() + " where it is");
        } else {
            asker.send(XmppSession.error(iq, "cancel", "service-unavailable").attr("from", from));
        }
        return true;
    }
}
