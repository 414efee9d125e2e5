package unnamed;

import java.util.Vector;

/**
 * Element data kept for an owner. For a {@link ServerConnectionController} it is the packet dispatcher: the
 * stream's reader queues each packet it reads, and one thread hands them to the controller in order.
 */
public class StyledElement implements Runnable {
    private final Object owner;
    private final Vector queue = new Vector();
    private Thread thread;

    public StyledElement(Object owner) {
        this.owner = owner;
    }

    /** Queues a packet read from the stream. */
    public void enqueue(XmlElement packet) {
        synchronized (queue) {
            queue.addElement(packet);
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
            queue.notify();
        }
    }

    /** The stream broke off: the controller reconnects once the packets read before are handled. */
    public void m() {
        enqueue(new XmlElement(""));
    }

    public void run() {
        final ServerConnectionController controller = (ServerConnectionController) owner;
        while (true) {
            final XmlElement packet;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                packet = (XmlElement) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            if (packet.name.length() == 0) {
                controller.notifyDisconnected();
            } else {
                controller.processPacket(packet);
            }
        }
    }
}
