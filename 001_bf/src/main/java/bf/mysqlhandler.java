/*
 * Keeps one static MySQL connection and runs bar and user-profile operations on the bars, profiles
 * and variables tables, sending each change as an XML event body through RLogger. openConnection
 * must run first: every other method calls createStatement on the static conn, and a null conn
 * throws a NullPointerException that the SQLException handlers do not catch. Most methods reuse
 * the static stmt and rs, creating them in try and closing and nulling them in finally.
 * checkTrackable instead uses a local statement and rs2, so it can run while usersInBar still
 * holds rs open. A user row is created by newUser and tied to an IP by loginUser; saveLocation,
 * saveBar and getLocation then find that row by IP.
 */
package bf;

import fi.talnemex.mediateam.rotuaari.server.logging.RLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Every member is static, so the class is used without instances and holds one connection for the
 * whole class loader.
 */
public class mysqlhandler {

	/**
	 * Set to 1 by openConnection when the connection opens and to 0 when opening throws; no method
	 * in this class reads it.
	 */
	static int connected;
	/**
	 * Shared by every query method; assigned only by openConnection, and closed but not reset by
	 * closeConnection.
	 */
	static Connection conn;
	/**
	 * Shared statement; each method's finally block closes it and sets it back to null, so the
	 * next call creates a fresh one.
	 */
	static Statement stmt = null;
	static ResultSet rs = null;
	/**
	 * Used only by checkTrackable, so checking a user inside usersInBar's loop does not close the
	 * result set usersInBar keeps in rs.
	 */
	static ResultSet rs2 = null;
	public static RLogger logger = new RLogger();
	/**
	 * Holds the last XML event body sent to the logger; each logging method overwrites it.
	 */
	static String logbody;
	
	
	// doubles backslashes and quotes so a value stays inside its SQL string literal
	private static String escape(String value) {
		// Null passes through unchanged, and string concatenation then writes the four letters
		// null inside the quotes, so a null field is stored as that text rather than as SQL NULL.
		if (value == null)
			return null;
		// Backslashes are doubled first so the quotes added next are not doubled again; for
		// example O'Hara becomes O''Hara. The LIKE wildcards % and _ are left untouched.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	/**
	 * Returns a status message instead of throwing: a prompt for an empty name, a taken-name
	 * notice, a success text, or a fixed fallback text for any other outcome. The ten values are
	 * inserted by position, so the bars column order must match the parameter order.
	 */
	public static String newBar(String name, String address, String phone,
			String category, String openhours, String logo, String comment,
			double xcrd, double ycrd, double radius) {

		try {
			// Null is checked before equals, so a null name gets the prompt instead of a
			// NullPointerException.
			if((name == null) || name.equals(""))
				return ("You must enter a desired bar name");				
			else {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT name FROM bars WHERE name='"+ escape(name) + "';");
			// After moving to the last row, getRow is 0 only when no bar has this name. That is
			// the only case that inserts.
			rs.last();
			if (rs.getRow() == 0){
				// The doubles are concatenated and quoted as text, so 60.17 becomes '60.17' and
				// the database converts it.
				stmt.executeUpdate("INSERT INTO bars VALUES('"+ escape(name) + "','"+ escape(address) + "','"+ escape(phone) + "','" + escape(category) + "','" + escape(openhours) + "','" + escape(logo) + "','" +  escape(comment) + "','" + xcrd + "','" + ycrd + "','" + radius + "');");
				
				// The name goes into the XML body as given, without escaping.
				logbody = "<body><BarCreationEvent><BarName>"+name+"</BarName></BarCreationEvent></body>";
				logger.log("BarAdmin","BarFly","BarCreationEventv0.01",logbody);
				System.out.println("Log send: " + "\n" + logbody);
				return ("New bar registered succesfully");
			}

			else if(rs.first() == true && (rs.getString(1)).equalsIgnoreCase(name) == true)
				return "Bar '" + name + "' already exists. Please choose another name.";
			else
				return "Jokin m\u00e4tt\u00e4\u00e4";
			}
		} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			// SQL errors return the same fallback text as a match whose first row differs from
			// name by more than case, so callers cannot tell the two apart by the message.
			return "Jokin m\u00e4tt\u00e4\u00e4";
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					// Nulling the shared field keeps a later finally block from closing the same
					// result set again.
					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}	
	}

	
	
	
	/**
	 * Deletes every bar row with exactly this name. It logs a removal event even when no row
	 * matched, because executeUpdate's row count is not checked.
	 */
	public static void removeBar(String name) {

		try {
			stmt = conn.createStatement();

			stmt.executeUpdate("DELETE FROM bars WHERE name='" + escape(name) + "';");
				logbody = "<body><BarRemoveEvent><BarName>"+name+"</BarName></BarRemoveEvent></body>";
				// The bar name is the logger's first argument here, while newBar passes a fixed
				// admin label.
				logger.log(name,"BarFly","BarRemoveEventv0.01",logbody);
				System.out.println("Log send: " + "\n" + logbody);
			} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}

	}
	
	
	/**
	 * The name only selects the row, so the first UPDATE writes the same value back. Each other
	 * field is its own UPDATE on the shared statement.
	 */
	public static void modifyBar(String name, String address, String phone, String category, String openhours, String logo, String comment, double xcrd, double ycrd, double radius ) {
		
		try {
			stmt = conn.createStatement();
			// A null or empty string field is skipped and keeps its stored value. For example,
			// modifyBar("Pub", null, "555", "", …) changes only phone plus the three numbers.
			if(name != null && !name.equals(""))
			stmt.executeUpdate("UPDATE bars SET name='"+escape(name)+"' WHERE name='"+escape(name)+"';");
			if(address != null && !address.equals(""))
			stmt.executeUpdate("UPDATE bars SET address='"+escape(address)+"' WHERE name='"+escape(name)+"';");
			if(phone != null && !phone.equals(""))
			stmt.executeUpdate("UPDATE bars SET phone='"+escape(phone)+"' WHERE name='"+escape(name)+"';");
			if(category != null && !category.equals(""))
			stmt.executeUpdate("UPDATE bars SET category='"+escape(category)+"' WHERE name='"+escape(name)+"';");
			if(openhours != null && !openhours.equals(""))
			stmt.executeUpdate("UPDATE bars SET openhours='"+escape(openhours)+"' WHERE name='"+escape(name)+"';");
			if(logo != null && !logo.equals(""))
			stmt.executeUpdate("UPDATE bars SET logo='"+escape(logo)+"' WHERE name='"+escape(name)+"';");
			if(comment != null && !comment.equals(""))
				stmt.executeUpdate("UPDATE bars SET comment='"+escape(comment)+"' WHERE name='"+escape(name)+"';");
			// The coordinates and radius have no skip value and are written on every call, so
			// callers must pass the current numbers to keep them.
			stmt.executeUpdate("UPDATE bars SET xcoord='"+xcrd+"' WHERE name='"+escape(name)+"';");
			stmt.executeUpdate("UPDATE bars SET ycoord='"+ycrd+"' WHERE name='"+escape(name)+"';");
			stmt.executeUpdate("UPDATE bars SET r='"+radius+"' WHERE name='"+escape(name)+"';");
			// The log body records the raw arguments, so skipped fields appear as null or empty.
			logbody = "<body><BarModifyEvent><BarName>"+name+"</BarName><Address>"+address+"</Address><Phone>"+phone+"</Phone><Category>"+category+"</Category><OpenHours>"+openhours+"</OpenHours><Logo>"+logo+"</Logo><Comment> "+comment+"</Comment></BarModifyEvent></body>";
			logger.log(name,"BarFly","BarModifyEventv0.01",logbody);
			System.out.println("Log send: " + "\n" + logbody);
		}
		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
	}
	
	
	
	/**
	 * Follows the same status-message rules as newBar. A new username gets a profiles row and a
	 * matching variables row, both written through the same statement.
	 */
	public static String newUser(String firstName, String lastName, String userName, String sex, String address, String birthday, String favmusic, String favsong, String logo, String comment, String password, String email, int tracking) {
		
		try {
			if((userName == null) || userName.equals(""))
				return ("You must enter a desired username");				
			else {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select username from profiles where username='"+escape(userName)+"';");
			// getRow is 0 only when no profile has this username, and only then are rows inserted.
			rs.last();
			if (rs.getRow() == 0){
				// Values are positional, and address comes after email here, unlike in the
				// parameter list, so the profiles column order must match this sequence.
				stmt.executeUpdate("INSERT INTO profiles VALUES('"+escape(firstName)+"','"+escape(lastName)+"','"+escape(userName)+"','"+escape(sex)+"','"+escape(birthday)+"','"+escape(favmusic)+"','"+escape(favsong)+"','"+escape(logo)+"','"+escape(comment)+"','"+escape(password)+"','"+escape(email)+"','"+escape(address)+"','"+ tracking + "');");
				// Creates the variables row that loginUser, saveLocation, saveBar and getLocation
				// later update or read. If this insert throws, the profiles row above stays,
				// because autocommit is on, and the catch returns the fallback text.
				stmt.executeUpdate("INSERT INTO variables VALUES('"+escape(userName)+"',NULL,'','0','0','0');");
				logbody = "<body><UserCreationEvent><FirstName>"+firstName+"</FirstName><LastName>"+lastName+"</LastName><UserName>"+userName+"</UserName></UserCreationEvent></body>";
				logger.log(userName,"BarFly","UserCreationEventv0.01",logbody);
				System.out.println("Log send: " + "\n" + logbody);
				return ("New user registered succesfully");
			}

			else if(rs.first() == true && (rs.getString(1)).equalsIgnoreCase(userName) == true)
				return "User '" + userName + "' already exists. Please choose another name.";
			else
				return "Jokin m\u00e4tt\u00e4\u00e4";
			}
		} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return "Jokin m\u00e4tt\u00e4\u00e4";
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
		
	}
	
	/**
	 * Updates by IP, so it reaches only rows whose ip was set by loginUser. An unknown IP changes
	 * nothing and raises no error.
	 */
	public static void saveLocation(String ip, double xcrd, double ycrd) {
		
		try {
			stmt = conn.createStatement();
			// The doubles are written unquoted, for example xcrd=60.17, ycrd=24.94.
			stmt.executeUpdate("UPDATE variables SET xcrd="+xcrd+", ycrd="+ycrd+" WHERE ip='"+escape(ip)+"';");
		}
		
		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
	}
	

	/** Stores the bar closest to the user's position (BarPosition), read by usersInBar. */
	public static void saveBar(String ip, String bar) {
		
		// A local statement leaves the shared stmt and rs untouched.
		PreparedStatement ps = null;
		try {
			// Placeholders let the driver do the quoting, so escape is not needed. An unknown ip
			// updates zero rows without an error, and only the exception message is printed.
			ps = conn.prepareStatement("UPDATE variables SET bar=? WHERE ip=?");
			ps.setString(1, bar);
			ps.setString(2, ip);
			ps.executeUpdate();
		}
		
		catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
		}

		finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqlEx) {
				} // ignore
			}
		}
	}
	

	/**
	 * Returns true only when the user's tracking column reads 1. A null username, no matching row,
	 * a value of 0 or any other number, and an SQL error all return false; for example, tracking 2
	 * gives false.
	 */
	public static boolean checkTrackable(String username) {
		
		if(username != null){
		// This local shadows the static stmt, so the finally block closes only this method's own
		// statement.
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			rs2 = stmt.executeQuery("SELECT tracking FROM profiles WHERE username='"+escape(username)+"';");
			rs2.last();
			// A row number above 0 after last() means at least one match; first() then reads the
			// first one.
			if (rs2.getRow() > 0){
				rs2.first();
				if (rs2.getInt(1) == 1){
					System.out.println("toimii");
					return true;
				}
				else if(rs2.getInt(1) == 0){
					System.out.println("toimii");
					return false;
				}
				else
					return false;
			}
			else
				return false;
		} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs2 != null) {
				try {
					rs2.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs2 = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
		}
		// Reached for a null username and after the catch block.
		return false;
	}


	/**
	 * Uses the same skip-null-or-empty rule as modifyBar, keyed by userName. Each set field is a
	 * separate UPDATE, so an exception midway leaves the earlier fields already changed.
	 */
	public static void modifyUser(String firstName, String lastName, String userName, String sex, String address, String birthday, String favmusic, String favsong, String logo, String comment, String password, String email, int tracking) {

		try {
			stmt = conn.createStatement();
			if(firstName != null && !firstName.equals(""))
			stmt.executeUpdate("UPDATE profiles SET firstname='"+escape(firstName)+"' WHERE username='"+escape(userName)+"';");
			if(lastName != null && !lastName.equals(""))
			stmt.executeUpdate("UPDATE profiles SET lastname='"+escape(lastName)+"' WHERE username='"+escape(userName)+"';");
			if(sex != null && !sex.equals(""))
			stmt.executeUpdate("UPDATE profiles SET sex='"+escape(sex)+"' WHERE username='"+escape(userName)+"';");
			if(address != null && !address.equals(""))
			stmt.executeUpdate("UPDATE profiles SET address='"+escape(address)+"' WHERE username='"+escape(userName)+"';");
			if(birthday != null && !birthday.equals(""))
				stmt.executeUpdate("UPDATE profiles SET birthday='"+escape(birthday)+"' WHERE username='"+escape(userName)+"';");
			if(favmusic != null && !favmusic.equals(""))
				stmt.executeUpdate("UPDATE profiles SET favmusic='"+escape(favmusic)+"' WHERE username='"+escape(userName)+"';");
			if(favsong != null && !favsong.equals(""))
				stmt.executeUpdate("UPDATE profiles SET favsong='"+escape(favsong)+"' WHERE username='"+escape(userName)+"';");
			if(logo != null && !logo.equals(""))
				stmt.executeUpdate("UPDATE profiles SET logo='"+escape(logo)+"' WHERE username='"+escape(userName)+"';");
			if(comment != null && !comment.equals(""))
				stmt.executeUpdate("UPDATE profiles SET comment='"+escape(comment)+"' WHERE username='"+escape(userName)+"';");
			if(password != null && !password.equals(""))
				stmt.executeUpdate("UPDATE profiles SET password='"+escape(password)+"' WHERE username='"+escape(userName)+"';");
			if(email != null && !email.equals(""))
				stmt.executeUpdate("UPDATE profiles SET email='"+escape(email)+"' WHERE username='"+escape(userName)+"';");
			// 2 means leave tracking unchanged; 0, 1 or any other value is written.
			if(tracking != 2)
				stmt.executeUpdate("UPDATE profiles SET tracking='"+tracking+"' WHERE username='"+escape(userName)+"';");
			// A non-empty password is logged as four asterisks. When it is null or empty, the
			// ternary logs that null or empty value.
			logbody = "<body><ModifyProfileEvent><UserName>"+userName+"</UserName><FirstName>"+firstName+"</FirstName><LastName>"+lastName+"</LastName><sex>"+sex+"</sex><address>"+address+"</address><birth>"+birthday+"</birth><favmusic>"+favmusic+"</favmusic><favsong>"+favsong+"</favsong><logo>"+logo+"</logo><comment>"+comment+"</comment><password>"+((password != null && !password.equals("")) ? "****" : password)+"</password><email>"+email+"</email></ModifyProfileEvent></body>";
			logger.log(userName,"BarFly","ModifyProfileEventv0.01",logbody);
			System.out.println("Log send: " + "\n" + logbody);
		}
		
		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}

	}

	
	
	/**
	 * Deletes the profile first and then the variables row. If the first delete throws, the second
	 * does not run and nothing is logged.
	 */
	public static void removeUSer(String username) {

		try {
			stmt = conn.createStatement();

			stmt.executeUpdate("DELETE FROM profiles WHERE username='" + escape(username) + "';");
			stmt.executeUpdate("DELETE FROM variables WHERE username='" + escape(username) + "';");
				logbody = "<body><UserDestructionEvent><UserName>"+username+"</UserName></UserDestructionEvent></body>";
				logger.log(username,"BarFly","UserDestructionEventv0.01",logbody);
				System.out.println("Log send: " + "\n" + logbody);
			} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}

	}
	

	
	/**
	 * Returns {xcrd, ycrd} from the first variables row matching ip. The array starts as {0.0,
	 * 0.0}, which is also the result when no row matches or an SQL error occurs.
	 */
	public static double[] getLocation(String ip) {
		
		double [] location = new double [2];
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT xcrd, ycrd FROM variables WHERE ip='"+escape(ip)+"';");
			rs.last();
			if (rs.getRow() > 0){
				int i = 0;
				rs.first();
				location[0]=rs.getDouble(1);
				location[1]=rs.getDouble(2);
			}
			else
				System.out.println("There's no user with ip: "+ip);
		} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
	
	return location;
	}
	
	
	/**
	 * Returns a fixed 100-by-10 array with one row per profile whose username contains name. The
	 * seven selected columns fill slots 0–6; slots 7–9 and unused rows stay null.
	 */
	public static String[][] searchUser(String name){
		
		String [][] returnValue = new String[100][10];
		int indexx = -1;
		StringBuffer sb = new StringBuffer(500);
		
		try {
			stmt = conn.createStatement();
			// LIKE with %name% matches substrings, so an empty name matches every profile. Because
			// escape leaves % and _ alone, they keep their wildcard meaning.
			rs = stmt.executeQuery("SELECT username, firstname, lastname, logo, favmusic, favsong, tracking FROM profiles WHERE username LIKE '%"+ escape(name) + "%';");
				int totalColumns = (rs.getMetaData()).getColumnCount();
			// The index is checked before rs.next, so at most 100 rows are read. With 150 matches,
			// rows 0–99 fill and the remaining 50 are left unread.
			while (indexx < returnValue.length - 1 && rs.next() == true) {
				indexx++;
				for (int i = 1; i <= totalColumns; i++) {
					returnValue[indexx][i-1]=rs.getString(i);
					}
					}
				}

			catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
		return returnValue;
	}

	
	/**
	 * Returns the matches as one string in which each field is followed by '#' and each row ends
	 * with '%'. One bar with fields A to G gives "A#B#C#D#E#F#G#%"; no match or an SQL error gives
	 * "".
	 */
	public static String searchBar(String name){
		
		StringBuffer sb = new StringBuffer(500);
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT name AS Name, address as Address, phone as 'Phone Number',category as Category, openhours as Open, logo as URL, comment as Comment FROM bars WHERE name LIKE '%"+ escape(name) + "%';");
				if(rs != null)
				{
					System.out.println("Displaying results:\n");
					int totalColumns = (rs.getMetaData()).getColumnCount();
					while (rs.next()) {
						for (int i = 1; i <= totalColumns; i++) {
							// A null column is appended as the text null.
							sb.append(rs.getString(i));
							// This test is always true inside the loop, so every field, including
							// the last, gets a '#' before the row's '%'.
							if(i <= totalColumns)
								sb.append("#");
							if(i == totalColumns)
								sb.append("%");
							}
						} 	
				}
			}		

	
		

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}

		return sb.toString();
	}
	
/**
 * Lists the usernames in variables whose bar equals name, keeping only those checkTrackable
 * accepts, each followed by "<br/>". If alice is trackable and bob is not, the result is
 * "alice<br/>"; when nobody qualifies, the result is "No users".
 */
public static String usersInBar(String name){
		
		int i = 0;
		String string = " ";
		StringBuffer sb = new StringBuffer(500);
		
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT username FROM variables WHERE bar='"+ escape(name) + "';");
				if(rs != null)
				{
					System.out.println("Displaying results:\n");
					int totalColumns = (rs.getMetaData()).getColumnCount();
					while (rs.next()) {
						for (int g = 1; g <= totalColumns; g++) {
							string = rs.getString(g);
							// checkTrackable runs its query on its own statement while this loop
							// still reads rs. Using the shared stmt there would close this result
							// set mid-iteration.
							if(checkTrackable(string) == true){
							i++;
							System.out.println("T\u00e4m\u00e4ki toimii");
							sb.append(string);
							System.out.println("viel\u00e4ki toimii");
							sb.append("<br/>");
							}
							}
						} 	
				}
			}		

	
		

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
		
		// i counts the appended names, so zero returns the fixed text instead of an empty string,
		// including after an SQL error before any name was added.
		if(i==0)
			return "No users";
		else	
			return sb.toString();
	}
	
	
	
	
	/**
	 * Returns true only when the first returned row's username and password both equal the
	 * arguments exactly (case-sensitive). On success it marks the user connected and stores ip,
	 * which the IP-keyed methods rely on. A wrong password, an unknown user and an SQL error all
	 * return false.
	 */
	public static boolean loginUser(String username, String password, String ip) {
		
		try {
			stmt = conn.createStatement();
		    rs = stmt.executeQuery("SELECT profiles.username, profiles.password, variables.connected from profiles, variables WHERE profiles.username='" + escape(username) + "';");
			if(rs != null)
			{
				System.out.println("Displaying results:\n");
			}
			// getRow is 0 after last() only when the username has no profile.
			rs.last();
			if (rs.getRow() > 0){
				int i = 0;
					rs.first();
					if(rs.getString(1).equals(username) && rs.getString(2).equals(password)){
						System.out.println(rs.getString(3));
						// Running another statement on stmt closes rs under JDBC rules. That does
						// no harm, because rs is not read again before the method returns.
						stmt.executeUpdate("UPDATE variables SET connected='1' WHERE username='" + escape(username) + "';");
						stmt.executeUpdate("UPDATE variables SET ip='" + escape(ip) + "' WHERE username='" + escape(username) + "';");
						logbody = "<body><UserLoginEvent><UserName>"+username+"</UserName></UserLoginEvent></body>";
						logger.log(username,"BarFly","UserLoginEventv0.01",logbody);
						System.out.println("Log send: " + "\n" + logbody);
						return true;
					}
				}
			else
				System.out.println("User '" + username + "' not found, check your typing");
			}
		

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
		// Printed on every false path, including an unknown user and SQL errors, since it follows
		// the whole try block.
		System.out.println("You entered wrong password");
		return false;
	}
	
	/**
	 * Clears only the connected flag. The stored ip stays, so the IP-keyed methods still find the
	 * row.
	 */
	public static void logoutUser(String username){
		
		try {
			stmt = conn.createStatement();
			stmt.executeUpdate("UPDATE variables SET connected='0' WHERE username='" + escape(username) + "';");
			logbody = "<body><UserLogOutEvent><UserName>"+username+"</UserName></UserLogOutEvent></body>";
			logger.log(username,"BarFly","UserLogOutEventv0.01",logbody);
			System.out.println("Log send: " + "\n" + logbody);
			} 

		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
	}
	
	
	public static void openConnection(String database, String user,String password, String host){
		
			// Create connection url
			String url = "jdbc:mysql://" + host + "/" + database + "?user=" + user + "&password=" + password;
			
			System.out.println("***DB: Trying to open connection to the database \n");
			try { 
			// create a instance of driver class and point it to the database
				Class.forName("com.mysql.jdbc.Driver").newInstance();
				conn = DriverManager.getConnection(url);
				if ( !conn.isClosed() )
				{
					System.out.println("***DB: Connected to database" + "\n");
					connected = 1;
				}
			}
			catch(Exception e){
			// Any exception, including a missing driver class, ends up here, and conn keeps its
			// previous value.
			System.out.println("Exception: " + e.getMessage() + "\n");
			System.out.println("Failed to connect to the database \n");
			connected = 0;
			}
	}
	
	
		/**
		 * Closes conn but does not null it, so later calls get an SQLException from
		 * createStatement, which their handlers print. Any exception from close is ignored,
		 * including a NullPointerException when no connection was ever opened.
		 */
		public static void closeConnection(){
			System.out.println("***DB: Closing connection to the database");
			try{
				conn.close();
			}
			catch (Exception e){}//ignore
}
		
		
	/**
	 * Passes command to executeUpdate unchanged, so it must be a statement that returns no result
	 * set. escape is not applied, so the caller must quote any values itself.
	 */
	public static void executeCommand(String command)  {
		try {
			stmt = conn.createStatement();
			stmt.executeUpdate(command);
		}
		catch (SQLException ex) {
			// handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}
		
		finally {

			// it is a good idea to release
			// resources in a finally{} block
			// in reverse-order of their creation
			// if they are no-longer needed


			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
					} // ignore

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException sqlEx) {
					} // ignore

					stmt = null;
				}	
			}
	}
}
