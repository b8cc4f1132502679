/*
 * Canvas that word-wraps its text to its current width. The first baseline is at y 20, and each
 * later line sits the font height plus 3 lower.
 */
package fi.talnemex.mediateam.rotuaari.client.guicomponents;

import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

public class MultilineLabel2 extends Canvas
{
	private String s;

	public MultilineLabel2(String s)
	{
		this.s=s;
	}

	public MultilineLabel2()
	{
		this("");
	}

	/**
	 * Sets the text and draws it at once, as update() does not.
	 */
	public void setText(String s)
	{
		this.s=s;
		Graphics g=getGraphics();
		if(g!=null)
		{
			super.update(g);
			g.dispose();
		}
	}

	/**
	 * Left empty so repaint requests neither clear nor redraw; drawing happens through paint on
	 * expose and through setText.
	 */
	public void update(Graphics g)
	{}

	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics(getFont());
		int dy=fm.getHeight()+3;
		int x=1;
		int y=20;

		String s2="";
		String temp="";
    String token="";

		// Greedy wrap: a word joins the line while the line with its trailing space still fits,
		// and an overflowing word starts the next line. A first word wider than the label leaves a
		// blank first line. Empty text draws nothing.
		StringTokenizer st=new StringTokenizer(s.trim());

		while(st.hasMoreTokens())
		{
			temp=s2;
      token=st.nextToken();

			s2 = new StringBuffer().append(s2).append(token).append(" ").toString();
			if(fm.stringWidth(s2)>this.getSize().width)
			{
				s2=temp;

				g.drawString(s2, x, y);
				s2=new StringBuffer().append(token).append(" ").toString();
				y+=dy;
			}

			// viimeinen rivi
			if(!st.hasMoreTokens())
      {
				g.drawString(s2, x, y);
			}
		}
	}
}
