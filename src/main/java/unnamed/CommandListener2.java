package unnamed;

public interface CommandListener2 {

    public void onCommand(int screenType);

	public void onSelect(int screenType);

	public void onCancel(int screenType);
}
