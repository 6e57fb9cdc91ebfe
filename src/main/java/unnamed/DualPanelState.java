package unnamed;

public abstract class DualPanelState implements Readyable {

	private Component first;

	private Component second;

	public DualPanelState() {
	}

	public final void setContents(Component comp1, Component comp2) {
		this.first = comp1;
		this.second = comp2;
		
		if ((comp1 != null && comp1 instanceof BorderPanel)) {
			((BorderPanel) comp1).invalidateLayout();
		}
		
		if ((comp2 != null && comp2 instanceof BorderPanel)) {
			((BorderPanel) comp2).invalidateLayout();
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
