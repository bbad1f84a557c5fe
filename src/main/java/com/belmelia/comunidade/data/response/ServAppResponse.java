package com.belmelia.comunidade.data.response;

import java.util.List;

/**
 * Gson root of the servapp reply: servers, apps, and servapp (which user may use which app).
 */
public class ServAppResponse {

    private List<Server> servers;
    private List<App> apps;
    private List<Servapp> servapp;

    public List<Server> getServers() {
        return servers;
    }

    public List<App> getApps() {
        return apps;
    }

    public List<Servapp> getServapp() {
        return servapp;
    }

    public static class Server {
        private long id;
        private String nome;
        private String domain;
    }

    public static class Servapp {
        private long idUser;
        private long idApp;

        public long getIdUser() {
            return idUser;
        }

        public long getIdApp() {
            return idApp;
        }
    }
}
