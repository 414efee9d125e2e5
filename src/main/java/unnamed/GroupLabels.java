package unnamed;

public class GroupLabels {
    /** The name a group is shown with: a network group (named by its service) by the network's name. */
    public static String getDisplayName(String name) {
        return Resources.getDisplayName(name);
    }
}
