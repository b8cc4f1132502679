/*
 * Updates an existing bar, identified by name, from a submitted form and can replace its picture.
 * doPost reads the bar name as a request parameter. It reads the other fields either from a
 * multipart body, writing any picture under UPLOAD_DIR, or from seven named parameters, and passes
 * them to mysqlhandler.modifyBar. An empty field, a failed upload, a non-picture file or a
 * non-numeric coordinate sends the user back with an error code. init and uploadTarget behave as
 * in AddBar.
 */
package bf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

public class UpdateBar extends HttpServlet
{
    private static final String CONTENT_TYPE = "text/html";
    private static String SERVER_ADDRESS = "http://10.20.42.138:8080/ryhma10/";
    private static String DATABASE_ADDRESS = "10.20.42.138:3306";
    private static String DB_USERNAME = "ryhma10";
    private static String DB_PW = "<db-password>";
    private static String DB_NAME = "ryhma10";
    
    private static String UPLOAD_DIR ="C:\\tomcats\\tomcat_1\\webapps\\ryhma10\\pics\\";
    
    public void init() throws ServletException
    {
        // asetukset barfly.cff:stä, vanhat arvot jäävät jos tiedostoa ei saada luettua
        try {
            ConfReader.readConfiguration();
            SERVER_ADDRESS = ConfReader.getSERVER_ADDRESS();
            DATABASE_ADDRESS = ConfReader.getDB_ADDRESS();
            DB_NAME = ConfReader.getDB_NAME();
            DB_USERNAME = ConfReader.getDB_USER();
            DB_PW = ConfReader.getDB_PW();
            UPLOAD_DIR = ConfReader.getUPLOAD_DIR();
        } catch(IOException e) { e.printStackTrace(); }
    }
    
    public void doPost(HttpServletRequest request, 
                  HttpServletResponse response) 
                  throws ServletException, IOException
    {
        int i = 0;
        String filename = "", username = "";
        // Slots 0 to 6 hold address, phone, category, opening hours, x coordinate, y coordinate
        // and radius, the order modifyBar takes them in after the bar name.
        String[] tmp = new String[11];
        
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>Upload</title></head>");
        out.println("<body>");
        out.println("<p>Updating...</p>");
        out.println("</body></html>");

        
        // The name is read before the body is parsed and must be present, because toString on a
        // missing parameter throws NullPointerException.
        String barname = request.getParameter("barname").toString();
        
        System.out.println("Barname"+barname);
        if(barname.length() < 1)
          {
            //ohjataan käyttäjä takaisin, spesifioiden virheen.
            String errorcode = "emptyField";
            response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/updatebar.jsp?errorcode="+errorcode));
            return;
          }
          
        else if(FileUpload.isMultipartContent(request))
        {
          
            DiskFileUpload diskfu = new DiskFileUpload();
            // A request over 512000 bytes makes parseRequest throw and sends the user back with
            // screwYouToo; with the same threshold, accepted items stay in memory.
            diskfu.setSizeMax(512000);

            diskfu.setSizeThreshold(512000);
   
            diskfu.setRepositoryPath(UPLOAD_DIR);
            
            List fileItems = null;
            
            try{
              fileItems = diskfu.parseRequest(request);
            }
            catch(FileUploadException e)
            {  e.printStackTrace();
               String errorcode = "screwYouToo";
               response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/updatebar.jsp?errorcode="+errorcode));
               return;
            }
            
            
            for(Iterator it = fileItems.iterator(); it.hasNext() ;)
            {
                FileItem fi = (FileItem)it.next();
                if(fi.isFormField())
                {
                  /* Check if the string is empty */
                    
                   if(fi.getString().equals("")) //jos tyhjä/ei mitään
                   {
                     String errorcode = "emptyField";
                     response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/updatebar.jsp?errorcode="+errorcode));
                                      return;
                   }
                   else
                   {
                     // Text fields fill tmp in arrival order, so the form must send them in the
                     // slot order modifyBar expects.
                     tmp[i] = fi.getString();
                     i++;
                   }
                }
                else
                {
                  
                     filename = fi.getName();       //Get file name
                                
                     if(!filename.equals(""))      //if a file was given
                     {
                        // For example, C:\kuvat\logo.jpg splits into C:, kuvat and logo.jpg, and
                        // the loop keeps logo.jpg.
                        StringTokenizer st = new StringTokenizer(filename,"\\/"); // keep the part after the last \ or /
                        while(st.hasMoreTokens())
                        {
                            filename=st.nextToken();
                        }
                        // only a picture (GIF, JPEG or PNG) goes to the served pics folder
                        if(!filename.toLowerCase().matches(".*\\.(gif|jpe?g|png)"))
                        {
                            // The lowercased name must end in .gif, .jpg, .jpeg or .png, so
                            // Logo.PNG passes and logo.bmp is refused.
                            response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/updatebar.jsp?errorcode=screwYouToo"));
                            return;
                        }
                 //picture name based on barname
                         FileOutputStream fos = new FileOutputStream(uploadTarget(barname+"_"+filename));
                         
                         // The bytes go to barname_basename, so Pub and logo.jpg give
                         // Pub_logo.jpg, replacing any earlier file of that name; modifyBar
                         // receives only the base name.
                         fos.write(fi.get());
                         fos.flush();
                         fos.close();
                    }
                }
            }        
        }
        else{
          tmp[0] = request.getParameter("address");
          tmp[1] = request.getParameter("phone");
          tmp[2] = request.getParameter("category");
          tmp[3] = request.getParameter("openhours");
          tmp[4] = request.getParameter("x_coord");
          tmp[5] = request.getParameter("y_coord");
          tmp[6] = request.getParameter("radius");

          
          // All seven values must be present and non-empty; getParameter returns null for a field
          // that is absent.
          for(int j=0; j<7 ;j++)
          {
            if(tmp[j] == null || tmp[j].equals("")) //jos tyhjä/ei mitään
            {
             //ohjataan käyttäjä takaisin, spesifioiden virheen.
             String errorcode = "emptyField";
             response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"updatebar.jsp?errorcode="+errorcode));
             return;
            }
          }
        }
        mysqlhandler.openConnection(DB_NAME,DB_USERNAME,DB_PW,DATABASE_ADDRESS); 
        try{
           // x, y and radius are parsed first, for example 65.01, 25.47 and 50; a non-numeric
           // value throws before modifyBar runs and leads to the redirect below.
           mysqlhandler.modifyBar(barname,tmp[0],tmp[1],tmp[2],tmp[3],filename,"No comments",Double.parseDouble(tmp[4]),Double.parseDouble(tmp[5]),Double.parseDouble(tmp[6]));
        }catch (NumberFormatException nfe)
        {
            //ohjataan käyttäjä takaisin, spesifioiden virheen.
            mysqlhandler.closeConnection();
            String errorcode = "screwYouToo";
            response.sendRedirect("../login/updatebar.jsp?errorcode="+errorcode);
            return;
        }
        mysqlhandler.closeConnection();
        // A successful update also returns to the update form, with done as the errorcode value.
        response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/updatebar.jsp?errorcode=done"));
      }
    public void destroy()
    {
    }

    /**
     * Canonical paths resolve .., and the prefix includes the separator. With base /srv/pics, a
     * bar name like ../x that resolves to /srv/x_logo.png, or any path in /srv/pics2, throws
     * ServletException.
     */
    private static File uploadTarget(String name) throws IOException, ServletException
    {
        File base = new File(UPLOAD_DIR).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if(!target.getPath().startsWith(base.getPath() + File.separator))
        {
            throw new ServletException("Invalid file name: " + name);
        }
        return target;
    }
}
