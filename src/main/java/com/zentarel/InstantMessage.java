package com.zentarel;

import java.io.Serializable;

/**
 * Serializable instant-messaging entry. Handle, customProtocol and label default to "" rather than
 * null.
 */
public class InstantMessage implements Serializable {

  /**
   * Holds the constant name "UNKNOWN", not code 0, since enum toString returns the name.
   */
  private String location = LocationType.UNKNOWN.toString();
  /**
   * Likewise holds "PROTOCOL_UNKNOWN" rather than the numeric code.
   */
  private String protocol = ImProtocolType.PROTOCOL_UNKNOWN.toString();
  private String handle = "";
  private String customProtocol = "";
  private String label = "";

  /**
   * @return the location
   */
  public String getLocation() {
    return location;
  }

  /**
   * @param location
   *          the location to set
   */
  public void setLocation(String location) {
    this.location = location;
  }

  /**
   * @return the protocol
   */
  public String getProtocol() {
    return protocol;
  }

  /**
   * @param protocol
   *          the protocol to set
   */
  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  /**
   * @return the handle
   */
  public String getHandle() {
    return handle;
  }

  /**
   * @param handle
   *          the handle to set
   */
  public void setHandle(String handle) {
    this.handle = handle;
  }

  /**
   * @return the customProtocol
   */
  public String getCustomProtocol() {
    return customProtocol;
  }

  /**
   * @param customProtocol
   *          the customProtocol to set
   */
  public void setCustomProtocol(String customProtocol) {
    this.customProtocol = customProtocol;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

}
