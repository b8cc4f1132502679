/*
 * Builds a location page with a zoom-level drop-down and a clickable map image. The zoom levels
 * are read from the XML file at the static xmlFilePath, so both xmlFilePath and mapPath must be
 * set before any page is built.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import fi.talnemex.mediateam.rotuaari.datamodel.Place;

import java.io.File;

public class LocationChoosingPage extends AbstractPage {

	public static String xmlFilePath = null;
	public static String mapPath = null;
	
	
	public LocationChoosingPage(String zoomLevelName, Place place) {

		heading = "Paikan sijainnin määritys";

		StringBuffer sb = new StringBuffer();
		// Picking another level submits the form at once through onchange, posting action
		// locationSelected with the chosen zoomLevelName.
		sb.append(new StringBuffer().append("<form action=\"")
		  .append(placeServletPath)
		  .append("\" method=\"POST\">")
		  .append("<input type=\"hidden\" name=\"action\" value=\"locationSelected\">")
		  .append("<select name=\"zoomLevelName\" onchange=\"this.form.submit()\">").toString());
		
		Document doc = null;
		// On a ParseException the error is printed and doc stays null, so the page falls back to
		// an empty, closed drop-down and returns early.
		try {
			doc = new Document(new File(xmlFilePath));
		} catch (ParseException pex) {
			System.out.println(pex.getMessage());
			pex.printStackTrace();
		}

		if (doc == null) {
			sb.append("</select></form>");
			content = sb.toString();
			return;
		}

		Element root = doc.getRoot();
		Element zoomLevelsRoot = root.getElement("zoomlevels");
			Elements zoomLevels = zoomLevelsRoot.getElements("zoomlevel");
			
			String mapName = "";
			
			// Each zoomlevel element yields one option labeled with its name attribute; the option
			// equal to zoomLevelName is selected, and that element's imagename becomes the map
			// file.
			while(zoomLevels.hasMoreElements()) {
				Element zoomLevel = zoomLevels.next();
				String name = zoomLevel.getAttribute("name");
				String imageName = zoomLevel.getTextString("imagename");
			
				sb.append(new StringBuffer().append("<option value=\"").append(name).append("\"").toString());
				if(name.equals(zoomLevelName))
					sb.append(" selected");
				if(name.equals(zoomLevelName))
					mapName = imageName;
					
				sb.append(new StringBuffer().append(">").append(name).toString());
			}
		// If no level matched, mapName stays empty and the image src is just mapPath; the image
		// input submits the form together with the click coordinates.
		sb.append(new StringBuffer().append("</select><br><input type=\"image\" src=\"")
		                            .append(LocationChoosingPage.mapPath).append(mapName).append("\">")
		                            .append("</form>").toString());
		
		content = sb.toString();
		
	}
	
}
