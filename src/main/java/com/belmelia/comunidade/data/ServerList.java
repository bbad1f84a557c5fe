package com.belmelia.comunidade.data;

import com.belmelia.comunidade.data.response.ServAppResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of servers from the servapp reply.
 */
public class ServerList {

    private static List<ServAppResponse.Server> servers = new ArrayList<>();

    public static void setServers(List<ServAppResponse.Server> s) {
        servers = s;
    }
}
