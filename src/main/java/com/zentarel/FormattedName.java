package com.zentarel;

import java.io.Serializable;

/**
 * Serializable name variant. text and pronunciation default to "" rather than null.
 */
public class FormattedName implements Serializable {

  /**
   * Stores the constant name "UNKNOWN", not code 0, because enum toString returns the name.
   */
  private String nameType = NameType.UNKNOWN.toString();
  private String text = "";
  private String pronunciation = "";

  /**
   * @return the nameType
   */
  public String getNameType() {
    return nameType;
  }

  /**
   * @param nameType
   *          the nameType to set
   */
  public void setNameType(String nameType) {
    this.nameType = nameType;
  }

  /**
   * @return the text
   */
  public String getText() {
    return text;
  }

  /**
   * @param text
   *          the text to set
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * @return the pronunciation
   */
  public String getPronunciation() {
    return pronunciation;
  }

  /**
   * @param pronunciation
   *          the pronunciation to set
   */
  public void setPronunciation(String pronunciation) {
    this.pronunciation = pronunciation;
  }

}
