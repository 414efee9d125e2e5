/*
 * Callback interface that receives the screen type when a prompt's command, timeout or cancel
 * fires.
 */
package unnamed;

public interface PromptListener {

    public void onCommand(int screenType);

	public void onTimeout(int screenType);

	public void onCancel(int screenType);
}
