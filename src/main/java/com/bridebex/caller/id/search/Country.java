/*
 * Holds one country's ISO code, display name and dial code, and orders countries by name. It is
 * Parcelable so it can travel in a Parcel. writeToParcel and the CREATOR's readFromParcel must
 * keep the same field order.
 */
package com.bridebex.caller.id.search;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable, Comparable {

	public String isoCode;
	public String name;
	public String dialCode;

	@Override
	public int compareTo(Object another) {
		// Any object that is not a Country throws ClassCastException here.
		Country object = (Country) another;
		return compareByName(object);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order isoCode, name, dialCode; readFromParcel reads them back in that
		// same order.
		dest.writeString(isoCode);
		dest.writeString(name);
		dest.writeString(dialCode);
	}

	public int compareByName(Country countryObject) {
		return name.compareTo(countryObject.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator<Country> CREATOR = new Creator() {

		@Override
		public Country createFromParcel(final Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Country[] newArray(final int size) {
			return newCountryArray(size);
		}

		public Country readFromParcel(final Parcel source) {
			final Country country = new Country();
			country.isoCode = source.readString();
			country.name = source.readString();
			country.dialCode = source.readString();
			return country;
		}

		public Country[] newCountryArray(final int size) {
			return new Country[size];
		}
	};
}
