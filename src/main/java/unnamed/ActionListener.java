package unnamed;

public interface ActionListener {
    void onSelect2(int index);
    void onItem(MenuPanel item);
    void onValue(int value);
}
