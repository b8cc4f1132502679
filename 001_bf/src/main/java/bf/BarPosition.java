package bf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Handles the reading of the barfly.pos file that holds
 * bar names, their positions and their wild area radius.
 * 
 */
public class BarPosition {
  /** barfly.pos position file */
  private static String positionFile = "C:\\tomcats\\tomcat_1\\webapps\\ryhma10\\barfly.pos";
  
  private static StringTokenizer row1;  // row token
  private static StringTokenizer row2;  // coordinate token
  /** Barname=coordinates separator */
  private static String fieldSeparator = "=";
  /** x%y%radius separator */
  private static String coordSeparator = "%";
  /** Temp for lines as read from file */
  private static String temp = "";
  private static String[] BarNames = new String[50];  // Names
  private static double[] XCoord = new double[50];    // X-coordinates
  private static double[] YCoord = new double[50];    // Y-coordinates
  private static double[] Radius = new double[50];    // Bar radiuses
  /** Temp for closest Bar */
  private static String closestBar = "BAR not found, get to civilization FAST!!!!!, call: 0600-12345";
  private static int searchIndex = 0; // Search index
  private static int barCount = 0;    // Barcount
  
  /** Returns the name of the bar whose area edge is closest to the given point. */
  public static String findClosestBar(double xcoord, double ycoord)
  {
    double distance,temp;
    distance =
      (Math.sqrt(
        ((XCoord[searchIndex] - xcoord) * (XCoord[searchIndex] - xcoord))
          + ((YCoord[searchIndex] - ycoord) * (YCoord[searchIndex] - ycoord)))
        - Radius[searchIndex]);
    closestBar = BarNames[searchIndex];
    for (searchIndex = 1;  searchIndex < BarNames.length;  searchIndex++)
    {
      // Skips empty slots
      if (BarNames[searchIndex] != null)
      {        
        temp =
          (Math.sqrt(
            ((XCoord[searchIndex] - xcoord) * (XCoord[searchIndex] - xcoord))
              + ((YCoord[searchIndex] - ycoord)
                * (YCoord[searchIndex] - ycoord)))
            - Radius[searchIndex]);
        if (temp < distance)
        {
          distance = temp;
          closestBar = BarNames[searchIndex];
        }
      }
    }
    searchIndex = 0;
    return closestBar;
  }
  /**
   * Reads position positionFile and loads its contents in arrays
   */
  public static void readPositionTable() throws IOException {
      // Open the file
      FileReader fr = new FileReader(System.getProperty("barfly.pos", positionFile));
      BufferedReader textReader = new BufferedReader(fr);
      try {
      // Read from file
      temp = textReader.readLine();
      while (temp != null) {
          // Asserts not empty or commented row and if read, stores values under arrays
          if (!temp.startsWith("#") && temp.length() > 0) {
              row1 = new StringTokenizer(temp, fieldSeparator);
              BarNames[barCount] = row1.nextToken();
              System.out.println(BarNames[barCount]);
              temp = row1.nextToken();
              row2 = new StringTokenizer(temp, coordSeparator);
              XCoord[barCount] = Double.parseDouble(row2.nextToken());
              System.out.println(XCoord[barCount]);
              YCoord[barCount] = Double.parseDouble(row2.nextToken());
              System.out.println(YCoord[barCount]);
              Radius[barCount] = Double.parseDouble(row2.nextToken());
              System.out.println(Radius[barCount]);
              // Next
              barCount++;
          }
        // New line
          temp = textReader.readLine();
      }
      
      barCount = 0; // Reset counter
      } finally {
          textReader.close();
      }
  }
}
