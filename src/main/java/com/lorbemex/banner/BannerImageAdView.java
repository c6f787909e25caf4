/*
 * A ViewFlipper that rotates its children on a timer started by load rather than by construction.
 * load fetches the flip animations and starts a timer that advances every AD_SPIN_INTERVAL, and
 * detaching cancels it. The null checks cover a view detached before load ever ran.
 */
package com.lorbemex.banner;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.test.activity.R;

public class BannerImageAdView extends ViewFlipper
{

  public BannerImageAdView(Context context) {
    super(context);

  }


  Animation animFlipInForeward;
  Animation animFlipOutForeward;
  Animation animFlipInBackward;
  Animation animFlipOutBackward;
  CountDownTimer timer;
  public void load() {
    animFlipInForeward = AnimationUtils.loadAnimation(getContext(), R.anim.flipin);

    animFlipOutForeward = AnimationUtils.loadAnimation(getContext(), R.anim.flipout);

    animFlipInBackward = AnimationUtils.loadAnimation(getContext(), R.anim.flipin_reverse);

    animFlipOutBackward = AnimationUtils

        .loadAnimation(getContext(), R.anim.flipout_reverse);

    // a new load replaces the flipping of the last one
    if (timer != null) timer.cancel();
    // Runs 1,200,000 ms with a 2500 ms tick, giving up to 480 forward flips; onFinish does
    // nothing.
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
    if (timer != null) timer.cancel();
  }

  private void SwipeRight()

  {

    this.setInAnimation(animFlipInBackward);
    this.setOutAnimation(animFlipOutBackward);
    this.showPrevious();

  }

  private void SwipeLeft()

  {

    // Forward animations are set before each showNext, so every timer flip animates the same way.
    this.setInAnimation(animFlipInForeward);
    this.setOutAnimation(animFlipOutForeward);
    this.showNext();

  }

}
