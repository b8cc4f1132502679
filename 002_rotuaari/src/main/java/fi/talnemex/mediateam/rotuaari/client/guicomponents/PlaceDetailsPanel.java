/*
 * Lays out one Place's details from its /entity/... attributes and skips any attribute that is
 * null. The name runs across the top, the logo and description sit side by side in the middle, and
 * the address, clickable URL and category are stacked at the bottom. The name label's height is
 * computed from the text width so that it wraps within the service GUI width. Clicks on the URL
 * label go to the service container's showURL. The category code is looked up through a
 * ResourceManager bound via the SOAP registry and replaced by its localized text.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.Place;
import fi.talnemex.mediateam.rotuaari.server.resource.ResourceManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

public class PlaceDetailsPanel extends Panel {

	private ServiceContainer serviceContainer;
	
	/**
	 * Constructor for place details panel.
	 * 
	 * @param place
	 * @param container 
	 */
	public PlaceDetailsPanel(Place place, ServiceContainer container) {
		this.serviceContainer = container;
		
		Panel centerPanel = new Panel(new BorderLayout(0,0));
		Panel southPanel = new Panel(new BorderLayout(0,0));

		setLayout(new BorderLayout(0,0));
			
		String name = (String)place.getAttribute("/entity/name");
		if (name != null) {

			MultilineLabel2 nameLabel = new MultilineLabel2(name);
			
			Font font = new Font("SansSerif", Font.BOLD, 14);
			
      // The line count is the ceiling of text width over available width. For example, with text
      // 250 px and nameWidth 200, 250 % 200 = 50, so (int)(1.25 + 1) = 2 lines; text of exactly
      // 400 px gives 400 / 200 = 2.
      int nameWidth = serviceContainer.getServiceGUISize().width - 30;      
			int numberOfLines = ( getFontMetrics(font).stringWidth(name) % nameWidth == 0
				? getFontMetrics(font).stringWidth(name) / nameWidth 
				: (int)( (double)getFontMetrics(font).stringWidth(name)/nameWidth + 1 ) 
			);
			int heightOfLine = getFontMetrics(font).getHeight();
			int nameHeight = numberOfLines * heightOfLine;
			
			Dimension nameSize = new Dimension(nameWidth, nameHeight);
			
			// The size is set explicitly because MultilineLabel2 wraps to its own width.
			nameLabel.setSize(nameSize);
			nameLabel.setFont(font);
			nameLabel.invalidate();
			
			add(nameLabel, BorderLayout.NORTH);
		}
		
    String logourl = (String)place.getAttribute("/entity/logourl");
		if (logourl != null) {
			Dimension imageSize = new Dimension(80,65);

      try {
        // getImage returns without waiting for the download. Only URL construction errors, such as
        // a malformed address, reach the catch, and the logo is then left out.
        Image image = Toolkit.getDefaultToolkit().getImage(new URL(logourl));        
				ImagePanel imagePanel = new ImagePanel(image, imageSize);
				
				centerPanel.add(imagePanel, BorderLayout.WEST);
        
      } catch (Exception e) {
        System.out.println(
          new StringBuffer().append("Could not load image ").append(logourl).toString()
        );
      }
		}  

    String description = (String)place.getAttribute("/entity/description");
		if (description != null) {
			// Fixed 110×70 box; the description wraps to that width.
			Dimension descriptionSize = new Dimension(110,70);
			MultilineLabel2 descriptionLabel = new MultilineLabel2(description);
			
			descriptionLabel.setSize(descriptionSize);

			centerPanel.add(descriptionLabel, BorderLayout.EAST);
		}
    
		String URL = (String)place.getAttribute("/entity/url");
		if (URL != null) {
			Label URLLabel = new Label(URL);
			URLLabel.setForeground(Color.blue);
			URLLabel.addMouseListener(
        new MouseAdapter() {
					public void mouseClicked(MouseEvent me) {
						serviceContainer.showURL(URL);
					}
				}
			);
			
			southPanel.add(URLLabel, BorderLayout.CENTER);
		}
    
		String address = (String)place.getAttribute("/entity/address");
		if (address != null) {
			Label addressLabel = new Label(address);
			southPanel.add(addressLabel, BorderLayout.NORTH);
		}
    
		String category = (String)place.getAttribute("/entity/category");
		if (category != null) {
      
      // in this place get categories from resource manager...
			try {
        String resourceManagerAddress = SOAPUtil.getServerSOAPAddress("resourcemanager");
        ResourceManager rm = (ResourceManager)Registry.bind(resourceManagerAddress, ResourceManager.class);
        Locale loc = Locale.getDefault();
        // The table comes from resources/place_categories for the default locale's language and
        // country, keyed by the category code stored on the place.
        Hashtable categories = rm.getResources(loc.getLanguage() , loc.getCountry(), "resources/place_categories");
        
        category = (String)categories.get(category);
      }
      catch (RegistryException re) {
				// If binding fails, the untranslated category code is shown instead.
				re.printStackTrace();
      }
			
			Label categoryLabel = new Label(category);
			southPanel.add(categoryLabel, BorderLayout.SOUTH);
		}
    
		add(centerPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}}
