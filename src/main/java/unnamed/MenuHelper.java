package unnamed;

import com.chat.roster.Contact;

public class MenuHelper {
    public MenuHelper() { }
    public void setContact(Contact contact) {  }
    public void refresh() {  }
    public void setItem(Object item) {  }
    public void setVisible(boolean visible) {  }
    public void setActive(boolean active) {  }
    public void setEnabled(boolean enabled) {  }
}
