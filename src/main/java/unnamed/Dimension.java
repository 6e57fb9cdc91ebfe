/*
 * Mutable width and height pair, both zero after the no-argument constructor, with getters,
 * setters and a readable text form.
 */
package unnamed;

public final class Dimension {

	private int width;

	private int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setWidth(int value) {
		this.width = value;
	}

	public final void setHeight(int value) {
		this.height = value;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}
	
	/**
	 * For width 3 and height 4 this gives "width = 3 height = 4".
	 */
	public final String toString() {
		return new StringBuffer().append("width = ").append(this.width)
				.append(" height = ").append(this.height).toString();
	}
	
}
