package com.zalsalin.dax2appUI;

import android.view.View;

/**
 * Click listener that forwards to MainActivity.onButtonClick; the target is cast only when a click
 * arrives.
 */
final class MainActivityClickListener
  implements View.OnClickListener
{
  private final Object target;
  
  private final void forward(View paramView)
  {
    ((MainActivity)this.target).onButtonClick(paramView);
  }
  
  public MainActivityClickListener(Object paramObject)
  {
    this.target = paramObject;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    forward(paramView);
  }
}
