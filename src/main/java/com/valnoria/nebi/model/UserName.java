/*
 * Plain row object for the remembered-account table. Id is the row key, and LoginType holds "0"
 * for customer or "1" for salesman as text.
 */
package com.valnoria.nebi.model;

public class UserName {

	public int Id;
	public String UserName;
	public String Password;
	public String CustomerCode;
	public String LoginType ;
	
	public UserName() {
		
	}
	
	public UserName(String userName,String password, String customerCode, String loginType)
	{
		UserName = userName;
		Password = password;
		CustomerCode = customerCode;
		LoginType = loginType;
	}
}
