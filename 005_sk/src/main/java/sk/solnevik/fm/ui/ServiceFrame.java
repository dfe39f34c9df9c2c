/*
 * Lays out the service window with the given stream panel on the east side and a new ServicePanel
 * built from util in the centre.
 */
package sk.solnevik.fm.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import sk.solnevik.fm.pegas06.FMUtil;

public class ServiceFrame extends JFrame
{
	FMUtil util;

	CommunicationStreamPanel csPanel;
	
	ServicePanel servicePanel;

	public ServiceFrame(FMUtil util, CommunicationStreamPanel csPanel)
	{
		this.util = util;
		
		setLayout(new BorderLayout());

		this.csPanel = csPanel;

		add(csPanel, BorderLayout.EAST);
		servicePanel = new ServicePanel(util);
		add(servicePanel, BorderLayout.CENTER);
	}
}
