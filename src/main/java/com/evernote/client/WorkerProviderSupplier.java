/*
 * Dagger factory singleton whose get creates a new SyncStateManagerImpl on every call.
 */
package com.evernote.client;

public final class WorkerProviderSupplier implements dagger.internal.Factory {

  private static final WorkerProviderSupplier INSTANCE = new WorkerProviderSupplier();

  public static WorkerProviderSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return new SyncStateManagerImpl();
  }

}
