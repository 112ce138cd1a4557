/*
 * Static registry that maps string keys to Android Handlers, so code can look up one Handler by
 * key or reach all registered ones at once.
 */
package com.sina.free.sm.pro.support;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerRegistry
{
     private static HashMap<String, Handler> handlers = new HashMap<String, Handler>();

     public static Handler getHandler(String handlerKey)
     {
          return handlers.get(handlerKey);
     }

     /**
      * Returns a new list, so callers may change it without touching the registry; its order
      * follows HashMap iteration and is unspecified.
      */
     public static List<Handler> getAllHandlers()
     {
          ArrayList<Handler> result = new ArrayList<Handler>();
          for (Map.Entry<String, android.os.Handler> entry : handlers.entrySet())
          {
               result.add(entry.getValue());
          }
          return result;
     }

     /**
      * A key that is already present has its Handler replaced.
      */
     public static void register(String key, Handler handler)
     {
          handlers.put(key, handler);
     }

     public static void unregister(String key)
     {
          handlers.remove(key);
     }
}
