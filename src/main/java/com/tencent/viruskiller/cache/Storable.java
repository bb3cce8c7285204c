/*
 * Contract that lets Parcel serialize an object and ObjectCache store it by key.
 */
package com.tencent.viruskiller.cache;

public interface Storable {
    void readFrom(Parcel source);//反序列化

    void writeTo(Parcel dest);//序列化

    String getKey();//取出对象关键数据

}
