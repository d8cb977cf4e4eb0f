package com.zalsalin.dax2appUI;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hands each event to an EqualizerAdapter passed in as a plain Object; the
 * cast happens per event, so a wrong target fails on the first touch.
 */
final class EqualizerAdapterTouchListener
    implements View.OnTouchListener
{
  private final Object target;
  
  private final boolean forward(View paramView, MotionEvent paramMotionEvent)
  {
    return ((EqualizerAdapter)this.target).onRowTouch(paramView, paramMotionEvent);
  }
  
  public EqualizerAdapterTouchListener(Object paramObject)
  {
    this.target = paramObject;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return forward(paramView, paramMotionEvent);
  }
}
