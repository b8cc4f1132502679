/*
 * Loads settings from a file of key=value lines into one shared static array and returns them by
 * position. readConfiguration skips blank lines and lines starting with #, then stores the value
 * of each remaining line in order. Each getter reads a fixed slot, so the order of lines, not the
 * key names, decides which setting a value becomes. The barfly.cff system property overrides the
 * path, and the last three getters fall back to defaults for slots that are still empty.
 */
package bf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads the settings from file.
 */
public class ConfReader
{
  private static String confFile = "C:\\tomcats\\tomcat_1\\webapps\\ryhma10\\barfly.cff";
  private String SERVER_ADDRESS;
  private String DB_ADDRESS;
  private String DB_NAME;
  private String DB_USER;
  private String DB_PW;
  private String UPLOAD_DIR;
  private String BGTABLE;
  private String BGCOLOR;
  private String LINK;
  private String ALINK;
  private String VLINK;
  /**
   * Slots are not cleared between reads, so a shorter file leaves values from an earlier read in
   * the higher slots; a sixteenth value line would overflow the array.
   */
  private static String[] attributes = new String[15];
  /** Temp for row reads */
  private static StringTokenizer row;
  /** key=value separator */
  private static String separator = "=";
  /** Temp for entry line reads */
  private static String temp = "";
  private static int lineNumber = 0;
  private static int attributeIndex = 0;
  
  public static void readConfiguration() throws IOException
  {
    // Open the file
    FileReader fr = new FileReader(System.getProperty("barfly.cff", confFile));
    BufferedReader textReader = new BufferedReader(fr);
    try
    {

    // Read from file
    temp = textReader.readLine();
    // Asserts line read into temp
    while(temp != null)
    {
      // Asserts line not commented and not empty
      if(!(temp.startsWith("#")) && temp.length() > 0)
      {
        row = new StringTokenizer(temp,separator);
        attributes[attributeIndex] = row.nextToken();
        // The key is stored first and then overwritten by the value. A value is cut at any further
        // =, so a=b=c keeps b, and a line without = throws NoSuchElementException.
        attributes[attributeIndex] = row.nextToken();
        attributeIndex++;
      }
      lineNumber++;
     // New line
      temp = textReader.readLine();
    }
    }
    finally
    {
      textReader.close();
    }
    
    // Resetting the index lets a later call refill the array from slot 0.
    lineNumber = 0;
    attributeIndex = 0;
  }
  
  public static String getSERVER_ADDRESS()
  {
    return attributes[0];
 
  }
  
  public static String getDB_ADDRESS()
  {
    return attributes[1];
    
  }
  
  public static String getDB_NAME()
  {
    return attributes[2];
    
  }
  
  public static String getDB_USER()
  {
    return attributes[3];
    
  }
  
  public static String getDB_PW()
  {
    return attributes[4];
    
  }
  
  public static String getUPLOAD_DIR()
  {
    return attributes[5];
    
  }
  
  public static String getBGTABLE()
  {
    return attributes[6];
    
  }
  
  public static String getBGCOLOR()
  {
    return attributes[7];
    
  }
  
  public static String getLINK()
  {
    return attributes[8];
    
  }
  
  public static String getALINK()
  {
    return attributes[9];
    
  }
  
  public static String getVLINK()
  {
    return attributes[10];
    
  }
  
  public static String getTEXT()
  {
    return attributes[11];
    
  }
  
  /** Rotuaari server's SOAP address, e.g. http://127.0.0.1:8004/rotuaari/ */
  public static String getROTUAARI_ADDRESS()
  {
    return attributes[12] != null ? attributes[12] : "http://www.rotuaari.net:8004/rotuaari/";
  }
  
  public static String getROTUAARI_USER()
  {
    return attributes[13] != null ? attributes[13] : "locationclient@sip.example";
  }
  
  public static String getROTUAARI_PW()
  {
    return attributes[14] != null ? attributes[14] : "<password>";
  }

}
