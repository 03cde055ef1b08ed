/*
 * Process-wide singleton that builds request ids, keeps a clock synced to the server, and holds a
 * random 16-character key for encrypting and decrypting strings through CipherUtil. Ids join "cc",
 * a UUID fixed for the instance, the local wall-clock millis and a counter. setServerTime saves a
 * server time together with SystemClock.elapsedRealtime(). getCurrentTime then adds the elapsed
 * time since that sync, so device clock changes don't affect it.
 */
package com.telravo.base.net.support;

import android.os.SystemClock;

import com.telravo.base.encode.CipherUtil;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 功 能：RequestIdFactory
 */
public class RequestIdFactory {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RequestIdFactory instance;

    /**
     * 序号
     */
    private AtomicLong sequence = new AtomicLong(0);
    /**
     * 随机UUID
     */
    private String uuid;
    /**
     * 服务器时间：当前服务器时间，单位毫秒
     */
    private long serverTimeAtSync;
    /**
     * 设置服务器时间时的开机流逝时间
     */
    private long uptimeAtSync;
    /**
     * 随机数密钥 (16位) 由"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
     */
    private String randomKey;

    /**
     * uuid and randomKey are fixed for the life of the instance.
     */
    private RequestIdFactory() {
        uuid = UUID.randomUUID().toString();
        // 生成随机16位密钥
        randomKey = generateRandomKey();
    }

    public static RequestIdFactory getInstance() {
        if (instance == null) {
            synchronized (RequestIdFactory.class) {
                if (instance == null) {
                    instance = new RequestIdFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 生成16随机数的key
     */
    private String generateRandomKey() {
        // SecureRandom picks each of the 16 characters on its own from the 62 letters and digits.
        Random rnd = new SecureRandom();
        StringBuffer key = new StringBuffer();
        String keyStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 16; i++) {
            key.append(keyStr.charAt(rnd.nextInt(keyStr.length()))); // rnd.nextInt(keyStr.length())的值在0-61之间
        }
        return key.toString();
    }

    /**
     * 初始化服务时间 (服务器当前时间，单位毫秒)
     */
    public void setServerTime(long serverTime) {
        // getCurrentTime treats 0 as "not synced", so passing 0 goes back to local time.
        this.serverTimeAtSync = serverTime;
        this.uptimeAtSync = SystemClock.elapsedRealtime();
    }

    /**
     * 服务器时间/本地时间
     */
    public long getCurrentTime() {
        if (serverTimeAtSync == 0) {
            return System.currentTimeMillis();
        }
        // 设置服务器时间后流经的时间
        long timeSinceSync = SystemClock.elapsedRealtime() - uptimeAtSync;
        // Sync at server time 1,000,000 with uptime 5,000, then read at uptime 8,000: returns
        // 1,003,000.
        return serverTimeAtSync + timeSinceSync;
    }

    /**
     * 构造请求FlowId
     * "cc" + UUID + 当前时间 + seq
     */
    public String nextRequestId() {
        long now = System.currentTimeMillis();
        // Uses local time, not getCurrentTime. The first id is "cc", then the 36-character UUID,
        // then now, then 1. incrementAndGet keeps the counter unique across threads.
        return "cc" + uuid + String.valueOf(now) + String.valueOf(sequence.incrementAndGet());
    }

    public String getRandomKey() {
        // The constructor already sets the key. This only fills it if it is null.
        if (randomKey == null) {
            randomKey = generateRandomKey();
        }
        return randomKey;
    }

    /**
     * 加密
     */
    public String encrypt(String param) {
        // 读取密钥
        String pwd = RequestIdFactory.getInstance().getRandomKey();
        // On any exception the stack trace is printed and the input is returned unchanged, so the
        // result then equals param.
        String result = param;
        try {
            result = CipherUtil.encrypt(param, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密
     */
    public String decrypt(String param) {
        String result = param;
        // Takes the same singleton key as encrypt.
        String pwd = RequestIdFactory.getInstance().getRandomKey();
        try {
            result = CipherUtil.decrypt(param, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
