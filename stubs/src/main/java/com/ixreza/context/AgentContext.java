package com.ixreza.context;

import android.content.Context;

import com.ixreza.agent.android.IxreZa;
import com.ixreza.common.DataUtils;
import com.ixreza.config.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the monitoring agent's runtime context (not served by any registry): the app, the
 * collector's token and URLs, the device and its network address.
 */
public class AgentContext {
    private final Environment environment;
    private final Network network;

    public AgentContext(Context context, String applicationToken, String configUrl, String uploadUrl) {
        Context app = context.getApplicationContext();
        IxreZa.setApplicationContext(app);
        environment = new Environment(app, new ServerConfig(applicationToken, configUrl));
        network = new Network(uploadUrl);
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Network getNetwork() {
        return network;
    }

    public static class Environment {
        private final Context context;
        private final ServerConfig serverConfig;

        Environment(Context context, ServerConfig serverConfig) {
            this.context = context;
            this.serverConfig = serverConfig;
        }

        public Context getContext() {
            return context;
        }

        public ServerConfig getServerConfig() {
            return serverConfig;
        }

        public DeviceInfoProvider getDeviceInfoProvider() {
            return DeviceInfo::getInstance;
        }
    }

    public interface DeviceInfoProvider {
        DeviceInfo getDeviceInfo();
    }

    public static class ServerConfig {
        private final String applicationToken;
        private final String configUrl;

        ServerConfig(String applicationToken, String configUrl) {
            this.applicationToken = applicationToken;
            this.configUrl = configUrl;
        }

        public String getApplicationToken() {
            return applicationToken;
        }

        public String getConfigUrl() {
            return configUrl;
        }
    }

    public static class Network {
        private final String uploadUrl;

        Network(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        /** The first IPv4 address of an interface that is up and not the loopback; null if none. */
        public String getDeviceIpString() {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!nif.isUp() || nif.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (Exception e) {
                // no readable interface: no address
            }
            return null;
        }

        /** The device address as a number; -1 when there is none. */
        public long getDeviceIp() {
            return DataUtils.ipToLong(getDeviceIpString());
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }
}
