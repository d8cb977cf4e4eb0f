package com.zalsalin.dax2appUI;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hands each event on a row to its EqualizerAdapter.
 */
final class EqualizerAdapterTouchListener
    implements View.OnTouchListener
{
  private final EqualizerAdapter target;
  
  private final boolean forward(View view, MotionEvent event)
  {
    return this.target.onRowTouch(view, event);
  }
  
  public EqualizerAdapterTouchListener(EqualizerAdapter adapter)
  {
    this.target = adapter;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    return forward(view, event);
  }
}
