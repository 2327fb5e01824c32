/*
 * Retry button listener that passes each click to CyriLinScanFailFragment.restartScanning for the
 * fragment given at construction.
 */
package com.obnevio.cyrilin.scan.fragment;

import android.view.View;

class ScanFailRetryClickListener implements View.OnClickListener {
  final CyriLinScanFailFragment fragment;
  
  ScanFailRetryClickListener(CyriLinScanFailFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v) {
	  CyriLinScanFailFragment.restartScanning(this.fragment);
  }
}
