package fi.talnemex.mediateam.rotuaari.client.service.home;

import static org.junit.Assert.assertEquals;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.ImageButtonLightweight;
import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;
import fi.talnemex.mediateam.rotuaari.client.service.query.QueryController;
import fi.talnemex.mediateam.rotuaari.client.service.timemachine.TimeMachineServiceController;
import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/** C10: the home service shows the other visible services as big icons and opens the one chosen. */
public class HomeServiceTest {
    @AfterClass
    public static void removeAll() {
        ServicesTestSupport.removeAll();
    }

    private static void buttons(Component c, Vector found) {
        if (c instanceof ImageButtonLightweight) found.add(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) buttons(child, found);
    }

    @Test
    public void visibleServicesAreListedAndOpened() throws Exception {
        ServicesTestSupport.start();
        ServicesTestSupport c = new ServicesTestSupport(ServicesTestSupport.U + "home", new Location(25.4615, 65.0620));
        HomeServiceController home = new HomeServiceController();
        c.services.put("home", home);
        c.services.put("timemachine", new TimeMachineServiceController());
        c.services.put("find", new QueryController());
        home.init("home", c.container);
        Vector found = new Vector();
        buttons(home.getView(), found);
        assertEquals(1, found.size());
        ImageButtonLightweight button = (ImageButtonLightweight) found.get(0);
        button.processMouseEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        button.processMouseEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        assertEquals("switchToService timemachine", c.await("switchToService"));
    }
}
