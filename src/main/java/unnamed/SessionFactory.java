package unnamed;

public interface SessionFactory {
	ItemStore openSession(long id, EventDispatcher2 dispatcher);
}
