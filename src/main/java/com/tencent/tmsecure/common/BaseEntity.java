package com.tencent.tmsecure.common;

/**
 * Base of the SDK's data records: each has an id.
 */
public class BaseEntity
{
  /**
   * 0 until set.
   */
  public int id;
}
