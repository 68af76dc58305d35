/*
 * Implemented by hosts that can display a SugarFragment pushed through SugarFragment.pushFragment.
 */
package com.calsavan.sugarwod.ui;

public interface SugarFragmentPublisher {
    void pushFragment(SugarFragment fragment);
}
