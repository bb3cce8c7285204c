/*
 * Holds a tagged list of values. The element array is stored and returned without copying, so
 * edits through getElements, setElement or the caller's original array all change this value.
 */
package com.renmelor.codec;

public final class ArrayValue extends JceValue
{
  private JceValue[] elements;

  ArrayValue(JceValue[] elements, int tag)
  {
    super(tag);
    this.elements = elements;
  }

  public JceValue[] getElements()
  {
    return this.elements;
  }

  public JceValue getElement(int index)
  {
    return this.elements[index];
  }

  public void setElement(int index, JceValue element)
  {
    this.elements[index] = element;
  }

  public void setElements(JceValue[] elements) {
    this.elements = elements;
  }

  public int size() {
    return this.elements.length;
  }
}
