/*
 * Stores a name, string value and position, compares tags by value alone, and builds four default
 * tags from table strings.
 */
package unnamed;

public final class Tag {
    public String value, name;
    public int index;
    
    /**
     * Name and index are ignored here.
     */
    public final boolean equals(Object obj) {
        return ((Tag) obj).value.equals(value);
    }

    public Tag(String name, String value, int index) {
        this(name, value);
        this.index = index;
    }

    public Tag(String name, String value) {
        this.value = "";
        this.name = "";
        // Index -1 marks a tag built without a position.
        this.index = -1;
        this.value = value;
        this.name = name;
    }

    public static Tag[] defaultTags() {
        return new Tag[]{
            new Tag("", StringTable.get((short) 484)),
            new Tag("", StringTable.get((short) 485)),
            new Tag("", StringTable.get((short) 486)),
            new Tag("", StringTable.get((short) 487))
        };
    }
}
