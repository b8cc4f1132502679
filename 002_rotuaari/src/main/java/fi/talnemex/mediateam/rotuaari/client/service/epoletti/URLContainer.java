package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tstuder.java.lib.component.table.SimpleSortableTableRow;

/**
 * Fixed map from display names to link addresses, filled once in the constructor.
 */
public class URLContainer{

    private Hashtable URLs = new Hashtable();

    public URLContainer(){
        URLs.put("SmartRotuaari Homepage","http://203.0.113.131");
        URLs.put("ePoletti News","https://www.epayment.example/Uutiset.jsp");
        URLs.put("SmartRotuaari Store [videos, audios]","http://store.epayment.example");
        URLs.put("ePoletti Registration","https://www.epayment.example/Register.jsp");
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
            return (String)URLs.get(key);
        else
            return "";
    }
}
