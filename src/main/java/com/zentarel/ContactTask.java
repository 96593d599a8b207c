/*
 * Abstract base class whose execute method does nothing by default.
 */
package com.zentarel;

public abstract class ContactTask {

  public void execute() {
  }

}
