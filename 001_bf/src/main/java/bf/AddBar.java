/*
 * Creates a bar record from a submitted form and can also store a picture for it. For a multipart
 * upload, doPost collects text fields into tmp in the order they arrive and writes the picture
 * file under UPLOAD_DIR. For a plain form, eight named parameters fill tmp. An empty field or a
 * failed upload sends the user back with an error code; otherwise the values go to
 * mysqlhandler.newBar between openConnection and closeConnection. init replaces the built-in
 * defaults with ConfReader values, and uploadTarget keeps each written file inside UPLOAD_DIR.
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
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Barin lisäys
 */
public class AddBar extends HttpServlet
{
    private static final String CONTENT_TYPE = "text/html";
    private static String SERVER_ADDRESS = "http://10.20.42.138:8080/ryhma10/";
    private static String DATABASE_ADDRESS = "10.20.42.138:3306";
    private static String DB_USERNAME = "ryhma10";
    private static String DB_PW = "<db-password>";
    private static String DB_NAME = "ryhma10";
    
    private static String UPLOAD_DIR ="C:\\tomcats\\tomcat_1\\webapps\\ryhma10\\pics\\";
    
    /**
     * ConfReader returns values by line position, so if the file is shorter than expected, the
     * later getters return null and those nulls replace these defaults.
     */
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

    /**
     * Lisää uuden barin lomakkeen tiedoista ja tallentaa mahdollisen kuvan levylle.
     */
    public void doPost(HttpServletRequest request, 
                  HttpServletResponse response) 
                  throws ServletException, IOException
    {
        int indexus = 0, offset = 0;
        String filename = "", username = "";
        // Slots 0 to 7 hold bar name, address, phone, category, opening hours, x coordinate, y
        // coordinate and radius, in the order newBar takes them.
        String[] tmp = new String[11];
        
        request.getParameter("request_type"); //disabloitu
        
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>Upload</title></head>");
        out.println("<body>");
        out.println("<p>Updating...</p>");
        out.println("</body></html>");

        //haetaan käyttäjän nimi sessiosta
        
        HttpSession session = request.getSession();
        if(session.getAttribute("name") != null)
        {
            username = session.getAttribute("name").toString();
        }
      
        //tunnistetaan multipart FORM isMultipartContent toiminnolla
        if(FileUpload.isMultipartContent(request))
        {
            //populoidaan itsellemme tiedostot
            DiskFileUpload diskfu = new DiskFileUpload();
            // A whole request over 512000 bytes makes parseRequest throw, which leads to the
            // screwYouToo redirect below.
            diskfu.setSizeMax(512000); // attachments sizes, currently about 512kb
            // The threshold equals the request limit, so no accepted item exceeds it and items are
            // held in memory.
            diskfu.setSizeThreshold(512000);
            diskfu.setRepositoryPath(UPLOAD_DIR);
            
            List fileItems = null;
            try{
            // Items come back in the order the fields were sent, and that order decides which tmp
            // slot each text field fills.
            fileItems = diskfu.parseRequest(request);
            }
            catch(FileUploadException e){
                e.printStackTrace();
                //ohjataan käyttäjä takaisin, spesifioiden virheen.
                String errorcode = "screwYouToo";
                response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/addbar.jsp?errorcode="+errorcode));
                return;
            };
            
            //läpi juoksutetaan kaikki palat
            for(Iterator it = fileItems.iterator(); it.hasNext() ;)
            {
                FileItem fi = (FileItem)it.next();
                if(fi.isFormField()) // Lomakkeen tekstikentät
                {
                    // An empty text field aborts the request before the database is touched, but a
                    // picture written from an earlier part stays on disk.
                    if(fi.getString().equals("")) //jos kenttä on tyhjä/ei mitään
                    {
                        //ohjataan käyttäjä takaisin, spesifioiden virheen.
                        String errorcode = "emptyField";
                        response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/addbar.jsp?errorcode="+errorcode));
                        return;  //disabloidaan väliin yritelty lisäys
                    }
                    else  
                    {    
                        // Fields are stored positionally, so the form must send them in newBar's
                        // order; tmp has eleven slots, so a twelfth text field would throw
                        // ArrayIndexOutOfBoundsException.
                        tmp[indexus] = fi.getString();
                        indexus++;
                    }
                }
                else //Tiedostoentry, kirjoitetaan tiedosto levylle
                {
                    
                    
                    filename = fi.getName();
                    // Jos käyttäjä ei halua laittaa attachemnttei, annetaan sen mennä, tyhjänä
                    if(!filename.equals(""))
                    {
                        //ekstrahoidaan oikea tiedoston nimi pathista, 
                        //koska windows antaa koko polun
                        StringTokenizer st = new StringTokenizer(filename,"\\/");
                        // Keeping the last token reduces a full client path to its base name:
                        // C:\kuvat\logo.jpg splits into C:, kuvat and logo.jpg, leaving logo.jpg.
                        while(st.hasMoreTokens())
                        {
                            filename=st.nextToken();
                        }
                      
                        {
                     
                    // Without a session name, the third text field collected so far stands in as
                    // the username.
                    if(username.equals(""))
                                username = tmp[2];
                    
                    
                        }
                        //vain kuva (GIF, JPEG tai PNG) kirjoitetaan jaettuun kansioon
                        if(!filename.toLowerCase().matches(".*\\.(gif|jpe?g|png)"))
                        {
                            // The test runs on the lowercased name, so logo.PNG passes, while
                            // logo.bmp or a name with no extension is refused.
                            response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/addbar.jsp?errorcode=screwYouToo"));
                            return;
                        }
                        // The file on disk is named from the first text field, an underscore and
                        // the base name, so Pub and logo.jpg give Pub_logo.jpg; if the file part
                        // comes before any text field, the name starts with null_.
                        FileOutputStream fos = new FileOutputStream(uploadTarget(tmp[0]+"_"+filename));
                        
                         //kirjoitetaan tiedoston tavut
                                                
                           
                           fos.write(fi.get());
                           fos.flush();
                           fos.close();

                    }
                }
            }            
        }
            else
            {
                //jos lomake ei ole multipart, tiedot tulevat parametreina
        tmp[0] = request.getParameter("barname");
        tmp[1] = request.getParameter("address");
        tmp[2] = request.getParameter("phone");
        tmp[3] = request.getParameter("category");
        tmp[4] = request.getParameter("openhours");
        tmp[5] = request.getParameter("x_coord");
        tmp[6] = request.getParameter("y_coord");
        tmp[7] = request.getParameter("radius");

          
                     
                   for(int j=0; j<8 ;j++)
            {
                if(tmp[j] == null || tmp[j].equals("")) //jos tyhjä/ei mitään
                    {
                        //ohjataan käyttäjä takaisin, spesifioiden virheen.
                        String errorcode = "emptyField";
                        response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"addbar.jsp?errorcode="+errorcode));
                         return; //disablaan  väliin yritelty lisäys
                    }
            }
            }
        //tallennetaan tiedot tietokantaan                   
                mysqlhandler.openConnection(DB_NAME,DB_USERNAME,DB_PW,DATABASE_ADDRESS); 
               
               try{
        // Coordinates and radius are parsed first, for example 65.01, 25.47 and 50; a non-numeric
        // value throws before newBar runs. newBar receives the bare base name without the prefix
        // used on disk, and the fixed comment No comments.
        mysqlhandler.newBar(tmp[0],tmp[1],tmp[2],tmp[3],tmp[4],filename,"No comments",Double.parseDouble(tmp[5]),Double.parseDouble(tmp[6]),Double.parseDouble(tmp[7]));
        }
            catch(NumberFormatException nfe) 
            {
                mysqlhandler.closeConnection();
                String errorcode = "screwYouToo";
                response.sendRedirect("../login/addbar.jsp?errorcode="+errorcode);
                return; //koordinaatit eivät ole lukuja
                
            }
                
                mysqlhandler.closeConnection();
                response.sendRedirect(response.encodeURL(SERVER_ADDRESS+"login/addbar.jsp?update=done"));                     
        
      }
    public void destroy()
    {
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the prefix includes the separator. With
     * base /srv/pics, a result of /srv/x.png or /srv/pics2/x.png throws ServletException, while
     * Pub_logo.jpg becomes /srv/pics/Pub_logo.jpg.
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
