package fi.talnemex.mediateam.rotuaari.client.service.mybuddies;

/**
 * a user entity for entries to be added in the user's MyBuddies
 **/
public class BuddyEntry {
    
    public String ID;
    public String name;
    
    // online state is known only while the client runs (null = unknown)
    private transient Boolean online;
    
    public BuddyEntry(){
	
    }
    
    public BuddyEntry(String ID, String name){
	this.ID=ID;
	this.name=name;
    }
    
    public String getName() {
	return name;
    }
    
    public void setName(String name) {
	this.name=name;
    }
    
    public Boolean getOnline() {
	return online;
    }
    
    public void setOnline(Boolean online) {
	this.online=online;
    }
  
}
