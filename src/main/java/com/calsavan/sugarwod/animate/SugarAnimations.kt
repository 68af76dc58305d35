/*
 * Slides views in or out along one of four directions while fading them, and runs float animations
 * that report each frame to a callback. The four paired helpers pick opposite directions for
 * entering and leaving, then delegate to slideIn or slideOut, which offset each view by its own
 * width or height. A view with zero size gets no offset, so only the fade shows.
 */
package com.calsavan.sugarwod.animate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator

/**
 * A collection of view animations.
 */
object SugarAnimations {
    enum class Direction(val value: Int) {RIGHT(0), UP(1), LEFT(2), DOWN(3);

        /**
         * Unit sign along x: +1 for RIGHT, -1 for LEFT and 0 for the vertical directions.
         */
        fun xDirection(): Int {
            return when(this) {
                RIGHT -> 1
                LEFT -> -1
                else -> 0
            }
        }

        /**
         * Screen y grows downward, so UP is -1 and DOWN is +1.
         */
        fun yDirection(): Int {
            return when(this) {
                UP -> -1
                DOWN -> 1
                else -> 0
            }
        }
    }

    @JvmStatic
    fun slideInDownOutUp(slideIn: Boolean, duration: Long, vararg views: View) {
        if (slideIn) {
            slideIn(Direction.DOWN, duration, *views)
        } else {
            slideOut(Direction.UP, duration, *views)
        }
    }

    @JvmStatic
    fun slideInUpOutDown(slideIn: Boolean, duration: Long, vararg views: View) {
        if (slideIn) {
            slideIn(Direction.UP, duration, *views)
        } else {
            slideOut(Direction.DOWN, duration, *views)
        }
    }

    @JvmStatic
    fun slideInRightOutLeft(slideIn: Boolean, duration: Long, vararg views: View) {
        if (slideIn) {
            slideIn(Direction.RIGHT, duration, *views)
        } else {
            slideOut(Direction.LEFT, duration, *views)
        }
    }

    @JvmStatic
    fun slideInLeftOutRight(slideIn: Boolean, duration: Long, vararg views: View) {
        if (slideIn) {
            slideIn(Direction.LEFT, duration, *views)
        } else {
            slideOut(Direction.RIGHT, duration, *views)
        }
    }

    @JvmStatic
    fun slideIn(direction: Direction, duration: Long, vararg views: View) {
        views.forEach {
            it.alpha = 0f
            it.visibility = View.VISIBLE
            // Starts one full size on the side opposite the travel direction: for RIGHT on a 200
            // px wide view, translationX starts at -200 and animates to 0.
            it.translationX = -direction.xDirection() * it.width.toFloat()
            it.translationY = -direction.yDirection() * it.height.toFloat()
            // Clearing the listener stops an end listener left on the view's animator by slideOut
            // from hiding the view once this animation replaces it.
            it.animate()
                .translationY(0f)
                .translationX(0f)
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)
        }
    }

    @JvmStatic
    fun slideOut(direction: Direction, duration: Long, vararg views: View) {
        views.forEach {
            // Moves one full size in the given direction, so UP on a 100 px tall view ends at
            // translationY -100.
            it.animate()
                .translationX(direction.xDirection() * it.width.toFloat())
                .translationY(direction.yDirection() * it.height.toFloat())
                .alpha(0f)
                .setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Sets GONE only after the slide ends, so the view gives up its layout
                        // space once it is out of sight.
                        it.visibility = View.GONE
                    }
                })
        }
    }

    @JvmStatic
    fun animateValue(fromZero: Boolean, offset: Float, duration: Long, listener: (value: ValueAnimator) -> Unit) {
        // With offset 50, fromZero true animates 0 to 50 and false animates 50 to 0.
        animateValue(if (fromZero) 0f else offset, if (fromZero) offset else 0f, duration, listener)
    }

    @JvmStatic
    fun animateValue(start: Float, end: Float, duration: Long, listener: (value: ValueAnimator) -> Unit) {
        ValueAnimator.ofFloat(start, end).apply {
            setDuration(duration)
            // This interpolator runs briefly past both ends, so the listener can receive values
            // outside start and end.
            interpolator = AnticipateOvershootInterpolator()
            addUpdateListener { listener(it) }
            start()
        }
    }
}
