package unnamed;

public interface PromptListener {

    public void onCommand(int screenType);

	public void onSelect(int screenType);

	public void onCancel(int screenType);
}
