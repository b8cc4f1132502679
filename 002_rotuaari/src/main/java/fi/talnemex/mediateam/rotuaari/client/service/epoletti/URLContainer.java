package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tstuder.java.lib.component.table.SimpleSortableTableRow;

/**
 * Map from display names to link addresses, filled once in the constructor: pages of the e-payment site (the
 * epaymenturl setting that the controller's other calls use).
 */
public class URLContainer{

    private Hashtable URLs = new Hashtable();
    private EpoletController controller;

    public URLContainer(EpoletController controller){
        this.controller = controller;
        URLs.put("SmartRotuaari Homepage","/");
        URLs.put("ePoletti News","/Uutiset.jsp");
        URLs.put("SmartRotuaari Store [videos, audios]","/store");
        URLs.put("ePoletti Registration","/Register.jsp");
    }

    public void getNames(Vector vect){
        // Hashtable key order is unspecified, so rows come out in no fixed order. The given vector
        // is cleared first, and each row holds one column.
        Enumeration enumeration = URLs.keys();
        vect.removeAllElements();
        while(enumeration.hasMoreElements()){
            String s = (String)enumeration.nextElement();
            String[] ss = {s};
            vect.addElement(new SimpleSortableTableRow(ss));
        }
    }

    /**
     * Unknown keys give "" rather than null.
     */
    public String getValue(String key){
        if(URLs.containsKey(key))
            return controller.getEPaymentURL()+URLs.get(key);
        else
            return "";
    }
}
