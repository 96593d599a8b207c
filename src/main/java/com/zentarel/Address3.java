/*
 * Holds a postal address as ten nullable strings and converts it to and from a flat org.json
 * object. fromJson and toJson use the same key names (street, street_no, city, zip, state,
 * country, latitude, longitude, postbox, country-iso), so an object written by toJson reads back
 * into the same fields. Latitude and longitude have no setters and are filled only by fromJson.
 * The static helpers streetOf and formatZipCity accept a null address and return null or an empty
 * string instead of failing.
 */
package com.zentarel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address3 implements Serializable
{
	/**
	 * Every field starts as null and stays null until a setter or fromJson assigns it.
	 */
	private String street = null;
	private String streetNo = null;
	private String city = null;
	private String zip = null;
	private String state = null;
	private String country = null;
	private String latitude = null;
	private String longitude = null;
	private String postbox = null;
	private String countryIso = null;

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getStreetNo()
	{
		return streetNo;
	}

	public void setStreetNumber(String streetNo)
	{
		this.streetNo = streetNo;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public String getPostbox()
	{
		return postbox;
	}

	public void setPostbox(String postbox)
	{
		this.postbox = postbox;
	}

	public String getCountryIso()
	{
		return countryIso;
	}

	public void setCountryCode(String countryIso)
	{
		this.countryIso = countryIso;
	}

	/**
	 * Returns null both when the address is null and when it has no street, so callers need only
	 * one null check.
	 */
	public static String streetOf(Address3 address)
	{
		if (address != null && address.getStreet() != null)
		{
			return address.getStreet();
		}

		return null;
	}

	/**
	 * Joins zip and city with one space and leaves out whichever is null: zip "1000" and city
	 * "Oslo" give "1000 Oslo", city alone gives "Oslo", and a null address or two null fields give
	 * an empty string, never null.
	 */
	public static String formatZipCity(Address3 address)
	{
		String formatted = "";

		if (address != null)
		{
			if (address.getZip() != null)
				formatted = address.getZip();

			if (address.getCity() != null)
			{
				// The space is added only after a non-empty zip, so a missing or empty zip leaves
				// no leading blank.
				if (formatted != null && formatted.length() > 0)
				{
					formatted += " ";
				}
				formatted += address.getCity();
			}
		}

		return formatted;
	}

	@Override
	public String toString()
	{
		return "Address [street=" + street + ", street_no=" + streetNo + ", city=" + city + ", zip=" + zip + ", state="
				+ state + ", country=" + country + ", latitude=" + latitude + ", longitude=" + longitude + ", postbox="
				+ postbox + "]";
	}

	/**
	 * Each key is read in its own try block, so an absent key, for which getString throws, leaves
	 * only that field null while the rest still load.
	 */
	public static Address3 fromJson(JSONObject reverseAddress)
	{
		Address3 address = new Address3();

		try
		{
			address.street = reverseAddress.getString("street");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.streetNo = reverseAddress.getString("street_no");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.city = reverseAddress.getString("city");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.zip = reverseAddress.getString("zip");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.state = reverseAddress.getString("state");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.country = reverseAddress.getString("country");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.latitude = reverseAddress.getString("latitude");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.longitude = reverseAddress.getString("longitude");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.postbox = reverseAddress.getString("postbox");
		}
		catch (JSONException e)
		{
		}
		try
		{
			address.countryIso = reverseAddress.getString("country-iso");
		}
		catch (JSONException e)
		{
		}

		return address;
	}

	/**
	 * Each put sits in its own try block so that one failing key cannot stop the others. When a
	 * getter returns null, org.json removes that key instead of storing a null, so fromJson on the
	 * result leaves that field null again.
	 */
	public static JSONObject toJson(Address3 address)
	{
		JSONObject object = new JSONObject();

		try
		{
			object.put("street", address.getStreet());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("street_no", address.getStreetNo());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("city", address.getCity());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("zip", address.getZip());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("state", address.getState());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("country", address.getCountry());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("latitude", address.getLatitude());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("longitude", address.getLongitude());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("postbox", address.getPostbox());
		}
		catch (JSONException e)
		{
		}
		try
		{
			object.put("country-iso", address.getCountryIso());
		}
		catch (JSONException e)
		{
		}

		return object;
	}
}
