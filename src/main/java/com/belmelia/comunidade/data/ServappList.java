package com.belmelia.comunidade.data;

import com.belmelia.comunidade.data.response.ServAppResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the user/app authorisations from the servapp reply.
 */
public class ServappList {

    private static List<ServAppResponse.Servapp> servapps = new ArrayList<>();

    public static void setServapps(List<ServAppResponse.Servapp> s) {
        servapps = s;
    }

    /**
     * True when an entry links this user to this app.
     */
    public static boolean authAppServer(long idUser, long appId) {
        if (servapps == null)
            return false;
        for (ServAppResponse.Servapp s : servapps) {
            if (s.getIdUser() == idUser && s.getIdApp() == appId)
                return true;
        }
        return false;
    }
}
