/*
 * Stand-in for the product's server, not the product's code. The media store ("saf", store and
 * forward) under the namespace urn:talkwave:media, as the client's steps lay it out:
 *   upload   set <upload req name size [audio duration] [avatar]><caption/><to>jid</to>*</upload>
 *            -> result <folder source=req/>  (size over 5 MB or an unknown recipient: error not-acceptable)
 *            set <notify folder=saf|avatar source=req/> -> result <send source=req/>
 *            set <data source=req>base64</data>* -> empty results
 *            set <done source=req/> -> result <stored source=req item=id/> when the bytes are the size
 *            announced (else <failed source=req/>); every recipient gets a message with
 *            <file item name size type [duration]><caption/></file> and the file in its files.
 *   list     get <list type=all|image|audio|video|voicemessage/> -> result <items><item .../>*</items>
 *   forward  set <forward item><to>jid</to>*</forward> -> result <forwarded source=item/> + notices
 *   save     set <save item/> -> result <path source=item>url</path>; the saved copy is then served over
 *            HTTP at that url, http://services.<domain>/media/<user>/<item>/<name> (also after a delete).
 *   delete   set <delete item/> -> result
 *   download set <download item/> -> result, then pushes (iq set, each sent after the client's answer
 *            to the one before): <size>bytes</size>, <chunk seq=n>base64</chunk>*, <end/>.
 *   avatar   an upload with avatar='true': the avatar is kept; the owner's available presence then carries
 *            <x xmlns='vcard-temp:x:update'><photo>sha1-hex</photo></x> (XEP-0153, stamped by the server)
 *            and the picture is served over HTTP at http://services.<domain>/avatar/<user>.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MediaStore {

    static final String NS = "urn:talkwave:media";
    static final long LIMIT = 5242880L;
    static final int CHUNK = 1024;

    static final class Item {
        String id, owner, from, name, type, caption, date;
        long size;
        int duration;
        byte[] data;

        Xml toXml(String element) {
            Xml x = Xml.ns(element, NS).attr("item", id).attr("name", name).attr("size", Long.toString(size))
                    .attr("type", type).attr("from", from);
            if (date != null) {
                x.attr("date", date);
            }
            if (duration > 0) {
                x.attr("duration", Integer.toString(duration));
            }
            if (caption != null && caption.length() > 0) {
                x.add(new Xml("caption").text(caption));
            }
            return x;
        }
    }

    private static final class Upload {
        String req, name, caption, folder;
        long size;
        int duration;
        boolean audio, avatar;
        List<String> to = new ArrayList<String>();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    }

    private final Router router;
    /** user -> item id -> item (the user's files: received, and sent ones forwarded to it). */
    private final Map<String, LinkedHashMap<String, Item>> files = new HashMap<String, LinkedHashMap<String, Item>>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    /** user -> avatar bytes. */
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    /** "user/item" -> the copy the user saved, served at /media/user/item/name. */
    private final Map<String, Item> saved = new java.util.concurrent.ConcurrentHashMap<String, Item>();
    /** session -> a running download: the item and the next step (-1 size, 0..n-1 chunks, n end). */
    private final Map<XmppSession, Object[]> downloads = new HashMap<XmppSession, Object[]>();
    private int counter;

    MediaStore(Router router) {
        this.router = router;
    }

    static String typeOf(String name, boolean audio) {
        String n = name.toLowerCase();
        if (audio || n.endsWith(".amr")) {
            return "voicemessage";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) {
            return "image";
        }
        if (n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".mid") || n.endsWith(".aac")) {
            return "audio";
        }
        if (n.endsWith(".3gp") || n.endsWith(".mp4") || n.endsWith(".avi")) {
            return "video";
        }
        return "other";
    }

    private LinkedHashMap<String, Item> filesOf(String user) {
        LinkedHashMap<String, Item> mine = files.get(user);
        if (mine == null) {
            mine = new LinkedHashMap<String, Item>();
            files.put(user, mine);
        }
        return mine;
    }

    /** Handles an iq of the media namespace (or a client's answer to a download push); false if it is none. */
    boolean handle(XmppSession s, Xml iq) {
        String type = iq.attr("type");
        Object[] dl = downloads.get(s);
        if (dl != null && ("result".equals(type) || "error".equals(type)) && iq.attr("id") != null
                && iq.attr("id").startsWith("dl")) {
            if ("error".equals(type)) {
                downloads.remove(s);
            } else {
                pushNext(s, dl);
            }
            return true;
        }
        Xml q = null;
        for (Xml c : iq.children) {
            if (NS.equals(c.attr("xmlns"))) {
                q = c;
            }
        }
        if (q == null || !("get".equals(type) || "set".equals(type))) {
            return false;
        }
        String me = s.user;
        if (q.name.equals("upload")) {
            Upload u = new Upload();
            u.req = q.attr("req");
            u.name = q.attr("name");
            u.caption = q.childText("caption");
            u.audio = "true".equals(q.attr("audio"));
            u.avatar = "true".equals(q.attr("avatar"));
            try {
                u.size = Long.parseLong(q.attr("size"));
                u.duration = q.attr("duration") == null ? 0 : Integer.parseInt(q.attr("duration"));
            } catch (NumberFormatException e) {
                u.size = -1;
            }
            for (Xml c : q.children) {
                if (c.name.equals("to")) {
                    u.to.add(Router.bareOf(c.text()));
                }
            }
            if (u.req == null || u.name == null || u.size < 0 || u.size > LIMIT || !router.allKnown(u.to)
                    || (!u.avatar && u.to.isEmpty())) {
                s.send(XmppSession.error(iq, "modify", "not-acceptable"));
                return true;
            }
            uploads.put(me + " " + u.req, u);
            s.send(XmppSession.result(iq).add(Xml.ns("folder", NS).attr("source", u.req)));
        } else if (q.name.equals("notify")) {
            Upload u = uploads.get(me + " " + q.attr("source"));
            if (u == null) {
                s.send(XmppSession.error(iq, "cancel", "item-not-found"));
                return true;
            }
            u.folder = q.attr("folder");
            s.send(XmppSession.result(iq).add(Xml.ns("send", NS).attr("source", u.req)));
        } else if (q.name.equals("data")) {
            Upload u = uploads.get(me + " " + q.attr("source"));
            if (u == null || u.folder == null) {
                s.send(XmppSession.error(iq, "cancel", "item-not-found"));
                return true;
            }
            byte[] b = Base64.getMimeDecoder().decode(q.text());
            u.bytes.write(b, 0, b.length);
            s.send(XmppSession.result(iq));
        } else if (q.name.equals("done")) {
            Upload u = uploads.remove(me + " " + q.attr("source"));
            if (u == null || u.folder == null) {
                s.send(XmppSession.error(iq, "cancel", "item-not-found"));
                return true;
            }
            byte[] data = u.bytes.toByteArray();
            if (data.length != u.size) {
                s.send(XmppSession.result(iq).add(Xml.ns("failed", NS).attr("source", u.req)));
                return true;
            }
            if (u.avatar) {
                if (!typeOf(u.name, false).equals("image")) {
                    s.send(XmppSession.result(iq).add(Xml.ns("failed", NS).attr("source", u.req)));
                    return true;
                }
                synchronized (avatars) {
                    avatars.put(me, data);
                }
                s.send(XmppSession.result(iq).add(Xml.ns("stored", NS).attr("source", u.req)));
                return true;
            }
            Item it = new Item();
            it.id = "f" + (++counter);
            it.from = s.bare();
            it.name = u.name;
            it.size = data.length;
            it.type = typeOf(u.name, u.audio);
            it.caption = u.caption;
            it.duration = u.duration;
            it.data = data;
            deliver(s, it, u.to);
            s.send(XmppSession.result(iq).add(Xml.ns("stored", NS).attr("source", u.req).attr("item", it.id)));
        } else if (q.name.equals("list")) {
            String want = q.attr("type") == null ? "all" : q.attr("type");
            Xml items = Xml.ns("items", NS);
            for (Item it : filesOf(me).values()) {
                if (want.equals("all") || want.equals(it.type)) {
                    items.add(it.toXml("item"));
                }
            }
            s.send(XmppSession.result(iq).add(items));
        } else {
            Item it = filesOf(me).get(q.attr("item"));
            if (it == null) {
                s.send(XmppSession.error(iq, "cancel", "item-not-found"));
                return true;
            }
            if (q.name.equals("forward")) {
                List<String> to = new ArrayList<String>();
                for (Xml c : q.children) {
                    if (c.name.equals("to")) {
                        to.add(Router.bareOf(c.text()));
                    }
                }
                if (to.isEmpty() || !router.allKnown(to)) {
                    s.send(XmppSession.error(iq, "modify", "not-acceptable"));
                    return true;
                }
                Item copy = new Item();
                copy.id = "f" + (++counter);
                copy.from = s.bare();
                copy.name = it.name;
                copy.size = it.size;
                copy.type = it.type;
                copy.caption = it.caption;
                copy.duration = it.duration;
                copy.data = it.data;
                deliver(s, copy, to);
                s.send(XmppSession.result(iq).add(Xml.ns("forwarded", NS).attr("source", it.id)));
            } else if (q.name.equals("save")) {
                saved.put(me + "/" + it.id, it);
                s.send(XmppSession.result(iq).add(Xml.ns("path", NS).attr("source", it.id)
                        .text("http://services." + router.domain + "/media/" + me + "/" + it.id + "/" + it.name)));
            } else if (q.name.equals("delete")) {
                filesOf(me).remove(it.id);
                s.send(XmppSession.result(iq));
            } else if (q.name.equals("download")) {
                s.send(XmppSession.result(iq));
                Object[] d = {it, Integer.valueOf(-1)};
                downloads.put(s, d);
                pushNext(s, d);
            } else {
                s.send(XmppSession.error(iq, "cancel", "feature-not-implemented"));
            }
        }
        return true;
    }

    /** Each recipient keeps the file and gets the notice (a message from the sender, kept offline if need be). */
    private void deliver(XmppSession s, Item it, List<String> to) {
        for (String bare : to) {
            String user = bare.substring(0, bare.indexOf('@'));
            Item mine = new Item();
            mine.id = it.id;
            mine.owner = user;
            mine.from = it.from;
            mine.name = it.name;
            mine.size = it.size;
            mine.type = it.type;
            mine.caption = it.caption;
            mine.duration = it.duration;
            mine.data = it.data;
            mine.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            filesOf(user).put(mine.id, mine);
            router.fromClient(s, new Xml("message").attr("to", bare).attr("type", "normal").add(mine.toXml("file")));
        }
    }

    private void pushNext(XmppSession s, Object[] d) {
        Item it = (Item) d[0];
        int step = ((Integer) d[1]).intValue();
        int chunks = (it.data.length + CHUNK - 1) / CHUNK;
        Xml push = new Xml("iq").attr("type", "set").attr("id", "dl" + (++counter)).attr("from", router.domain);
        if (step < 0) {
            push.add(Xml.ns("size", NS).attr("item", it.id).text(Integer.toString(it.data.length)));
        } else if (step < chunks) {
            int len = Math.min(CHUNK, it.data.length - step * CHUNK);
            byte[] part = new byte[len];
            System.arraycopy(it.data, step * CHUNK, part, 0, len);
            push.add(Xml.ns("chunk", NS).attr("seq", Integer.toString(step)).text(Base64.getEncoder().encodeToString(part)));
        } else if (step == chunks) {
            push.add(Xml.ns("end", NS).attr("item", it.id));
        } else {
            downloads.remove(s);
            return;
        }
        d[1] = Integer.valueOf(step + 1);
        s.send(push);
    }

    static String hex(byte[] data) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stamps an available presence of the user with the hash of the avatar kept (a client's own stamp is replaced). */
    void stampAvatar(String user, Xml presence) {
        byte[] avatar;
        synchronized (avatars) {
            avatar = avatars.get(user);
        }
        presence.children.removeIf(c -> c.name.equals("x") && "vcard-temp:x:update".equals(c.attr("xmlns")));
        if (avatar != null) {
            presence.add(Xml.ns("x", "vcard-temp:x:update").add(new Xml("photo").text(hex(avatar))));
        }
    }

    /** HTTP /media/<user>/<item>/<name> (a saved file) and /avatar/<user> (the user's avatar). */
    com.sun.net.httpserver.HttpHandler http() {
        return ex -> {
            String[] p = ex.getRequestURI().getPath().split("/");
            byte[] body = null;
            if (p.length == 3 && p[1].equals("avatar")) {
                synchronized (avatars) {
                    body = avatars.get(p[2]);
                }
            } else if (p.length == 5 && p[1].equals("media")) {
                Item it = saved.get(p[2] + "/" + p[3]);
                body = it != null && it.name.equals(p[4]) ? it.data : null;
            }
            StubServer.log("http: " + ex.getRequestURI() + (body == null ? " not found" : " " + body.length + " bytes"));
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        };
    }
}
