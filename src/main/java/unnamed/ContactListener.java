package unnamed;

public interface ContactListener {

}
