package unnamed;

final class CacheKey {
    private String key;
    public int index;
    public int expiry;

    public CacheKey(StringTable loader, int index, String key) {
        this.index = index;
        this.key = key;
    }

    /**
     * Two keys are equal only when text and index both match; expiry plays no part, so changing it
     * never moves a key.
     */
    public final boolean equals(Object other) {
        if (other instanceof CacheKey) {
            CacheKey k = (CacheKey) other;
            return k.key.equals(this.key) && k.index == this.index;
        } else {
            return false;
        }
    }

    // equal keys (same text and index) hash alike, so a hash table finds them
    public final int hashCode() {
        return this.key.hashCode() ^ this.index;
    }
}
