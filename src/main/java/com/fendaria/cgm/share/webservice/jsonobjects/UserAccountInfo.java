/*
 * Holds a user account's profile as received in JSON. Each of the fifteen fields is set only by
 * the constructor and read back by a matching getter, with no setters. Dates and other values stay
 * as the raw strings given, with no parsing or checks.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

public class UserAccountInfo 
{
	//These parameters are populated automatically by our JSON library
	public UserAccountInfo(	String id,
							String loginId,
							String firstName,
							String lastName,
							String displayName,
							String dateOfBirth,
							String gender, 
							String email,
							String country,
							String postalCode,
							String cultureCode,
							String dateCreated,
							String dateModified,
							String verifiedDate,
							boolean isActive)
	{
		this.id = id;
		this.loginId = loginId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.dateOfBirth = dateOfBirth;
		this.gender = gender;
		this.email = email;
		this.country = country;
		this.postalCode = postalCode;
		this.cultureCode = cultureCode;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
		this.verifiedDate = verifiedDate;
		this.isActive = isActive;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Returns the login ID under the name user name; there is no separate user-name field.
	 */
	public String getUserName()
	{
		return loginId;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getDateOfBirth()
	{
		return dateOfBirth;
	}
	
	public String getGender()
	{
		return gender;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getCountry()
	{
		return country;
	}
	
	public String getPostalCode()
	{
		return postalCode;
	}
	
	public String getCultureCode()
	{
		return cultureCode;
	}
	
	public String getDateCreated()
	{
		return dateCreated;
	}
	
	public String getDateModified()
	{
		return dateModified;
	}
	
	public String getVerifiedDate()
	{
		return verifiedDate;
	}
	
	public boolean getIsActive()
	{
		return isActive;
	}
	
	/**
	 * Every getter returns these values as stored, so a null passed to the constructor comes back
	 * as null.
	 */
	private String id;
    private String loginId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String dateOfBirth;
    private String gender;
    private String email;
    private String country;
    private String postalCode;
    private String cultureCode;
    private String dateCreated;
    private String dateModified;
    private String verifiedDate;
    private boolean isActive;
}
