/*
 * Lists the ad kinds; getValue gives the string matched against the response's adtype field.
 */
package com.lorbemex.banner;

public enum AdType
{
  IMAGE("image"), TEXT("text");

  private int adType;
  private String value;

  private AdType(String v) {
    value = v;
  }

  final String getValue()
  {
    return value;
  }
};
