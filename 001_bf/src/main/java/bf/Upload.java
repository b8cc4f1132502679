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

public class Upload extends HttpServlet {

    private static final String CONTENT_TYPE = "text/html";
    private static String SERVER_ADDRESS = "http://10.20.42.138:8080/ryhma10/";
    private static String DATABASE_ADDRESS = "10.20.42.138:3306";
    private static String DB_USERNAME = "ryhma10";
    private static String DB_PW = "<db-password>";
    private static String DB_NAME = "ryhma10";
    private static String UPLOAD_DIR = "C:\\tomcats\\tomcat_1\\webapps\\ryhma10\\pics\\";

    public void init() throws ServletException {
        // Settings from barfly.cff; the old values stay if the file can't be read.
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

    /**Process the HTTP POST request*/
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Index in form fields array.
        int inputs = 0;

        // Flag for tracking on/off.
        int flag = 0;

        // filePathName will be sent to mysql database as a picture path.
        String filePathName = "";

        // If there is session, then this will be set to the session's name attribute.
        String account = "";

        // this array will have all user's form information.
        String[] input = new String[9];

        // request_type will tell if POST is register or update method.
        String request_type = request.getParameter("request_type");


        // Set settings and start writing web page
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>Upload</title></head>");
        out.println("<body>");
        out.println("<p>Updating...</p>");
        out.println("</body></html>");


        // Get session and get name from it.
        HttpSession session = request.getSession();
        if (session.getAttribute("name") != null) {
            account = session.getAttribute("name").toString();
        }



        if(FileUpload.isMultipartContent(request)) {
            // Set data, how it will be uploaded to server or stored to temporary.
            DiskFileUpload fu = new DiskFileUpload();
            fu.setSizeMax(500*1024);
            fu.setSizeThreshold(500*1024);
            fu.setRepositoryPath(UPLOAD_DIR);

            // Make list "items" for uploaded form objects (strings and files). 
            List items = null;

            try{
                items = fu.parseRequest(request);
            }catch(FileUploadException e){
                // The form could not be read (e.g. the picture is too big): back to the form with the reason.
                e.printStackTrace();
                String page = "update".equals(request_type) ? "login/profile.jsp?update_error=" : "register.jsp?register_error=";
                response.sendRedirect(response.encodeURL(SERVER_ADDRESS + page + java.net.URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8")));
                return;
            }

            // Go through every uploaded item.
            Iterator i = items.iterator();
            while(i.hasNext()){
                FileItem item = (FileItem)i.next(); // Selected item is taken from the form.

                if(item.isFormField()) { // If the selected item is normal form field (not a file).

                    // If there is empty fields in the form, redirect back with a message.
                    if (item.getString().equals("")) {
                        if (request_type.equals("register")) {
                            response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "register.jsp?empty_field=true"));
                            return;
                        } else if (request_type.equals("update")) {
                            response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login/profile.jsp?update=empty_field"));
                            return;
                        }
                    }

                    // Add the selected data to the input array.
                    input[inputs] = item.getString();

                    // Check if passwords match during the user registration.
                    if (request_type.equals("register")) {
                        if (inputs == 4) {
                            if (!checkPassword(input[3], input[4])) {
                                response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "register.jsp?password_match=false"));
                                return;
                            }
                        } else if (inputs == 7 && input[7].equals("yes")){
                            flag = 1;
                        }

                    // Check if passwords match during the user details update.
                    } else if (request_type.equals("update")) {
                        if (inputs == 3) {
                            if (!checkPassword(input[2], input[3])) {
                                response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login/profile.jsp?password_match=false"));
                                return;
                            }
                        } else if (inputs == 6 && input[6].equals("yes")) {
                            flag = 1;
                        }
                    }

                    // Increase the number of normal form fields by one.
                    inputs++;

                // If the selected item is a file. (NOTE: Files must come after the form fields, because the file name may use the username field.)
                }  else {
                    filePathName = item.getName();

                    // If there is file selected to upload.
                    if (!filePathName.equals("")) {
                        // Strip the client's directory path off the file name
                        StringTokenizer st = new StringTokenizer(filePathName, "\\/");
                        while(st.hasMoreTokens()) {
                            filePathName = st.nextToken();
                        }

                        // Only a picture (GIF, JPEG or PNG) goes to the served pics folder.
                        if (!filePathName.toLowerCase().matches(".*\\.(gif|jpe?g|png)")) {
                            String page = "update".equals(request_type) ? "login/profile.jsp?update_error=" : "register.jsp?register_error=";
                            response.sendRedirect(response.encodeURL(SERVER_ADDRESS + page + java.net.URLEncoder.encode("The picture must be a GIF, JPEG or PNG file.", "UTF-8")));
                            return;
                        }
                        if (account.equals("")) {
                            account = input[2];
                        }
                        File target = new File(UPLOAD_DIR + account + "_" + filePathName);
                        if (!isInsideDirectory(new File(UPLOAD_DIR), target)) {
                            throw new ServletException("Invalid file name");
                        }
                        FileOutputStream fos = new FileOutputStream(target);
                        fos.write(item.get());
                        fos.flush();
                        fos.close();
                    }
                }
            }
        } else{
            // If the request is not multipart, read the normal request parameters.

            if (request_type.equals("register")) {
                input[0] = request.getParameter("firstname");
                input[1] = request.getParameter("lastname");
                input[2] = request.getParameter("username");
                input[3] = request.getParameter("passwd1");
                input[4] = request.getParameter("passwd2");
                input[5] = request.getParameter("music");
                input[6] = request.getParameter("song");
                input[7] = request.getParameter("tracking");

                // If there is empty fields in the register form, return message and back to register.jsp.
                for (int x = 0; x < 7; x++) {
                    if (input[x].equals("")) {
                        response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "register.jsp?empty_field=true"));
                        return;
                    }
                }

                if (!checkPassword(input[3], input[4])) {
                    response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "register.jsp?password_match=false"));
                    return;
                }

                if (input[7].equals("yes")) {
                    flag = 1;
                }


            } else if (request_type.equals("update")) {

                input[0] = request.getParameter("firstname");
                input[1] = request.getParameter("lastname");
                input[2] = request.getParameter("passwd1");
                input[3] = request.getParameter("passwd2");
                input[4] = request.getParameter("music");
                input[5] = request.getParameter("song");
                input[6] = request.getParameter("tracking");

                // If there is empty fields in the update form, return message and back to profile.jsp.
                for (int x = 0; x < 7; x++) {
                    if (input[x].equals("")) {
                        response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login/profile.jsp?update=empty_field"));
                        return;
                    }
                }

                if (!checkPassword(input[2], input[3])) {
                    response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login/profile.jsp?password_match=false"));
                    return;
                }

                if (input[6].equals("yes")) {
                    flag = 1;
                }
            }
        }

        // Open database connection, send requested sql-operation etc.

        // If request type is "update" the, it will modify data to correct user.
        if (request.getParameter("request_type") != null && request.getParameter("request_type").equals("update")) {
            mysqlhandler.openConnection(DB_NAME, DB_USERNAME, DB_PW, DATABASE_ADDRESS);
            mysqlhandler.modifyUser(input[0], input[1], account, "", "", "", input[4], input[5], filePathName, "", input[2], "", flag);
            mysqlhandler.closeConnection();

            // After updating the user data, it will send back to profile.jsp.
            response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login/profile.jsp?update=done"));

        // If request type is "register" the, it will add data to database and create user's new profile.
        } else if (request.getParameter("request_type") != null && request.getParameter("request_type").equals("register")) {

            // Result message of newUser().
            String msg = "";

            mysqlhandler.openConnection(DB_NAME, DB_USERNAME, DB_PW, DATABASE_ADDRESS);
            msg = mysqlhandler.newUser(input[0], input[1], input[2], "", "", "", input[5], input[6], filePathName, "", input[3], "", flag);
            mysqlhandler.closeConnection();

            // If the registration went ok, then return message and link to the login.jsp.
            if (msg.equals("New user registered succesfully")) {
                response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "login.jsp?register=true"));
                return;
            } else {
                // Go back to the register.jsp and tell the error message from there.
                response.sendRedirect(response.encodeURL(SERVER_ADDRESS + "register.jsp?register_error=" + java.net.URLEncoder.encode(msg, "UTF-8")));
                return;
            }
        }
    }

    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    public boolean checkPassword(String pw1, String pw2) {
        if (pw1.equals(pw2)) {
            return true;
        }
        return false;
    }

    public void destroy() {
    }
}
