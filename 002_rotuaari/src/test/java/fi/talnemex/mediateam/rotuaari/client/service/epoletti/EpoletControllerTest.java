package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.talnemex.mediateam.rotuaari.client.service.ServicesTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import standin.epayment.EPayment;
import tstuder.java.lib.component.table.TableRow;

/** Log in to the e-payment account, its balance, the links, the lottery: the charge is not confirmed (unpaid). */
public class EpoletControllerTest {
    /**
     * Kept in fields so that stop can delete the file and stop the site after either test.
     */
    private File accounts;
    private EPayment site;

    /** The controller with the e-payment stand-in's pages as its settings. */
    private EpoletController controller(EPayment s) throws Exception {
        site = s;
        // getPort gives the port the site actually listens on, which is built into every URL
        // below.
        String url = "http://127.0.0.1:" + site.getPort();
        ServicesTestSupport c = new ServicesTestSupport(null, null);
        c.properties.setProperty("epaymenturl", url);
        c.properties.setProperty("lotteryurl", url);
        c.properties.setProperty("epoletssourl", url + "/auth/servlet/SSOEngine");
        c.properties.setProperty("epoletchargehost", url);
        c.properties.setProperty("epoletchargeurl", url + "/lottery/lottery_charge_file");
        EpoletController ep = new EpoletController();
        ep.init("epoletti", c.container);
        return ep;
    }

    private File accounts() throws Exception {
        accounts = File.createTempFile("accounts", ".txt");
        // One account per line: name, password and balance with a decimal comma, so 12,50 becomes
        // the 12.5 checked later.
        Files.write(accounts.toPath(), "anna salasana 12,50\n".getBytes("UTF-8"));
        return accounts;
    }

    @After
    public void stop() {
        site.stop();
        accounts.delete();
    }

    @Test
    public void balanceAndUnpaidLotteryCharge() throws Exception {
        EpoletController ep = controller(new EPayment(0, accounts()));
        // A wrong password gives null instead of a user.
        assertNull(ep.login("anna", "väärä"));
        EpoletUser user = ep.login("anna", "salasana");
        assertEquals(12.5, user.getBalance(), 0);
        assertTrue(user.isOnline());
        // Fills the view from the logged-in user before the links are read.
        ep.updateUser(user);

        // the Links tab opens pages of the e-payment site of the settings
        Field f = StandardView.class.getDeclaredField("urlCont");
        f.setAccessible(true);
        URLContainer links = (URLContainer) f.get(ep.getView());
        Vector rows = new Vector();
        links.getNames(rows);
        assertEquals(4, rows.size());
        for (Object row : rows) {
            String url = links.getValue(((TableRow) row).getStrings()[0]);
            // The URL is the assertion message, so a failing link names itself.
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }

        LotteryConnector lottery = ep.getLotteryConnector();
        assertTrue(lottery.isLotteryStateOn());
        // The charge request succeeds, but the default charge page does not confirm it, so
        // getItCashedHttps is false.
        assertTrue(lottery.doCharging());
        assertFalse(lottery.getItCashedHttps());

        ep.logout();
        // After logout, refresh returns null.
        assertNull(ep.refresh());
    }

    /** Only here, in the tests, does the charge gateway confirm a charge. */
    @Test
    public void paidChargeThenTheDie() throws Exception {
        EpoletController ep = controller(new EPayment(0, accounts()) {
            protected String charge(String user) {
                // This page text makes getItCashedHttps true in this test.
                return "<p>Lottery Fee Charged!</p>";
            }
        });
        ep.updateUser(ep.login("anna", "salasana"));
        assertTrue(ep.getLotteryConnector().getItCashedHttps());
        assertEquals("1", ep.getLotteryConnector().takePartToARace("Anna", "anna@example.com", "040", "me"));
    }
}
