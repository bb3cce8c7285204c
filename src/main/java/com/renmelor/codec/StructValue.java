/*
 * Holds a struct's fields in one array and looks them up by tag with binary search, so the array
 * must be in ascending tag order for put and getByTag to find fields. put replaces a matching
 * field in place, or copies everything into a new array one longer with the value at its sorted
 * position.
 */
package com.renmelor.codec;

import java.util.Arrays;
import java.util.Comparator;

public class StructValue extends JceValue
{
  private JceValue[] elements;

  StructValue(JceValue[] elements, int tag)
  {
    super(tag);
    this.elements = elements;
  }

  public JceValue[] getElements() {
    return this.elements;
  }

  /**
   * Returns true on replacement and false on insert. Example: with tags 1 and 3, put(2, v) gets
   * search result -2, giving insertion index 1 and the order 1, 2, 3.
   */
  public boolean put(int tag, JceValue value) {
    int index = Arrays.binarySearch(this.elements, JceValue.ofTag(tag), tagOrder);
    if (index >= 0) {
      this.elements[index] = value;
      return true;
    }
    index = -index - 1;
    JceValue[] newElement = new JceValue[this.elements.length + 1];
    for (int i = 0; i < index; i++)
      newElement[i] = this.elements[i];
    newElement[index] = value;

    for (; index < this.elements.length; index++)
      newElement[(index + 1)] = this.elements[index];
    this.elements = newElement;
    return false;
  }

  /**
   * Returns null when no field has the tag. Tags outside 0 to 255 throw from ofTag instead.
   */
  public JceValue getByTag(int tag) {
    int index = Arrays.binarySearch(this.elements, JceValue.ofTag(tag), tagOrder);
    if (index >= 0) {
      return this.elements[index];
    }
    return null;
  }

  private static final Comparator<JceValue> tagOrder = new Comparator<JceValue>()
  {
    public int compare(JceValue o1, JceValue o2) {
      return compareTags(o1, o2);
    }

    public int compareTags(JceValue o1, JceValue o2)
    {
      // Negative, zero or positive as o1's tag is lower than, equal to or higher than o2's.
      return o1.getTag() - o2.getTag();
    }
  };
}
