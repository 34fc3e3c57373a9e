/*
 * Holds a sub-account's ID, email and auth status string. The factory fills all three at once.
 * After that, only code in this package or a subclass can change them, through the protected
 * setters.
 */
package com.brilanix.comm;

public class AuthAccObject {
    private int miSubID;
	private String mstrEmail;
    private String mauthStatus;

    public AuthAccObject() {
    }
    
    /**
     * Assigns the arguments directly, with no check for a null email or status.
     */
    public static AuthAccObject CreateByInfo(int iSubID, String strEmail, String authStatus) {
    	AuthAccObject subAccObj = new AuthAccObject();
		subAccObj.miSubID = iSubID;
		subAccObj.mstrEmail = strEmail;
		subAccObj.mauthStatus = authStatus;
		return subAccObj;
    }
    
    public int GetID(){
    	return miSubID;
    }
    
    public String GetEmail(){
    	return mstrEmail;
    }
    
    public String GetAuth(){
    	return mauthStatus;
    }

    protected void SetAuth(String authStatus){
    	mauthStatus = authStatus;
    }   
    protected void SetID(int iSubID){
    	miSubID = iSubID;
    }
    
    protected void SetEmail(String strEmail){
    	mstrEmail = strEmail;
    }
}
