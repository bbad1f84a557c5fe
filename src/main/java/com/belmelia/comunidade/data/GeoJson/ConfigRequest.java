/*
 * Carries the user's registration and device fields as eighteen strings. All of them are set once
 * through the constructor and none has a getter, so the object only exists to be serialised. Gson
 * writes each field under its Java name, so renaming a field changes the JSON key that is sent.
 */
package com.belmelia.comunidade.data.GeoJson;

/**
 * User and device data sent as the feature properties of the appreg call (Gson).
 */
public class ConfigRequest {

    private String nome;
    private String customer;
    private String morada;
    private String telefone;
    private String email;
    private String password;
    private String imei;
    private String codpostal;
    private String locpostal;
    private String datan;
    private String socio;
    private String militante;
    private String estrutura;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String device;

    /**
     * All parameters are positional Strings, so swapping two arguments still compiles but sends
     * each value under the other's key; the order here follows the field order.
     */
    public ConfigRequest(String nome, String customer, String morada, String telefone, String email,
                         String password, String imei, String codpostal, String locpostal, String datan,
                         String socio, String militante, String estrutura, String field1, String field2,
                         String field3, String field4, String device) {
        this.nome = nome;
        this.customer = customer;
        this.morada = morada;
        this.telefone = telefone;
        this.email = email;
        this.password = password;
        this.imei = imei;
        this.codpostal = codpostal;
        this.locpostal = locpostal;
        this.datan = datan;
        this.socio = socio;
        this.militante = militante;
        this.estrutura = estrutura;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.device = device;
    }
}
