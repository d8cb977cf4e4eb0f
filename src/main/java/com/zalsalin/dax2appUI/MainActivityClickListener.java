/*
 * Routes each click to the MainActivity it was built with, by calling onButtonClick and passing
 * along the clicked view unchanged.
 */
package com.zalsalin.dax2appUI;

import android.view.View;

/**
 * Click listener that forwards to MainActivity.onButtonClick.
 */
final class MainActivityClickListener
  implements View.OnClickListener
{
  private final MainActivity target;
  
  private final void forward(View view)
  {
    this.target.onButtonClick(view);
  }
  
  public MainActivityClickListener(MainActivity activity)
  {
    this.target = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    forward(view);
  }
}
