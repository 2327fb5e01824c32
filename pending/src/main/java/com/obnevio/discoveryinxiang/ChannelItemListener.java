/*
 * Bundles the fragment, the all-channel view model, the custom layout manager and the channel
 * adapter as one ChannelAdapter.ChannelListener; the class declares no methods of its own, so it
 * only carries these references.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.ui.CustomLayoutManager;
import com.obnevio.discoveryinxiang.ui.adapter.ChannelAdapter;
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel;

public final class ChannelItemListener implements ChannelAdapter.ChannelListener {
  public final EverHubFragment fragment;

  public final AllChannelViewModel viewModel;

  public final CustomLayoutManager layoutManager;

  public final ChannelAdapter adapter;

  /**
   * Stores each argument unchanged in a public final field.
   */
  public ChannelItemListener(EverHubFragment fragment, AllChannelViewModel viewModel,
      CustomLayoutManager layoutManager, ChannelAdapter adapter) {
    this.fragment = fragment;
    this.viewModel = viewModel;
    this.layoutManager = layoutManager;
    this.adapter = adapter;
  }
}
