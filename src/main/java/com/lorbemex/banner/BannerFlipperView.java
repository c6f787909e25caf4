/*
 * A ViewFlipper that rotates its children on a timer and on horizontal swipes. The constructors
 * load four flip animations and start a timer that advances to the next child every
 * AD_SPIN_INTERVAL. Detaching from the window cancels that timer.
 */
package com.lorbemex.banner;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.test.activity.R;

public class BannerFlipperView extends ViewFlipper
{

  Animation animFlipInForeward;
  Animation animFlipOutForeward;
  Animation animFlipInBackward;
  Animation animFlipOutBackward;
  float initialX;
  CountDownTimer timer;

  public BannerFlipperView(Context context) {
    super(context);
    init(context);
  }

  public BannerFlipperView(Context context, AttributeSet attrs)

  {

    super(context, attrs);

    init(context);

  }

  void init(Context context) {
    animFlipInForeward = AnimationUtils.loadAnimation(context, R.anim.flipin);

    animFlipOutForeward = AnimationUtils.loadAnimation(context, R.anim.flipout);

    animFlipInBackward = AnimationUtils.loadAnimation(context, R.anim.flipin_reverse);

    animFlipOutBackward = AnimationUtils

        .loadAnimation(context, R.anim.flipout_reverse);

    // Ticks every 2500 ms for 1,200,000 ms, so there are up to 480 flips over twenty minutes;
    // onFinish does nothing, so rotation then stops. The timer runs from construction, before the
    // view is shown.
    timer = new CountDownTimer(1200000, Banner.AD_SPIN_INTERVAL) {
      public void onTick(long millisUntilFinished) {
        SwipeLeft();
      }

      public void onFinish() {

      }
    }.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // a banner taken off the screen stops flipping
    timer.cancel();
  }

  private void SwipeRight()

  {

    this.setInAnimation(animFlipInBackward);
    this.setOutAnimation(animFlipOutBackward);
    this.showPrevious();

  }

  private void SwipeLeft()

  {

    this.setInAnimation(animFlipInForeward);
    this.setOutAnimation(animFlipOutForeward);
    this.showNext();

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        initialX = event.getX();
        // taking the touch brings its lift here
        return true;
      }

      case MotionEvent.ACTION_UP: {
        float finalX = event.getX();
        // A leftward move shows the next child unless child 1 is shown, and a rightward or zero
        // move shows the previous child unless child 0 is shown.
        if (initialX > finalX) {
          if (getDisplayedChild() == 1) break;

          showNext();
        }
        else {
          if (getDisplayedChild() == 0) break;

          showPrevious();
        }
        break;
      }
    }

    // Only ACTION_DOWN is reported as handled; every other event returns false.
    return false;
  }
}
