/*
 * Value object for a login holding the name, password, parsed balance, online flag, login time and
 * autocomplete flag. Its helpers format the balance, the status and a masked password for display.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.text.DecimalFormat;

public class EpoletUser {
	private String loginName = "";
	private String passWord = "";
	private double balance = 0;
	private String sBalance = "0.0";
  	private boolean online_status = false;
	private String logintime = "";
	private boolean autoComplete = false;
	private String euro = "\u20ac";

	public static final String NOTHING = "0.0 \u20ac";
	public static final String OFFLINE = "Offline";
	public static final String ONLINE = "Online";

  	/**
  	 * balance must parse as a double, such as "12.5"; otherwise it throws NumberFormatException,
  	 * or NullPointerException for null.
  	 */
  	public EpoletUser(String loginname, String password, String balance, boolean online) throws NumberFormatException{
    	this.loginName = loginname;
		this.passWord = password;
		this.balance =  Double.valueOf(balance).doubleValue();
		this.online_status = online;
  	}

  	public String getLoginName(){
		return loginName;
  	}

  	public String getPassWord(){
		return passWord;
  	}
  	
  	/**
  	 * One asterisk per character: "abc" gives "***", and an empty password gives an empty string.
  	 */
  	public String getHiddenPassWord(){
  		// Hide the real password, return one * per character
		String delim = "*";
  		int len = passWord.length();
  		String hidden = "";
  		for(int nn = 0; nn < len; nn++)
  			hidden = hidden + delim;
		return hidden;  		
  	}

  	public double getBalance(){
		return balance;
  	}

  	/**
  	 * On unparsable text the stack trace is printed and the previous balance is kept.
  	 */
  	public void setBalanceText(String s){
		try{
			this.balance = Double.valueOf(s).doubleValue();
		}catch(Exception ex){
			ex.printStackTrace();
		}
  	}

  	/**
  	 * Returns NOTHING for a non-positive balance or when offline; otherwise two decimals with
  	 * default-locale separators, so 12.5 becomes 12.50 followed by a space and the euro field.
  	 */
  	public String getBalanceText(){
		// format the double to decimals
		if(balance < 0 || balance == 0.0 || isOnline()==false) 
			return NOTHING;
	
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(balance) + " " + euro;
  	}

  	public boolean isOnline(){
	    return online_status;
  	}

  	public String getStatusText(){
		if(isOnline())
			return ONLINE;
		else
			return OFFLINE;
  	}

  	public void setOnlineStatus(boolean status){
		this.online_status = status;
  	}

  	public void setBalance(double bal){
		this.balance = bal;
  	}

  	public boolean useAutoComplete(){
		return autoComplete;
  	}

  	public void setAutoComplete(boolean value){
		this.autoComplete = value;
  	}

  	public void setLoginTime(String login_time){
    	this.logintime = login_time;
  	}

  	public String getLoginTime(){
    	return this.logintime;
  	}

	/**
	 * Six colon-separated fields with the password included, for example name:pw:Online:<balance
	 * text>:true:false; because the balance comes from getBalanceText, offline users show NOTHING.
	 */
	public String toString(){
		return getLoginName()+":"+getPassWord()+":"+getStatusText()+":"+getBalanceText()+":"+isOnline()+":"+useAutoComplete();
	}

}
