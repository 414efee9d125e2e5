package unnamed;

public final class Tag {
    public String value, name;
    public int index;
    
    public final boolean equals(Object obj) {
        return ((Tag) obj).name.equals(name);
    }

    public Tag(String value, String name, int index) {
        this(value, name);
        this.index = index;
    }

    public Tag(String value, String name) {
        this.value = "";
        this.name = "";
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
