package unnamed;

import java.util.*;

public class Recent {
    public Vector entries;
}
