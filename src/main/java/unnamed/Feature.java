package unnamed;

/** A feature a server entity offers (as listed to ScreenListener.onFeatures). */
public final class Feature {
    public String name;

    public Feature(String name) {
        this.name = name;
    }
}
