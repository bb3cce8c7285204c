/*
 * Carries an integer type tag and a Bundle payload across Parcel boundaries. writeToParcel writes
 * the type and then the bundle. CREATOR rebuilds instances through the private Parcel constructor,
 * which reads the values back in the same order.
 */
package com.tencent.tmsecure.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class DataEntity
  implements Parcelable
{
  public static final Parcelable.Creator<DataEntity> CREATOR = new Parcelable.Creator()
  {
    public DataEntity createFromParcel(Parcel in)
    {
      return new DataEntity(in);
    }
    
    public DataEntity[] newArray(int size)
    {
      return new DataEntity[size];
    }
  };
  private Bundle data;
  private int type;
  
  public DataEntity(int type)
  {
    this.type = type;
    this.data = new Bundle();
  }
  
  private DataEntity(Parcel in)
  {
    // Reads must mirror writeToParcel: the int first, then the bundle, or the fields come back
    // misaligned.
    this.type = in.readInt();
    this.data = in.readBundle();
  }
  
  public Bundle getData()
  {
    return this.data;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.type);
    dest.writeBundle(this.data);
  }
  
  public int describeContents()
  {
    return 0;
  }
}
