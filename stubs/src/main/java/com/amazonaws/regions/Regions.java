package com.amazonaws.regions;

/**
 * Stand-in for the AWS region type, which no registry here serves in its Android form. Only the
 * Lambda client stand-in uses it, which answers nothing (see LambdaInvokerFactory); the name is
 * not checked against a list of regions.
 */
public final class Regions {

    private final String name;

    private Regions(String name) {
        this.name = name;
    }

    public static Regions fromName(String regionName) {
        // Any name passes here; the AWS SDK's fromName throws IllegalArgumentException for an
        // unknown region.
        return new Regions(regionName);
    }

    @Override
    public String toString() {
        return name;
    }
}
