// Stand-in for com.ncapdevi.fragnav.FragNavTransactionOptions (FragNav 2.x, not served): the custom animations of a transaction.
package com.ncapdevi.fragnav;

public class FragNavTransactionOptions {
    final int enterAnimation;
    final int exitAnimation;
    final int popEnterAnimation;
    final int popExitAnimation;

    private FragNavTransactionOptions(Builder builder) {
        enterAnimation = builder.enterAnimation;
        exitAnimation = builder.exitAnimation;
        popEnterAnimation = builder.popEnterAnimation;
        popExitAnimation = builder.popExitAnimation;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int enterAnimation;
        private int exitAnimation;
        private int popEnterAnimation;
        private int popExitAnimation;

        public Builder customAnimations(int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation) {
            this.enterAnimation = enterAnimation;
            this.exitAnimation = exitAnimation;
            this.popEnterAnimation = popEnterAnimation;
            this.popExitAnimation = popExitAnimation;
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(this);
        }
    }
}
