package com.garnetix.engine.manager;

import com.garnetix.engine.GarnetixRunConfig;

/**
 * <p>
 * 管理器接口
 *
 */
public interface Manager {
    /**
     * 初始化管理器
     *
     * @param config 配置
     */
    public void init(GarnetixRunConfig config);

    /**
     * 释放管理器资源
     */
    public void release();

}
