/*
 * Drives a shimmer effect by animating a view's gradientX property with an ObjectAnimator, using
 * the stored duration, delay, repeat count and direction. start() builds the animator at once, or,
 * when the view isn't set up yet, inside a setup callback it registers on the view. The animator
 * field is the shared state: isAnimating() reads it, cancel() stops it, and the end listener
 * clears it so start() can run again.
 */
package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.view.View;

public class Shimmer
{
	private ObjectAnimator animator;
	private AnimatorListener animatorListener;

	private int repeatCount = ObjectAnimator.INFINITE;
	private long duration = 1000L;
	private long startDelay = 0L;

	// 1 runs the gradient from the view's width back to 0
	private int direction = 0;


	public Shimmer setDuration(long durationMills)
	{
		this.duration = durationMills;
		return this;
	}

	/**
	 * V must be both a View and a ShimmerViewBase, so one object supplies the width, the setup
	 * state and the gradientX setter that the animator drives.
	 */
	public <V extends View & ShimmerViewBase> void start(final V view)
	{
		if (!isAnimating())
		{
			final Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{

					view.setShimmering(true);
					float from = 0;
					// The width is read inside the runnable, so a deferred run uses the size after
					// setup rather than the size when start() was called.
					float to = view.getWidth();

					if (direction == 1)
					{
						from = view.getWidth();
						to = 0;
					}

					animator = ObjectAnimator.ofFloat(view, "gradientX", from, to);
					animator.setRepeatCount(repeatCount);
					animator.setDuration(duration);
					animator.setStartDelay(startDelay);
					animator.addListener(new AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{

						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							view.setShimmering(false);
							// postInvalidateOnAnimation needs API 16, so older versions fall back
							// to postInvalidate.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
							{
								view.postInvalidate();
							}
							else
							{
								view.postInvalidateOnAnimation();
							}

							animator = null;
						}

						@Override
						public void onAnimationCancel(Animator animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}
					});
					if (animatorListener != null)
					{
						animator.addListener(animatorListener);
					}
					animator.start();
				}
			};
			if (!view.isSetUp())
			{
				view.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback()
				{
					@Override
					public void onSetupAnimation(View v)
					{
						runnable.run();
					}
				});
			}
			else
			{
				runnable.run();
			}
		}
	}

	public void cancel()
	{
		if (animator != null)
		{
			animator.cancel();
		}
	}

	public boolean isAnimating()
	{
		return animator != null && animator.isRunning();
	}
}
