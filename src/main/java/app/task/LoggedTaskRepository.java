/*
 * Generic repository base that requests a Logger2 for itself when the class loads.
 */
package app.task;

import logging2.Logger2;

public class LoggedTaskRepository<T> extends BaseTaskRepository<T>{

  static {
    Logger2.forClass(LoggedTaskRepository.class);
  }

}
