/*
 * Builds map tiles and conversion matrices between pixel and geographic coordinates from an XML
 * description of zoom levels and their calibration points. generateMarkusMaps parses the XML and
 * loads each level's image with JAI. It fits a 3x3 transform from that level's calibration points
 * or reads one from the XML. It then cuts the image into 460x460 GIF tiles and returns a Hashtable
 * of Map objects keyed by tile ID. The matrix builders put both point sets into homogeneous 3xN
 * form, and conversionMatrix solves X*A = B with Jama, so swapping the arguments gives the
 * opposite direction.
 */
package fi.talnemex.mediateam.rotuaari.server.map;

import Jama.Matrix;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.encoded.EncodedReader;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Map;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.shetline.io.GIFOutputStream;

public class MapGeneratorHelper {

	public MapGeneratorHelper() {
	}

	/**
	 * Returns null in three cases: the XML does not parse, a level has fewer than three
	 * calibration points, or an XML matrix cannot be read. Tiles already built for earlier levels
	 * are then discarded from the result, but tile files already written stay on disk.
	 */
	public static Hashtable generateMarkusMaps(String xml) {
        Document doc = null;
        try {
	        doc = new Document(xml);
        }
        catch (ParseException pe) {
        	pe.printStackTrace();
        	return null;
        }
        Element mapGenerator = doc.getRoot();

        Hashtable maps = new Hashtable();
        String mapxml = mapGenerator.getTrimTextString("mapxml");
        // This path is concatenated directly with each image name, so it must carry its own
        // trailing separator.
        String imagepath = mapGenerator.getTrimTextString("imagepath");
        
        Element zoomlevelsElement = mapGenerator.getElement("zoomlevels");
        
        Elements zoomlevels = zoomlevelsElement.getElements("zoomlevel");
        
        int zoomlevelCount = 0;
        while (zoomlevels.hasMoreElements()) {
        	Element zoomlevel = zoomlevels.next();
        	String zoomlevelName = zoomlevel.getAttribute("name");
        	int levelNumber = zoomlevel.getInt("level");
        	int floor = zoomlevel.getInt("floor");
        	System.out.println(zoomlevelName);
        	
        	String imageName = zoomlevel.getTrimTextString("imagename");
        	RenderedOp renderedImage = JAI.create("fileload", imagepath+imageName);
        	
        	// All calibrationPoint elements are collected; more than three give a
        	// least-squares fit.
        	ArrayList cbList = new ArrayList();
        	Elements cbElements = zoomlevel.getElements("calibrationPoint");
        	int cbCount = 0;
        	while (cbElements.hasMoreElements()) {
        		cbList.add(new CalibrationPoint(cbElements.next()));
        		cbCount++;
        	}
        	// Three points fix an affine transform exactly, and Jama then solves a square system;
        	// collinear points make that system singular.
        	if (cbCount < 3) {
        		System.out.println("3 calibration points needed!");
        		return null;
        	}
        	
        	CalibrationPoint[] points = (CalibrationPoint[]) cbList.toArray(new CalibrationPoint[cbCount]);
        	// set default matrices...
        	double[] location2pixels = generateLocation2Pixels(points);
        	double[] pixels2location = generatePixels2Location(points);
        	// then override those with matrices possibly given in xml...
        	if (zoomlevel.hasElement("location2pixels")) {
        		Element l2pElement = zoomlevel.getElement("location2pixels");
        		location2pixels = new double[9];
        		IReader reader;
        		try {
        			reader = new EncodedReader(l2pElement);
        			location2pixels = (double[]) reader.readObject();
        		}
        		catch (Exception e) {
        			System.out.println("location2pixels matrix not read right!!!");
        			e.printStackTrace();
        			return null;
        		}
        	}
        	if (zoomlevel.hasElement("pixels2location")) {
        		Element p2lElement = zoomlevel.getElement("pixels2location");
        		pixels2location = new double[9];
        		IReader reader;
        		try {
        			reader = new EncodedReader(p2lElement);
        			pixels2location = (double[]) reader.readObject();
        		}
        		catch (Exception e) {
        			System.out.println("pixels2location matrix not read right!!!");
        			e.printStackTrace();
        			return null;
        		}
        	}
        	
        	int subImageWidth = 460;
        	int subImageHeight = 460;
        	int iStep = subImageWidth;
        	int jStep = subImageHeight;
        	
        	int width = renderedImage.getWidth();
        	int height = renderedImage.getHeight();
        	int i, j;
        	
        	int maxi, maxj;
        	// Integer division plus the inclusive loops below add one row and one column for the
        	// remainder: a 1000x700 image gives maxi 2 and maxj 1, so a 3x2 grid of tiles starting
        	// at x 0, 460, 920 and y 0, 460.
        	maxi = (width/iStep);
        	maxj = (height/jStep);
        	int total = (maxi+1)*(maxj+1);
        	int count = 0;
        	for (j = 0; j <= maxj; j++) {
        		for (i = 0; i <= maxi; i++) {
        			int NWmx = i * iStep;
        			int NWmy = j * jStep;
        			int SEmx = NWmx + subImageWidth;
        			int SEmy = NWmy + subImageHeight;
        			
        			BufferedImage bi = renderedImage.getAsBufferedImage(new Rectangle(NWmx, NWmy, subImageWidth, subImageHeight), null);
                	// Edge tiles come back smaller than 460x460, so their raster is copied into a
                	// blank full-size image and every tile written has the same dimensions.
                	if (bi.getWidth() < subImageWidth || bi.getHeight() < subImageHeight) {
                		BufferedImage bi2 = new BufferedImage(subImageWidth, subImageHeight, BufferedImage.TYPE_3BYTE_BGR);
                		bi2.setData(bi.getData());
                		bi = bi2;
                	}                	
                	
                	// The level number in the file name keeps tiles cut from the same image at
                	// different levels apart on disk.
                	String filename = imagepath+imageName+"@"+i+"x"+j+"x"+levelNumber+".gif";
        			File file = new File(filename);
        			// An existing tile file is left as it is, so a changed source image needs its
        			// old tiles removed before rerunning; write errors are only printed, and the
        			// Map entry is still created.
        			if (!file.exists()) {
        				try {
        					FileOutputStream tileOut = new FileOutputStream(file);
        					try {
        						GIFOutputStream.writeGIF(tileOut, bi);
        					} finally {
        						tileOut.close();
        					}
    					} catch (IOException io) {
    						io.printStackTrace();
    					}    				
        			}
        			
        			Map map = new Map();
        			map.imageSize = new Dimension(subImageWidth, subImageHeight);
        			map.imageURL = file.getName();
	        		// Unlike the file name, the ID carries no level number, so two levels using
	        		// the same image name produce the same keys and the later level replaces the
	        		// earlier one in the hashtable.
	        		map.ID = i+"x"+j+"x"+imageName;
	        		map.zoomLevel = levelNumber;
	        		map.floor = floor;
	        		
	        		// A neighbour ID is set only when that neighbour lies inside the grid; on the
	        		// edges the field keeps Map's default.
	        		if (i > 0)
	        			map.WEST = (i-1)+"x"+j+"x"+imageName;
	        		if (i < maxi)
	        			map.EAST = (i+1)+"x"+j+"x"+imageName;
	        		if (j > 0)
	        			map.NORTH = i+"x"+(j-1)+"x"+imageName;
	        		if (j < maxj)
	        			map.SOUTH = i+"x"+(j+1)+"x"+imageName;
	        		
	        		map.setLocation2Pixels(location2pixels);
	        		map.setPixels2Location(pixels2location);
	        		
	        		// All tiles of a level share the same matrices, which refer to whole-image
	        		// pixels; origoPoint is the tile's top-left corner in that image, e.g. tile
	        		// 2x1 has origin (920, 460).
	        		int[] origoPoint = new int[] {NWmx, NWmy};
	        		map.origoPoint = origoPoint;

	        		
	        		maps.put(map.ID, map);
	        		
	        		count++;
	        		System.out.print("\r"+count+" of "+total+" maps ready");
        		}
        	}
        	
        	// The count comes from the shared hashtable, so it is cumulative over every level
        	// processed so far.
        	System.out.println("\n"+maps.keySet().size()+" maps generated, grid dimensions "+(maxi+1)+" x "+(maxj+1));
        	zoomlevelCount++;
        }
        return maps;
    }

	/**
	 * Splits the calibration points into parallel location and pixel arrays for the array-based
	 * overload of the same name.
	 */
	public static double[] generateLocation2Pixels(CalibrationPoint[] cbs) {
		Location[] locations = new Location[cbs.length];
		Point[] points = new Point[cbs.length];
		for (int i = 0; i < cbs.length; i++) {
			locations[i] = cbs[i].getWGSLocation();
			points[i] = cbs[i].getPoint();
		}
		return generateLocation2Pixels(locations, points);
	}
	
	public static double[] generatePixels2Location(CalibrationPoint[] cbs) {
		Location[] locations = new Location[cbs.length];
		Point[] points = new Point[cbs.length];
		for (int i = 0; i < cbs.length; i++) {
			locations[i] = cbs[i].getWGSLocation();
			points[i] = cbs[i].getPoint();
		}
		return generatePixels2Location(locations, points);
	}	
	

	/**
	 * Compares a four-point least-squares fit with an exact fit from the first three of those
	 * points by converting the same location with each and printing both pixel positions.
	 */
	public static void main(String[] args) {
		Location[] locations = new Location[4];
		locations[0] = new Location(25.4681, 65.0576);
		locations[1] = new Location(25.4688, 65.0581);
		locations[2] = new Location(25.4701, 65.0577);
		locations[3] = new Location(25.4688, 65.0579);
		Point[] points = new Point[4];
		points[0] = new Point(50, 714);
		points[1] = new Point(394, 32);
		points[2] = new Point(1111, 508);
		points[3] = new Point(392, 237);

		Map m1 = new Map();
		m1.location2pixels = generateLocation2Pixels(locations, points);
		
		Location[] locations2 = new Location[3];
		locations2[0] = new Location(25.4681, 65.0576);
		locations2[1] = new Location(25.4688, 65.0581);
		locations2[2] = new Location(25.4701, 65.0577);
		Point[] points2 = new Point[3];
		points2[0] = new Point(50, 714);
		points2[1] = new Point(394, 32);
		points2[2] = new Point(1111, 508);
		
		Map m2 = new Map();
		m2.location2pixels = generateLocation2Pixels(locations2, points2);
		
		Location l = new Location(25.468749, 65.0577278);
		
		Point p1 = m1.convertMapCoordinates(l);
		Point p2 = m2.convertMapCoordinates(l);
		
		System.out.println("Point 1: "+p1);
		System.out.println("Point 2: "+p2);
	}
	
	/**
	 * Returns the 3x3 matrix X with X*[lon, lat, 1] ≈ [x, y, 1] for each pair, as nine values in
	 * column order (X[0][0], X[1][0], X[2][0], X[0][1], ...). Both arrays must have the same
	 * length, at least three; with more points Jama's QR solve gives a least-squares fit, and
	 * rank-deficient input throws a RuntimeException.
	 */
	public static double[] generateLocation2Pixels(Location[] locations, Point[] points) {
		Matrix locs = new Matrix(3, locations.length);
		Matrix pixels = new Matrix(3, points.length);
		for (int i = 0; i < locations.length; i++) {
			locs.set(0, i, locations[i].longitude);
			locs.set(1, i, locations[i].latitude);
			// The constant third row makes the fit affine, and the translation lands in the third
			// column of X.
			locs.set(2, i, 1.0f);
		}
		for (int i = 0; i < points.length; i++) {
			pixels.set(0, i, points[i].x);
			pixels.set(1, i, points[i].y);
			pixels.set(2, i, 1.0f);
		}
		
		Matrix X = conversionMatrix(locs, pixels);
		
		double[] matrix = X.getColumnPackedCopy();
		for (int i = 0; i < matrix.length; i++) {
		}
		return matrix;
	}	

	/**
	 * Same construction with the arguments of conversionMatrix swapped, giving X*[x, y, 1] ≈ [lon,
	 * lat, 1]; for exactly three points this is the inverse of the location-to-pixel matrix, while
	 * for more points each direction gets its own least-squares fit.
	 */
	public static double[] generatePixels2Location(Location[] locations, Point[] points) {
		Matrix locs = new Matrix(3, locations.length);
		Matrix pixels = new Matrix(3, points.length);
		for (int i = 0; i < locations.length; i++) {
			locs.set(0, i, locations[i].longitude);
			locs.set(1, i, locations[i].latitude);
			locs.set(2, i, 1.0f);
		}
		for (int i = 0; i < points.length; i++) {
			pixels.set(0, i, points[i].x);
			pixels.set(1, i, points[i].y);
			pixels.set(2, i, 1.0f);
		}
		
		Matrix X = conversionMatrix(pixels, locs);
		
		return X.getColumnPackedCopy();
	}	
	
	
	/**
	 * Jama's solveTranspose solves X*A = B as A'*X' = B', so transposing its result returns X
	 * itself; A and B must both be 3xN with the same N.
	 */
	private static Matrix conversionMatrix(Matrix A, Matrix B) {
		return (A.solveTranspose(B)).transpose();
	}
	
	

	/**
	 * Prints one matrix row per line, with values separated by spaces.
	 */
	public static void printMatrix(Matrix matrix) {
		for (int i = 0; i < matrix.getRowDimension(); i++) {
			for (int j = 0; j < matrix.getColumnDimension(); j++) {
				System.out.print(matrix.get(i, j)+" ");
			}
			System.out.println();
		}
	}

}
