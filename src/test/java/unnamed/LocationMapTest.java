package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import com.chat.roster.Contact;

/** Alice asks where carol's GPS tracker (carol@chat.example/gps, a stand-in device) is: the map opens, zooms in and out. */
public class LocationMapTest {
    private final MidletHarness harness;

    public LocationMapTest() throws Exception {
        harness = new MidletHarness();
    }

    @After
    public void stop() throws Exception {
        harness.stop();
    }

    private static Object field(Object owner, String name) throws Exception {
        final Field f = MapScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void locationOpensTheMapAndZooms() throws Exception {
        harness.startServerOnServicePorts();
        harness.signInToContactList("alice", "alice123");
        final Contact carol = StringTable.findContact("carol@chat.example").session;
        assertTrue("carol's tracker online", MidletHarness.waitFor(() -> carol.supportsGps()));
        assertEquals("/gps", carol.getGpsResource());

        final HomeScreen home = (HomeScreen) App.getCurrentScreen();
        harness.openRow(carol);
        harness.menu(home, 97);
        assertTrue("map shown", MidletHarness.waitFor(() -> App.getCurrentScreen() instanceof MapScreen));
        final MapScreen map = (MapScreen) App.getCurrentScreen();
        assertTrue("the map image", MidletHarness.waitFor(() -> {
            try {
                return field(map, "mapImage") != null;
            } catch (Exception e) {
                return false;
            }
        }));
        final Image first = (Image) field(map, "mapImage");
        assertEquals("as wide as the screen", BaseScreen.screenWidth, first.getWidth());
        assertTrue(((String) field(map, "mapUrl")).startsWith("http://services.chat.example/map/?lt=52.5163&lg=13.3777&a=25&w="));

        harness.key(MidletHarness.UP);
        assertTrue("zoomed in", MidletHarness.waitFor(() -> App.getCurrentScreen() == map && image(map) != first));
        assertEquals(11, ((Integer) field(map, "zoomLevel")).intValue());
        final Image zoomed = image(map);
        harness.menu(map, 2);
        assertTrue("zoomed out", MidletHarness.waitFor(() -> App.getCurrentScreen() == map && image(map) != zoomed));
        assertEquals(10, ((Integer) field(map, "zoomLevel")).intValue());

        harness.key(MidletHarness.RIGHT_SOFT);
        assertTrue("back to the contacts", App.getCurrentScreen() instanceof HomeScreen);
    }

    private static Image image(MapScreen map) {
        try {
            return (Image) field(map, "mapImage");
        } catch (Exception e) {
            return null;
        }
    }
}
