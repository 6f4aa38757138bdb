package unnamed;

/**
 * Receives the notifications of a ChangeNotifier it was added to.
 */
public interface ChangeListener {
	/**
	 * Called by notifyObservers of the notifier o with the object it was given.
	 */
	void update(ChangeNotifier o, Object arg);
}
