package com.tencent.tmsecure.common;

import java.util.HashMap;

/**
 * One shared instance per service class, made on first request with its no-argument
 * constructor.
 */
public class ServiceCenter
{
  private static final HashMap<Class<?>, Object> services = new HashMap<Class<?>, Object>();
  
  public static synchronized <T> T get(Class<T> serviceClass)
  {
    Object service = services.get(serviceClass);
    if (service == null)
    {
      try
      {
        // Needs an accessible no-argument constructor. On failure nothing is stored, so the next
        // call tries again.
        service = serviceClass.newInstance();
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
      }
      services.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }
}
