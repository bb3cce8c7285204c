/*
 * Holds a tagged string. JceReader creates it already decoded with its charset, and JceWriter
 * writes it back from getString.
 */
package com.renmelor.codec;

public class StringValue extends JceValue
{
  private String string;

  StringValue(String string, int tag)
  {
    super(tag);
    this.string = string;
  }

  public String getString() {
    return this.string;
  }
  public void setString(String string) {
    this.string = string;
  }
}
