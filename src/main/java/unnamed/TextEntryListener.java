package unnamed;

public interface TextEntryListener
{
	public void onItemSelected(Tag selected);
}
