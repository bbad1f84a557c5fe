package com.belmelia.comunidade.data.response;

/**
 * An app of the servapp reply (Gson).
 */
public class App {

    private long id;
    private String nome;
    private String sigla;

    public long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getSigla() {
        return sigla;
    }
}
