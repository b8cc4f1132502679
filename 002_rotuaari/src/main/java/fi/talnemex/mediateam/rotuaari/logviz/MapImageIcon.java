package fi.talnemex.mediateam.rotuaari.logviz;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A custom {@link Icon} class that wraps a {@link Map} and allows the drawing of
 * {@link Path}s and {@link Location}s into the background image. 
 */
public class MapImageIcon extends ImageIcon {
	private final Map _map;
	private List _paths = new LinkedList();
	/**
	 * Keyed by Location, so adding the same location again replaces its point instead of drawing
	 * it twice. Points are drawn in no fixed order.
	 */
	private HashMap _points = new HashMap();

	/**
	 * Create a new {@link MapImageIcon} that loads the specified
	 * {@link Map}'s image file for use as a background (map) image.
	 * 
	 * @param map the map to be loaded.
	 */
	public MapImageIcon(Map map) {
		// The image is loaded from the map's URL before the map is stored; the icon's size is the
		// image's size.
		super(map.getImageURL());
		_map = map;
	}

	/**
	 * Add a {@link Path} to this {@link MapImageIcon}, causing it to be drawn the
	 * next time {@link #paintIcon(Component, Graphics, int, int)} is called.
	 * 
	 * @param path the {@link Path} to be added.
	 */
	public void addPath(Path path) {
		_paths.add(path);
	}

	/**
	 * @see Icon#paintIcon(Component, Graphics, int, int).
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The background image goes first so paths and points are drawn on top of it.
		super.paintIcon(c, g, x, y);

		g.setColor(Color.GREEN);
		Iterator i = _paths.iterator();
		while (i.hasNext()) {
			Path p = (Path) i.next();
			p.paint(c, g, x, y);
		}

		// Points are drawn after all paths, so they sit above the path lines.
		g.setColor(Color.RED);
		Iterator it = _points.values().iterator();
		while(it.hasNext()) {
			Point point = (Point) it.next();
			// Offset by the icon origin. The -1 roughly centres the 2x2 oval on the point: point
			// (10,20) at origin (0,0) draws from (9,19).
			g.drawOval(x + point.x - 1, y + point.y - 1, 2, 2);
		}
	}

	/**
	 * Plot a location on the map.
	 * 
	 * @param loc the {@link Location} to plot on the map.
	 */
	public void addLocation(Location loc) {
		// Converted once and cached here, whereas Path converts its locations on every paint.
		Point p = _map.convertMapCoordinates(loc);
		_points.put(loc, p);
	}

	/**
	 * Clear all locations and paths from the map.
	 */
	public void clearData() {
		removeAllPaths();
		removeAllLocations();
	}

	/**
	 * Clear all locations.
	 */
	public void removeAllLocations() {
		_points.clear();
	}

	/**
	 * Clear all paths.
	 */
	public void removeAllPaths() {
		_paths.clear();
	}

	/**
	 * A path is a rudimentary way to plot the movement history of a single user
	 * on the map. It simply draws lines from one point to another.
	 */
	public class Path {
		/**
		 * Insertion order is drawing order; consecutive entries are joined by lines.
		 */
		private final List _locations = new LinkedList();
		private final Color _color;

		/**
		 * Create a new {@link Path} that will be painted in red.
		 */
		public Path() {
			this(Color.RED);
		}

		/**
		 * Create a new {@link Path} with the specified color.
		 * 
		 * @param color the {@link Color} to paint this path.
		 */
		public Path(Color color) {
			_color = color;
		}

		/**
		 * Add a location to the path.
		 * 
		 * @param location the location to be added.
		 */
		public void addLocation(Location location) {
			_locations.add(location);
		}

		/**
		 * An empty path draws nothing. A single location draws one marker and no line.
		 */
		private void paint(Component c, Graphics g, int x, int y) {
			g.setColor(_color);

			if (_locations.size() > 0) {
				Iterator i = _locations.iterator();
				assert i.hasNext();
				Location loc = (Location) i.next();
				Point prev = _map.convertMapCoordinates(loc);
				g.drawOval(x + prev.x - 1, y + prev.y - 1, 3, 3);

				while (i.hasNext()) {
					loc = (Location) i.next();
					Point curr = _map.convertMapCoordinates(loc);

					g.drawOval(x + curr.x - 1, y + curr.y - 1, 3, 3);
					// Each segment joins this point to the previous one, so n locations give n-1
					// lines.
					g.drawLine(x + curr.x, y + curr.y, x + prev.x, y + prev.y);

					prev = curr;
				}
			}
		}
	}
}
