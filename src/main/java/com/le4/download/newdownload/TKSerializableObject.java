/*
 * A type that can turn itself into a string and decode one back.
 */
package com.le4.download.newdownload;

public interface TKSerializableObject {

  public String TKSerializeToString();

  public Object TKSerializeDecode(String string);

}
