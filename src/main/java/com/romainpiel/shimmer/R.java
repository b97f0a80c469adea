package com.romainpiel.shimmer;

/**
 * Automatically generated file. Do not modify!
 */
public final class R {

    @SuppressWarnings("UnusedDeclaration")

    public static final class styleable {

        public static final int[] ShimmerView = {
            0x7f01003d
        };

        public static final int ShimmerView_reflectionColor = 0;
    }
}
