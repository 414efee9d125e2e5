package unnamed;

public interface MenuListener {
    void onMenuConfirm(int index);
    void onItem(MenuPanel item);
    void onMenuCancel(int value);
}
