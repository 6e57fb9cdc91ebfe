/*
 * Abstract holder for a pair of components, with copy left to subclasses. Setting the pair makes
 * any BorderPanel among them redo its layout, and clear drops both references before asking for
 * garbage collection.
 */
package unnamed;

public abstract class DualPanelState implements Readyable {

	private Component first;

	private Component second;

	public DualPanelState() {
	}

	public final void setContents(Component first, Component second) {
		this.first = first;
		this.second = second;
		
		// Either slot may be null, and components that are not BorderPanels are stored as given.
		if ((first != null && first instanceof BorderPanel)) {
			((BorderPanel) first).invalidateLayout();
		}
		
		if ((second != null && second instanceof BorderPanel)) {
			((BorderPanel) second).invalidateLayout();
		}
	}

	public void onEnter() {
	}

	public abstract DualPanelState copy();

	public final Component getSecond() {
		return this.second;
	}

	public final Component getFirst() {
		return this.first;
	}

	public void clear() {
		this.first = null;
		this.second = null;
		System.gc();
	}

}
