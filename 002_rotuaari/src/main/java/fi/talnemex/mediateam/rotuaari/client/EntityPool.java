package fi.talnemex.mediateam.rotuaari.client;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.WrappedException;

import fi.talnemex.mediateam.rotuaari.datamodel.Entity;
import fi.talnemex.mediateam.rotuaari.server.EntityManager;
import fi.talnemex.mediateam.rotuaari.server.session.NoSessionException;
import fi.talnemex.mediateam.rotuaari.server.session.SessionManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** A pool containing the local representation of Rotuaari entities.
*/
public class EntityPool {
	
	/** The loaded entities. Keys are the entityIDs; values are the entities */
	private Hashtable entities;
	
	private String sessionID;
	
	/** The times of entity references. Keys are the entityIDs; values are the Dates */
	private Hashtable referenceDates;
	
	private EntityManager entityManager;

	/** Enables the query simulator */
	private boolean doQueries = false;
	
	/** Tells if the query simulator is currently running */
	private boolean isRunning = false;
	private Object runningSync = new Object();
	
	/** The thread removing unneeded entities */
	private Thread referenceEater = null;
	private Object referenceSync = new Object();
	
	/** The maximum number of entities to be held in the pool if not referenced every expiry time */
	private final int entityMax = 100;
	
	/** The time after which unreferenced entities can be discarded */
	private final int expiryTimeMillis = 60000;
	
	public EntityPool(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public boolean start() {
		entities = new Hashtable();
		referenceDates = new Hashtable();
		
		try {
			String url = SOAPUtil.getServerSOAPAddress("entitymanager");
			entityManager = (EntityManager) Registry.bind(url, EntityManager.class);
		}catch (RegistryException e) {
			System.out.println("Could not contact EntityManager");
			e.printStackTrace();
			return false;
		}
		
		if(referenceEater != null) referenceEater.interrupt();
		referenceEater = new Thread(new ReferenceRemover(),"ReferenceRemover");
		referenceEater.setDaemon(true);
		referenceEater.setPriority(Thread.MIN_PRIORITY);
		referenceEater.start();

		
		if(SmartServices.isTest) {
			startQueries();
		}
		
		return true;
	}
	
	public boolean stop() {
		if(referenceEater != null) referenceEater.interrupt();
		
		if(SmartServices.isTest) {
			stopQueries();
		}
		
		return true;
	}
	/**
		Returns the specified entity
	*/
	public Entity getEntity(String id) {
		Entity entity = (Entity) entities.get(id);
		referenceDates.put(id, new Date());
		
		if(entity == null) {
			
			entity = loadEntity(id);
			
			if(entity != null) {
				
				entities.put(id, entity);
				synchronized(referenceSync) {
					referenceSync.notifyAll();
				}
			}else{
				referenceDates.remove(id);
				System.out.println("Entity " + id + " does not exist");
			}
		}
		return entity;
	}
	
	/**
		Returns the ids of all the entities
	*/
	public Vector getEntityIDs(){
		try {
			return entityManager.getEntityIds(sessionID);
		}catch (Exception e) {
		e.printStackTrace();
			return null;
		}
	}
	
	/**
		Loads the specified entity using user specified session id
	*/
	private Entity loadEntity(String id) {
		
		int errorCount = 0;
		
		while(errorCount < 2) {
			
			try {
				Entity e = null;
				
				try {
					e = entityManager.getEntity(id, sessionID);
				}catch (NoSessionException ex) {
					SmartServices.getInstance().sessionExpired();
					errorCount++;
					continue;
				}
				
				// No client runs this pool when main does
				if (SmartServices.getInstance() != null) SmartServices.getInstance().isOnline();
				return e;
			}catch (WrappedException e) {
				e.printStackTrace();
				if (SmartServices.getInstance() != null) SmartServices.getInstance().isOnline();
				return null;
			}catch (Exception ex) {
				System.out.println(ex);
				return null;
			}
		}
		
		return null;	
	}
	
	
	/**
		Test: loads all the Place entities from the server, as the user remembered in
		smartservices.properties (username, password)
	*/
	public static void main(String[] args) {
		try {
			SessionManager sessionManager = new SessionManagerSOAPProxy();
			java.util.Properties properties = new java.util.Properties();
			java.io.InputStream in = ClassLoader.getSystemResourceAsStream("smartservices.properties");
			try {
				properties.load(in);
			}finally {
				if(in != null) in.close();
			}
			String sessionID = sessionManager.login(properties.getProperty("username", "testuser"), properties.getProperty("password", "password"));
			
			EntityPool entityPool = new EntityPool(sessionID);
			entityPool.start();
			
			Vector entities = new Vector();
			
			Vector ids = entityPool.getEntityIDs();
			
			for(int i = 0; i < ids.size(); ++i) {
				String id = (String) ids.elementAt(i);
				
				if(id.startsWith("fi.talnemex.mediateam.rotuaari.datamodel.Place")) {
					
					Entity e = entityPool.getEntity(id);
					
					if(e != null) {
						entities.addElement(e);
					}else{
						System.out.println(id + " returned null");
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void stopQueries() {
		
		doQueries = false;
		
		synchronized (runningSync) {
			
			try {
				while(isRunning) {
					runningSync.wait();
				}
			}catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}
	
	
	public void startQueries() {
		if(!doQueries) {
			doQueries = true;
			(new QuerySimulator()).start();
		}
	}
	
	/** 
		Queries the entities one by one at random intervals
	*/
	private class QuerySimulator extends Thread {
	
		public void run() {
			
			isRunning = true;
			
			Random random = new Random();
			int interval = 30000;
			Vector allIds = new Vector();
			int index = 0;
			String id = new String();
			
			while(doQueries) {
				
				try {
					interval = ((int) (random.nextDouble()*50) + 10) * 1000;
					sleep(interval);
					
					if(allIds.isEmpty()) {
						allIds = getEntityIDs();
						if(allIds == null) allIds = new Vector();
					}
					if(allIds.isEmpty()) continue;
					
					id = (String) allIds.elementAt(index++);
					getEntity(id);
					
					
					if(index >= allIds.size()) {
						index = 0;
					}
					
				}catch (InterruptedException e) {}
			}
			
			isRunning = false;
			synchronized(runningSync) {
				runningSync.notifyAll();
			}
		}
	}
	
	/**
		Removes rarely used entities from the pool
	*/
	private class ReferenceRemover implements Runnable {
		
		public void run() {
			int count = 0;
			
			while(!Thread.currentThread().isInterrupted()) {
				try{
					
					while(EntityPool.this.entities.size() < entityMax) {
						synchronized (referenceSync) {
							referenceSync.wait(30000);
						}
					}
					
				}catch (InterruptedException ie) {
					return;
				}
				
				Enumeration keys = EntityPool.this.referenceDates.keys();
				
				while(keys.hasMoreElements()) {
					
					String key = (String) keys.nextElement();
					
					if(EntityPool.this.sessionID.indexOf(key) == -1) {
						
						Date d = (Date) EntityPool.this.referenceDates.get(key);
						
						if(d != null && System.currentTimeMillis() - d.getTime() > expiryTimeMillis) {
							EntityPool.this.referenceDates.remove(key);
							Object removed = EntityPool.this.entities.remove(key);
							if(removed != null) {
								count++;
							}
						}
					}
				}
				
				count = 0;
			}
		}
	}
}
