package unnamed;

public interface TemplateListener
{
	public void onTemplateChosen(Tag selected);
}
