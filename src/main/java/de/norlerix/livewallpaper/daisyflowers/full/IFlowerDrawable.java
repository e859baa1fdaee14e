/*
 * Contract of every entry in the draw list: each frame an entry draws itself from the screen size
 * and scroll position, and its z decides its place in the drawing order.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

/**
 * An object of the draw list: drawn each frame and sorted by its 'z'.
 */
public interface IFlowerDrawable {

	/**
	 * @param canvasWidth - the screen width
	 * @param canvasHeight - the screen height
	 * @param offsetMove - how far the screen is scrolled into the total width
	 * @param totalWidth - the width of the whole scrollable scene
	 */
	void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth);

	/**
	 * Returns the 'z' for sorting: greater values are drawn further back.
	 */
	float getZ();

	boolean isAlwaysFront();
}
