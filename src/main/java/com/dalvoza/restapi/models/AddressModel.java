/*
 * Mirrors an Address as flat public string fields for serialization and converts both ways. The
 * constructor copies from an Address, and buildAddress fills a new TempAddress with the same
 * values.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Address;
import com.dalvoza.bizobj.TempAddress;

// Supports compact serialization of the object graph
public class AddressModel
{
	public String address1;
	public String address2;
	public String city;
	public String country;
	public String fax;
	public String phone;
	public String postalCode;
	/**
	 * The business object's state is stored under the stateOrProvince name, both when copying in
	 * and when building.
	 */
	public String stateOrProvince;
	
	public AddressModel(Address address)
	{
		address1  = address.getAddress1();
		address2 = address.getAddress2();
		city = address.getCity();
		country = address.getCountry();
		fax = address.getFax();
		phone = address.getPhone();
		postalCode = address.getPostalCode();
		stateOrProvince = address.getState(); 
	}
	
	/**
	 * Build the address data object from this model.
	 */
	public Address buildAddress()
	{
		// A new object is built on each call, so callers never share an address instance with this
		// model.
		Address address = new TempAddress();
		
		address.setAddress1(address1);
		address.setAddress2(address2);
		address.setCity(city);
		address.setCountry(country);
		address.setFax(fax);
		address.setPhone(phone);
		address.setPostalCode(postalCode);
		address.setState(stateOrProvince);
		
		return address;
	}
}
