/*
 * Serializable class with no fields, so its instances carry no state.
 */
package com.zentarel;

import java.io.Serializable;

public class ExtendedData implements Serializable {

  public ExtendedData() {
    super();
  }

}
