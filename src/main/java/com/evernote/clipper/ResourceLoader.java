/*
 * Holds a queue of url requests and worker threads that download each url and hand the text to the
 * request's callback. Workers take requests under lock. A worker that finds the queue empty waits
 * up to 500 ms on the lock and ends if nothing arrives, removing itself from threads. Content
 * already in cache is passed on without a download.
 */
package com.evernote.clipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import logging2.Logger2;

public class ResourceLoader {
  protected static final Logger2 LOG = Logger2.forTag(ResourceLoader.class.getSimpleName());
  
  class ResourceRequest {
    String url; 
    ResourceCallback callback;
    
    public ResourceRequest(String url, ResourceCallback callback) {
      this.url = url;
      this.callback = callback;
    }
  }
  
  interface ResourceCallback {
    public void onResourceLoaded(String url, String content);
  }

  protected List<Thread> threads = new ArrayList<Thread>();
  /**
   * Guards queue and threads. Producers that notify on it wake a waiting worker before its 500 ms
   * timeout.
   */
  protected final Object lock = new Object();
  
  protected LinkedList<ResourceRequest> queue = new LinkedList<ResourceRequest>();
  protected HashMap<String, String> cache = new HashMap<String, String>();
  
  class ResourceLoadThread extends Thread {   
    @Override
    public void run() {
      LOG.debug("ResourceLoadThread - started", null);
      
      while(true) {
        ResourceRequest req = null;
        synchronized(lock) {
          // take a queued request or wait for one
          if(queue.size() > 0) {
            req = queue.remove();
          }
  
          if(req == null) {
            try {
              // The wait is limited to 500 ms, so an idle worker ends soon rather than blocking
              // forever. An interrupt is swallowed and leads to the same queue check.
              lock.wait(500);
            } catch (Exception e) {
            }
            if(queue.size() > 0) {
              req = queue.remove();
            }
            if(req == null) {
              // The worker removes itself while still holding the lock, so a producer that checks
              // threads under the lock sees it as gone before it exits.
              threads.remove(this);
              break;
            }
          }
  
        }
  
        // check cache
        String content = cache.get(req.url);
        if(content == null) {
          // download the resource
          BufferedReader reader = null;
          try {
            InputStream in = new URL(req.url).openConnection().getInputStream();
            reader = new BufferedReader(new InputStreamReader(in), 8192);

            String line = reader.readLine();
            StringBuilder buffer = new StringBuilder();
            while(line != null) {
              // Backslashes and double quotes are escaped, so the line a"b\c becomes a\"b\\c. Line
              // breaks are dropped because readLine strips them and none are added back.
              buffer.append(line.replace("\\", "\\\\").replace("\"", "\\\""));
              line = reader.readLine();
            }
            content = buffer.toString();
  
          } catch (Throwable t) {
            LOG.debug("Error downloading resource url=" + req.url, t);
          } finally {
            if(reader != null) {
              try {
                reader.close();
              } catch(Exception e) {
                LOG.debug("Error while closing reader", e);
              }
            }
          }
        }
        
        // On a download error content stays null, and the callback is still called with null, so
        // each request gets exactly one callback.
        req.callback.onResourceLoaded(req.url, content);
      }
      
      LOG.debug("ResourceLoaderThread - ended", null);
      
    }
  }

}
