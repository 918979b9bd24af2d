/*
 * Declares an empty public class with no fields or methods.
 */
package de.prisavia.echolot;

public class CopyOfPrefsActivity
  {
  }
