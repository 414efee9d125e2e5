package unnamed;

public class Template {

}
