package unnamed;

public interface KeyListener {

}
