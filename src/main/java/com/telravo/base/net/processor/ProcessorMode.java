/*
 * Selects the processors a request uses; Request defaults to AllProcessor.
 */
package com.telravo.base.net.processor;

/**
 * 一个请求使用哪些处理器
 */
public enum ProcessorMode {
    AllProcessor, ParamsProcessor, ResultProcessor, NoneProcessor
}
