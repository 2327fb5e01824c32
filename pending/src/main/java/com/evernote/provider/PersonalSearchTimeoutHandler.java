package com.evernote.provider;

import js.j_2;

class PersonalSearchTimeoutHandler
  implements j_2
{
  PersonalSearchTimeoutHandler(SearchHelper.SearchHelperImpl paramSearchHelperImpl) {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    // The throwable is not logged; only a fixed timeout warning is written.
    Throwable localThrowable = (Throwable)paramObject;
    SearchHelper.LOG.warning("Cannot get personal online search results before timeout", null);
    return true;
  }
}
