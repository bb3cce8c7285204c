/*
 * Stores a tagged map as two parallel arrays, where index i pairs keys[i] with values[i]. size
 * comes from the keys array only, so the values array must be at least as long for getValueAt to
 * stay in bounds.
 */
package com.renmelor.codec;

public final class MapValue extends JceValue
{
  private JceValue[] keys;
  private JceValue[] values;

  MapValue(JceValue[] keys, JceValue[] values, int tag)
  {
    super(tag);
    this.keys = keys;
    this.values = values;
  }

  public JceValue[] getKeys() {
    return this.keys;
  }

  public JceValue[] getValues() {
    return this.values;
  }

  public int size() {
    return this.keys.length;
  }

  public JceValue getKey(int index) {
    return this.keys[index];
  }

  public JceValue getValueAt(int index) {
    return this.values[index];
  }

  public void setKey(int index, JceValue key) {
    this.keys[index] = key;
  }

  public void setValueAt(int index, JceValue value) {
    this.values[index] = value;
  }
}
