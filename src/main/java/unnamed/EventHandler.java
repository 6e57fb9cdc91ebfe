package unnamed;

public interface EventHandler {
	void onEvent(EngineEvent event);
}
