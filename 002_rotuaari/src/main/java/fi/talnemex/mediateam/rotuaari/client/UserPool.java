/*
 * Keeps a cache of User entities keyed by the part of their id after "!", logs in through a SIP
 * registry, and reacts to that registry's callbacks as a listener. start() runs the login on its
 * own thread. SIPLogin waits on loginWaitSync until a login callback changes loginState or 30 s
 * pass, then loads the current user and starts one background loop. Every 8 s that loop retries
 * login if needed; otherwise it sends the current user's changed attributes and repeats watch
 * requests for users loaded since. Data arriving for a user is stored or merged, then handed to
 * receivers queued under that name.
 */
package fi.talnemex.mediateam.rotuaari.client;

import fi.talnemex.mediateam.rotuaari.client.guicomponents.YesNoPanel;
import fi.talnemex.mediateam.rotuaari.client.service.ServiceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.User;
import fi.talnemex.mediateam.rotuaari.server.RServer;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistry;
import fi.talnemex.mediateam.rotuaari.sip.ua.SIPRegistryListener;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class UserPool implements SIPRegistryListener {
	private final static int REQUEST_REJECTED=2;
	private final static int REQUEST_USER_NOT_REGISTERED=3;
	private final static int LOGINSTATE_NOT_LOGGED_IN=0;
	private final static int LOGINSTATE_LOGGING_IN=10;
	private final static int LOGINSTATE_LOGGED_IN=1;
	private final static int LOGINSTATE_LOGIN_FAILED=2;
	private SIPRegistry sipRegistry;
	private ServiceContainer serviceContainer;
	private Hashtable users;
	private Hashtable lastRequestsToWatch=new Hashtable(); //time of last request to watch per user
	private Hashtable userReceivers=new Hashtable();
	/**
	 * Names of loaded users whose watch request has had no answer yet; the update loop resends for
	 * each until an accept or reject callback removes it.
	 */
	private Vector pendingRequestsToWatch=new Vector();
	private EntityPool entityPool;
	private int loginState=LOGINSTATE_NOT_LOGGED_IN;
	/**
	 * Monitor guarding loginState; each login callback sets the state and calls notifyAll on it to
	 * wake a waiting SIPLogin.
	 */
	private Object loginWaitSync=new Object();
	private int requestState=0;
	private Object requestWaitSync=new Object();
	/**
	 * Holds the id from the last success callback, so update() can tell whether its own send was
	 * confirmed.
	 */
	private String sendState="";
	private Object sendWaitSync=new Object();
	private String currentUserID;
	private User currentUser;
	private UpdateThread updateThread=null;
	private Dialog yesNoDialog;

	
	/**
	 * Registers as a listener immediately, so registry callbacks can arrive before start() is
	 * called.
	 */
	public UserPool(String currentUserID, SIPRegistry sipRegistry, ServiceContainer serviceContainer, EntityPool entityPool) {
		this.sipRegistry=sipRegistry;
		this.serviceContainer=serviceContainer;		
		this.currentUserID=currentUserID;		
		this.users=new Hashtable();	
		this.entityPool=entityPool;
		sipRegistry.addSIPRegistryListener(this);		
	}
	
	/**
	 * Always returns true, because the login runs on another thread and its outcome is only
	 * printed there.
	 */
	public boolean start()
	{
		if (loginState!=LOGINSTATE_LOGGED_IN)
		{
			new LoginThread().start();			
		}
		
		return true;		
	}
	
	/**
	 * Holds loginWaitSync for the whole call, but wait() releases it so callbacks can set the
	 * state. A second caller entering during that wait sees LOGGING_IN and returns false.
	 */
	private boolean SIPLogin()
	{					
		synchronized (loginWaitSync)
		{
		if (loginState!=LOGINSTATE_LOGGED_IN)
		{
			if (loginState==LOGINSTATE_LOGGING_IN)
				return false;							
			
			loginState=LOGINSTATE_LOGGING_IN;
					
			sipRegistry.login(null);

			
			long timeout=30000;

			
			try {				
				// A callback delivered on this same thread during login() can already have changed
				// the state, since monitors are reentrant; waiting would then only burn the full
				// timeout.
				if (loginState==LOGINSTATE_LOGGING_IN)					
					loginWaitSync.wait(timeout);
			}
			
			catch (Exception e)
			{
				return false;
			}
					
			if (loginState==LOGINSTATE_LOGIN_FAILED)
				return false;
			
			if (loginState==LOGINSTATE_LOGGING_IN)
			{
				/* login timed out */
				System.out.println("SIP login timeout ("+(timeout/1000)+" s)");
				return false;
			}
								
			// Called while loginWaitSync is held, so this possibly blocking load delays the login
			// callbacks too.
			currentUser=getUser(currentUserID);
			
			if (currentUser==null)
			{
				System.out.println("Could not get current user");
				return false;
			}					
									
			// Only one update loop is created per pool; later logins, including its own retries,
			// reuse it.
			if (updateThread==null)
			{
				updateThread=new UpdateThread();
				updateThread.setName("UserPool.UpdateThread");
				updateThread.start();
			}
									
		}
		return true;
		}		
	}
	
	public boolean stop()
	{
		if (updateThread!=null)
			updateThread.stopUpdating();		
		
		sipRegistry.removeSIPRegistryListener(this);
		sipRegistry.logout();			
			
		return true;
	}
	
	/**
	 * Returns the cached user, or loads it through the entity pool on the calling thread. Returns
	 * null when the pool has no such entity. For example, "User!alice@host" looks up "alice@host".
	 */
	public User getUser(String userID)
	{		
		int index=userID.lastIndexOf("!");
		String userName=userID.substring(index+1);
		boolean success;		
		
		User user=(User)users.get(userName);
		
		if (user==null&&!userID.equals(currentUserID))
		{
			System.out.println("!!!!!! Blocking version of \"UserPool.getUser(String userID)\" called for user not in UserPool: "+userID);
		}
					
		while (user==null)
		{
			success=loadUser(userID);
			
			if (!success)
			{
				System.out.println("User "+userName+" not found!");
				return null;
			}
			else
			{
				user=(User)users.get(userName);
			}								
		}		
		return user;
	}

	/**
	 * Same lookup as the blocking getUser, also run on the calling thread; the receiver is
	 * answered before this returns.
	 */
	public void getUser(String userID, UserReceiver receiver)
	{
		int index=userID.lastIndexOf("!");
		String userName=userID.substring(index+1);
		User user=(User)users.get(userName);
		boolean success;
		Long tmpLong=null;
		boolean sendRequest=false;
		
		if (user!=null)
		{					
			receiver.receivedUser(user);
			return;
		}
				
		success=loadUser(userID);
		
		if (!success)
		{
			System.out.println("User "+userName+" not found!");
			receiver.requestedUserNotFound(userID);
			return;
		}
		else
		{		
		    user=(User)users.get(userName);					
		}
		receiver.receivedUser(user);
		return;
	}
	
	/**
	 * Stores the entity under its name and queues that name, so the update loop sends it a watch
	 * request.
	 */
	private boolean loadUser(String userID)
	{			
		User u=(User)entityPool.getEntity(userID);
		if (u==null)
			return false;
		
		users.put(userID.substring(userID.indexOf("!")+1),u);		
		pendingRequestsToWatch.addElement(userID.substring(userID.indexOf("!")+1));								
		
		return true;
	}
		
	/**
	 * Logging out resets the state, so the update loop calls SIPLogin again on its next pass.
	 */
	public void loggedOut() {
		
		synchronized (loginWaitSync)
		{
		loginState=LOGINSTATE_NOT_LOGGED_IN;
		loginWaitSync.notifyAll();
		}
	}

	public void loginFailed() {
	
		System.out.println("SIP loginFailed ");

		synchronized (loginWaitSync)
		{
		loginState=LOGINSTATE_LOGIN_FAILED;
		loginWaitSync.notifyAll();
		}
	}

	public void loginSucceeded() {
				
		System.out.println("SIP loginSucceeded ");		
		synchronized (loginWaitSync)
		{
		loginState=LOGINSTATE_LOGGED_IN;
		loginWaitSync.notifyAll();
		}		
	}

	public void sendingUserDataSucceeded(String sendDataid) {
		System.out.println("SIP sendingUserDataSucceeded ");		
		synchronized (sendWaitSync)
		{
			sendState=sendDataid;
			sendWaitSync.notifyAll();
		}
		
	}

	/**
	 * Clears the stored id and wakes the waiting update().
	 */
	public void sendingUserDataFailed(String sendDataid) {
		System.out.println("SIP sendingUserDataFailed ");
		synchronized (sendWaitSync)
		{
			sendState="";
			sendWaitSync.notifyAll();
		}
	}

	/**
	 * Requests from the current user's own name are accepted at once. Others are checked against
	 * the rejected list first, so a name in both lists is rejected. Unknown names are put to the
	 * user.
	 */
	public void receivedRequestToWatch(String userName, String subject) {
		if (userName.equals(currentUserID.substring(currentUserID.indexOf("!")+1)))
		{			
			sipRegistry.acceptRequestToWatch(userName);
		}
		else
		{
			try {

				Vector watchers = (Vector)currentUser.getAttribute("/entity/watchers");
				if (watchers==null)
					watchers=new Vector();
				Vector rejectedWatchers = (Vector)currentUser.getAttribute("/entity/rejectedWatchers");
				if (rejectedWatchers==null)
					rejectedWatchers=new Vector();

				System.out.println("watchers: "+watchers+" -- rejected: "+rejectedWatchers);

				if (rejectedWatchers.contains(userName))
				{
					System.out.println("requestToWatchRejected: "+userName);
					sipRegistry.rejectRequestToWatch(userName);
				} else if (watchers.contains(userName))
				{
					System.out.println("requestToWatchAccepted: "+userName);
					sipRegistry.acceptRequestToWatch(userName);
				} else {
						yesNoDialog = serviceContainer.showGlobalDialog(
								new YesNoPanel(ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("AllowRequestToWatch_1") + " \"" + userName.substring(0, userName.indexOf("@")) +"\" " + ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/client/ClientResources").getString("AllowRequestToWatch_2"), new RequestToWatchActionListener(userName), true), false);

						// Hidden first: show() blocks only when it is the call that makes a modal dialog visible.
						yesNoDialog.setVisible(false);
						yesNoDialog.setModal(true);
						// Blocks this callback's thread until RequestToWatchActionListener
						// disposes the dialog.
						yesNoDialog.show();
				}
			}
			catch (NullPointerException npe) {npe.printStackTrace();}
		}
	}

	/**
	 * Receivers waiting on this name are told it was not found, using a full id rebuilt from the
	 * name. Dropping the name from the pending list stops further requests.
	 */
	public void requestToWatchRejected(String userName) {
		System.out.println("SIP requestToWatchRejected "+userName);		

		Vector ur=(Vector)userReceivers.get(userName);
		
		if (ur!=null)
		{	
			for (int i=0;i<ur.size();i++)
			{									
				((UserReceiver)ur.elementAt(i)).requestedUserNotFound("fi.talnemex.mediateam.rotuaari.datamodel.User!"+userName+"@sip.example");	
			}
						
			userReceivers.remove(userName);
		}
		
		pendingRequestsToWatch.removeElement(userName);
			
		synchronized (requestWaitSync) {
			requestState=REQUEST_REJECTED;
			requestWaitSync.notifyAll();
		}

	}

	/**
	 * Only stops the update loop from resending the request.
	 */
	public void requestToWatchAccepted(String userName) {
		
		System.out.println("SIP requestToWatchAccepted Function called "+userName);		
		pendingRequestsToWatch.removeElement(userName);
	}

	public void userNotRegistered(String userID, String callID) {
		System.out.println("SIP userNotRegistered "+userID);		
		synchronized (requestWaitSync)
		{
			requestState=REQUEST_USER_NOT_REGISTERED;
			requestWaitSync.notifyAll();
		}
	}

	public void serverBusy() {
		
		
	}

	/**
	 * The first data for a name is stored and wakes request waiters, unless it holds only changes
	 * (a NOTIFY for a profile update): such a user is loaded whole when asked for. Later data is
	 * merged into the existing object so that references already handed out see the change. The
	 * current user is only overwritten when the subject matches the one below.
	 */
	public void receivedUserData(String username, User user, String subject, boolean online) {

		if (!users.containsKey(username))
		{
			if (user.isUpdateEntity())
				return;
			synchronized (requestWaitSync) {
				users.put(username,user);
				requestState=1;
				requestWaitSync.notifyAll();
			}
		}
		else if (!currentUserID.endsWith(username)) {
			User userOld = (User)users.get(username);
			userOld.update(user);
		} else if (subject.equals(RServer.SIP_ID))
		{
			User userOld = (User)users.get(username);
			userOld.update(user);
			System.out.println("Current user updated successfully by entity.manager.");
		}
		
		// Receivers are answered once and then removed. Update-only data for an unknown name
		// returned earlier, so it leaves them waiting.
		Vector ur=(Vector)userReceivers.get(username);
		
		if (ur!=null)
		{
			for (int i=0;i<ur.size();i++)
			{											
				((UserReceiver)ur.elementAt(i)).receivedUser((User)users.get(username));
			}		
			
			userReceivers.remove(username);
		}
		
	}

	/**
	 * Resets to not-logged-in, so the update loop logs in again; always returns 0.
	 */
	public int connectionFailed()	{
		System.out.println("Userpool.connectionFailed()!");

		synchronized (loginWaitSync)
		{
		loginState=LOGINSTATE_NOT_LOGGED_IN;
		loginWaitSync.notifyAll();
		}
		
		serviceContainer.isOnline();

		return 0;
	}
	
	/**
	 * Runs SIPLogin off the caller's thread, since it can block for up to 30 s.
	 */
	private class LoginThread extends Thread
	{
		public LoginThread()
		{
			setName("UserPool.LoginThread");
		}
		
		public void run()
		{
			if (SIPLogin())
				System.out.println("SIPLogin succeeded!");
			else
				System.out.println("SIPLogin failed!");			
		}		
	}
	
	private class UpdateThread extends Thread
	{	
		private boolean running=false;
		
		public void run()
		{
			running=true;
			
			while (running)
			{
				// A login attempt here blocks the loop for up to its 30 s timeout before the usual
				// sleep.
				if (loginState!=LOGINSTATE_LOGGED_IN)
				{					
					SIPLogin();
				}
				else
				{				
					try {
						update();
						requestToWatch();					
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// An interrupt only cuts this sleep short; the loop keeps running.
				try {sleep(8000);}
				catch (InterruptedException ie)
				{
					System.out.println("UserPool: Sending the updated user profile earlier.");
				}
			}
		}
		
		/**
		 * Sends pending changes on the caller's thread, then clears the flag. Without an
		 * interrupt, the loop exits only after its current sleep, up to 8 s later.
		 */
		public void stopUpdating()
		{
			update();			
			running=false;
		}
		
		private void update()
		{
			if (currentUser==null)
				return;
			
			// Sends only when attributes were changed or removed. Once the registrar accepts the
			// send, savedSuccessfully clears those lists so the next pass sends only later changes;
			// a failed or unanswered send, or one changed while waiting, is sent again on the next pass.
			if (currentUser.getChangedAttributes().size()>0||currentUser.getRemovedAttributes().size()>0)
			{
				synchronized (sendWaitSync) {					

					// Kept so that changes made while waiting can be detected below.
					User sent=(User)currentUser.getUpdateEntity();
					// The id need not differ from an earlier send's, so an earlier answer must not
					// count for this one.
					sendState="";
					String sendDataid=sipRegistry.sendUserData(sent,currentUserID.substring(currentUserID.indexOf("!")+1));

					try {
						// Skips waiting when a callback on this thread already stored the matching
						// id.
						if (sendDataid!=null && !sendDataid.equals(sendState))
							sendWaitSync.wait(5000);
					} catch (InterruptedException ie) {
					}
					if (sendDataid!=null && sendDataid.equals(sendState)
						&& sent.toString().equals(currentUser.getUpdateEntity().toString()))
						currentUser.savedSuccessfully();
				}
							
			}			
		}
		
		private void requestToWatch()
		{
			for (int i=0;i<pendingRequestsToWatch.size();i++)
			{
				String userID=(String)pendingRequestsToWatch.elementAt(i);
				
				if (userID!=null)
				{												
					// A missing time counts as 0, so a newly pending name is sent on the first
					// pass. If it is sent at t, the passes at t+8 s, t+16 s and so on skip it
					// until more than 600000 ms have passed.
					Long tmpLong = (Long)lastRequestsToWatch.get(userID);
										
						if (tmpLong==null) tmpLong=new Long(0);
						// resend at most every 10 minutes per user
						if ((System.currentTimeMillis() - tmpLong) > (1000*60*10))
						{
							lastRequestsToWatch.put(userID,new Long(System.currentTimeMillis()));
							sipRegistry.sendRequestToWatch(userID,currentUserID.substring(currentUserID.indexOf("!")+1));
						}
				}								
			}			
		}		
	}

	/**
	 * "yes" adds the name to the watchers list and accepts; "no" adds it to rejectedWatchers and
	 * rejects. Each list is stored back with setAttribute, so the same name is answered without
	 * asking next time.
	 */
	private class RequestToWatchActionListener implements ActionListener {
		private String userName;

		public RequestToWatchActionListener(String userName) {
			this.userName = userName;
		}

		public void actionPerformed(ActionEvent ae) {
			String ac = ae.getActionCommand();
			if (ac.equals("yes")) {
				System.out.println("requestToWatchAccepted: "+userName);
				try {
					Vector watchers = (Vector)currentUser.getAttribute("/entity/watchers");
					if (watchers==null)
						watchers=new Vector();
					if (!watchers.contains(userName))
					{
						watchers.addElement(userName);
						currentUser.setAttribute("/entity/watchers", watchers);
					}
				}
				catch (NullPointerException npe) {npe.printStackTrace();}

				sipRegistry.acceptRequestToWatch(userName);
			} else if (ac.equals("no")) {
				System.out.println("requestToWatchRejected: "+userName);
				try {
					Vector watchers = (Vector)currentUser.getAttribute("/entity/rejectedWatchers");
					if (watchers==null)
						watchers=new Vector();
					if (!watchers.contains(userName))
					{
						watchers.addElement(userName);
						currentUser.setAttribute("/entity/rejectedWatchers", watchers);
					}
				}
				catch (NullPointerException npe) {npe.printStackTrace();}				
				sipRegistry.rejectRequestToWatch(userName);
			}
			// Disposing also ends the blocking show() in receivedRequestToWatch, including for
			// commands other than "yes" or "no".
			yesNoDialog.dispose();
		}
	}
	
}
