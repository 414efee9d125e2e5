/*
 * Callback interface with one method that receives an int task id.
 */
package unnamed;

public interface ExpiryListener
{
	public void onExpired(int taskId);
}
