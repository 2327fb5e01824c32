package com.obnevio;

/**
 * Ids of the data binding variables, as the data binding compiler makes them (the names stand in
 * DataBinderMapperImpl's id table).
 */
public class BR {
  public static final int _all = 0;

  public static final int container = 1;

  public static final int isEdit = 2;

  public static final int isMyChannel = 3;

  public static final int nrm = 4;

  public static final int viewModel = 5;

  public static final int vm = 6;
}
