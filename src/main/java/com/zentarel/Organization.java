package com.zentarel;

import java.io.Serializable;

/**
 * One organisation of a contact: the company with the job title and the other columns of an
 * organisation row. The type holds an OrganizationType code as a decimal string.
 */
public class Organization implements Serializable {

	private String type = OrganizationType.UNKNOWN.toString();
	private String name = null;
	private String title = null;
	private String jobDescription = null;
	private String department = null;
	private String location = null;
	private String symbol = null;
	private String phoneticName = null;
	private String label = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The company name.
	 */
	public String getName() {
		return name;
	}

	public void setCompany(String company) {
		this.name = company;
	}

	public String getTitle() {
		return title;
	}

	public void setJobTitle(String title) {
		this.title = title;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public String getDepartment() {
		return department;
	}

	public String getLocation() {
		return location;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getPhoneticName() {
		return phoneticName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
