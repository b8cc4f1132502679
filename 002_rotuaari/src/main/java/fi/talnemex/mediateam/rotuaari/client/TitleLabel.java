/*
 * Label whose preferred size is whatever setSmallSize last stored, null until then.
 */
package fi.talnemex.mediateam.rotuaari.client;

import java.awt.Dimension;
import java.awt.Label;

class TitleLabel extends Label
{
	private Dimension smallSize;
	
	public TitleLabel()
	{
	}
	
	public void setSmallSize(Dimension d)
	{
		smallSize = d;
	}
	
	public Dimension getPreferredSize()
	{
		return smallSize;
	}
}
