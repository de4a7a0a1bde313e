package com.garnetix.engine.thirdplatform;

import java.util.Map;

/**
 * name picks the platform class of this package, and the params are handed to its Map
 * constructor.
 */
public final class ThirdPlatformConfig {

    private final String name;
    private final Map<String, String> paramMap;

    public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
        this.name = name;
        this.paramMap = paramMap;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }
}
