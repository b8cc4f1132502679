/*
 * Builds a panel showing a user's name at the top and mood at the bottom, each in a bold 14-point
 * label sized to wrap within the service area width less 30 pixels. Either part is left out when
 * its attribute is absent.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;

public class UserDetailsPanel extends Panel
{
    private ServiceContainer serviceContainer;

    public UserDetailsPanel(User user,
	ServiceContainer serviceContainer)
    {
	this.serviceContainer = serviceContainer;

	setLayout(new BorderLayout(0, 0));

	String name = (String) (user.getAttribute("/entity/name"));

	if (name != null) {
	    MultilineLabel2 nameLabel = new MultilineLabel2(name);

	    Font font = new Font("SansSerif", Font.BOLD, 14);

	    int nameWidth = serviceContainer.getServiceGUISize().width - 30;

	    // The line count rounds the text width up to whole label widths: with nameWidth 220, a
	    // 250-pixel name gives 250/220+1 = 2.13, cast to 2 lines, and a 440-pixel name divides
	    // evenly to exactly 2. The service area must be wider than 30 pixels, as a nameWidth of 0
	    // makes the int remainder divide by zero.
	    int numberOfLines =
		(int)((getFontMetrics(font).stringWidth(name) % nameWidth) == 0 ?
		(((double)getFontMetrics(font).
		stringWidth(name)) / nameWidth) :
		(((double)getFontMetrics(font).stringWidth(name)) /
		nameWidth) + 1);

	    int heightOfLine = getFontMetrics(font).getHeight();

	    int nameHeight = numberOfLines * heightOfLine;

	    Dimension nameSize = new Dimension(nameWidth, nameHeight);

	    nameLabel.setSize(nameSize);
	    nameLabel.setFont(font);

	    nameLabel.invalidate();

	    add(nameLabel, BorderLayout.NORTH);
	}

	// The mood gets a fixed "Mood: " prefix, is measured the same way as the name and goes at the
	// bottom.
	String mood =  (String) user.getAttribute("/entity/mood");

	if (mood != null) {
	    String moodText = "Mood: " + mood;
	    MultilineLabel2 nameLabel = new MultilineLabel2(moodText);

	    Font font = new Font("SansSerif", Font.BOLD, 14);

	    int nameWidth = serviceContainer.getServiceGUISize().width - 30;

	    int numberOfLines =
		(int)((getFontMetrics(font).stringWidth(moodText) % nameWidth) == 0 ?
		(((double)getFontMetrics(font).
		stringWidth(moodText)) / nameWidth) :
		(((double)getFontMetrics(font).stringWidth(moodText)) /
		nameWidth) + 1);

	    int heightOfLine = getFontMetrics(font).getHeight();

	    int nameHeight = numberOfLines * heightOfLine;

	    Dimension nameSize = new Dimension(nameWidth, nameHeight);

	    nameLabel.setSize(nameSize);
	    nameLabel.setFont(font);

	    nameLabel.invalidate();

	    add(nameLabel, BorderLayout.SOUTH);
	}
    }

    public void show()
    {
    }
}
