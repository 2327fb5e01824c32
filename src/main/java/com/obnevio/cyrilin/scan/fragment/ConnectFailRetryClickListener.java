/*
 * Retry button listener that passes each click to CyriLinConnectFailFragment.restartScanning for
 * the fragment given at construction.
 */
package com.obnevio.cyrilin.scan.fragment;

import android.view.View;

class ConnectFailRetryClickListener implements View.OnClickListener {
    final CyriLinConnectFailFragment fragment;
    
    ConnectFailRetryClickListener(CyriLinConnectFailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
    	CyriLinConnectFailFragment.restartScanning(this.fragment);
    }
}
