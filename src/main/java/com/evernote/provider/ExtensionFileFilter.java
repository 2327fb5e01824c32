/*
 * Accepts files by name suffix, using a kind code fixed at construction: kind 3 accepts names
 * ending in .dat or .recodata, kind 4 accepts .enml and kind 5 accepts .html.
 */
package com.evernote.provider;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter
  implements FileFilter
{
  final int kind;
  
  ExtensionFileFilter(int paramInt)
  {
    this.kind = paramInt;
  }
  
  @Override
  public boolean accept(File paramFile)
  {
    boolean bool = false;
    if (paramFile == null) {
      return false;
    }
    String str = paramFile.getName();
    int i = this.kind;
    if (i == 3)
    {
      if ((str.endsWith(".dat")) || (str.endsWith(".recodata"))) {
        bool = true;
      }
    }
    else if (i == 4) {
      bool = str.endsWith(".enml");
    } else if (i == 5) {
      bool = str.endsWith(".html");
    }
    // A null file, or any kind other than 3, 4 or 5, accepts nothing.
    return bool;
  }
}
